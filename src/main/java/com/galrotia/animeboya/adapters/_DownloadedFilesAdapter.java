package com.galrotia.animeboya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.scrapers.anime.URLHelper;
import com.galrotia.animeboya.utils.Log;

import listeners.AlertListeners;
import listeners.HomeRefreshCallback;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;

/**
 * Lists the entries from parent.j(). In the shown code, openItem is the only way to go one level
 * deeper, and back always returns to parent's listing. A null entry at index 0 is the "GO BACK"
 * row.
 */
public class _DownloadedFilesAdapter extends RecyclerView.Adapter<AnimeViewHolder> {

    private final Context context;
    private ArrayList<r0.a_2> files = new ArrayList<>();
    private final r0.a_2 parent;
    private boolean back;

    public _DownloadedFilesAdapter(Context context, r0.a_2 file) {
        this.context = context;
        this.parent = file;
        files = filerFiles(file.j());
    }

    /**
     * Looks only at element 0 of j(), so the caller must ensure j() is not empty.
     */
    private boolean containsHidden(r0.a_2 f){
        return f.j()[0].f().startsWith(".");
    }

    private ArrayList<r0.a_2> filerFiles(r0.a_2[] f) {
        final ArrayList<r0.a_2> list = new ArrayList<>();
        if (f == null) return list;
        for (r0.a_2 e : f) {
            // The length == 0 test must stay before containsHidden, which indexes element 0. With
            // this filter, every h() entry that is kept has at least one element in j().
            if (e.h() && (e.f().equals("Updates") || e.j().length == 0
                    || e.j().length == 1 && containsHidden(e) || isHidden(e))) {
                Log.log("Downloaded::skipping:" + e.f());
            } else list.add(e);
        }
        return list;
    }

    private boolean isHidden(r0.a_2 f) {
        return f.f().startsWith(".");
    }

    /**
     * The result of canGoBack is ignored here; the call is made only for its side effect of
     * resetting the listing.
     */
    void goBack(View v) {

        canGoBack();
    }

    public void confirmDelete(r0.a_2 f, IonAlert alert) {
        if (DownloadUtil.deleteRecursive(f)) {
            alert.setTitleText("Success")
                    .setContentText("Successfully deleted")
                    .showCancelButton(false)
                    .setConfirmClickListener(AlertListeners.dismiss)
                    .changeAlertType(IonAlert.SUCCESS_TYPE);
            // Lists parent's entries again after a successful delete, whatever folder was showing.
            updateFiles(parent.j());
        } else {
            alert.cancel();
            BaseActivity.showToast("Unable to delete");
        }
    }

    void showDeleteDialog(r0.a_2 f, View v) {
        IonAlert alert = new IonAlert(context, IonAlert.WARNING_TYPE)
                .setTitleText("Are you sure you want to delete " + f.f() + " ?");
        alert.showCancelButton(true)
                .setConfirmText("Delete")
                .setConfirmClickListener(new HomeRefreshCallback(this, f))
                .show();
    }

    /**
     * Both j() and g() are used only on the branch chosen by h().
     */
    void openItem(r0.a_2 f, View v) {
        if (f.h()) {
            back = true;
            updateFiles(f.j());
        } else {
            BaseActivity.startExternalPlayer(f.g().toString());
        }
    }

    /**
     * Returns false when it consumed the back step by returning to parent's listing, and true when
     * the caller may handle back itself.
     */
    public boolean canGoBack() {
        if (back) {
            back = false;
            updateFiles(parent.j());
            return false;
        } else
            return true;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {
        r0.a_2 data = files.get(position);
        // The null sentinel added by updateFiles; it gets a click listener that leads to goBack.
        if (data == null) {
            holder.setText(holder.name, "GO BACK");
            holder.subtitle1.setVisibility(View.GONE);
            holder.art.setImageDrawable(context .getDrawable(R.drawable.ic_arrow_back_24dp));
            holder.deleteText.setVisibility(View.GONE);
            holder.parent.setOnClickListener(new SwitchClickListener(this));
            return;
        }

        // For h() entries the count drops by one when the first element starts with "."; for
        // example, 5 elements with a hidden first gives "Episodes: 4".
        String size = data.h() ?
                "Episodes: " + (containsHidden(data) ? data.j().length - 1 : data.j().length)
                : DownloadUtil.getSize(data.i());

        Glide.with(context).load(URLHelper.generateArtUrl(data.h() ? data.f() : data.a.f()))
                .i(data.h() ? R.drawable.folder_ic : R.drawable.place_holder)
                .into(holder.art);
        holder.setText(holder.name, data.f());
        holder.setText(holder.subtitle, size);
        holder.deleteText.setVisibility(View.VISIBLE);

        // set click callbacks
        holder.deleteText.setOnClickListener(new FileClickListener(this, data, 0));
        holder.parent.setOnClickListener(new FileClickListener(this, data, 1));
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.anime_modal_ongoing, parent, false);
        return new AnimeViewHolder(v);
    }

    public void updateFiles(r0.a_2[] files) {
        this.files = filerFiles(files);
        // The sentinel is added after filtering, so it always sits at position 0 while back is
        // set.
        if (back) this.files.add(0, null);
        notifyDataSetChanged();
    }
}
