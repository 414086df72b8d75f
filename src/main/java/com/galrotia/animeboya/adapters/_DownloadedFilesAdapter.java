package com.galrotia.animeboya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.scrapers.anime.URLHelper;
import com.galrotia.animeboya.utils.Log;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;

/**
 * Lists the entries from parent.listFiles(). In the shown code, openItem is the only way to go one level
 * deeper, and back always returns to parent's listing. A null entry at index 0 is the "GO BACK"
 * row.
 */
public class _DownloadedFilesAdapter extends RecyclerView.Adapter<AnimeViewHolder> {

    private final Context context;
    private ArrayList<DocumentFile> files = new ArrayList<>();
    private final DocumentFile parent;
    private boolean back;

    public _DownloadedFilesAdapter(Context context, DocumentFile file) {
        this.context = context;
        this.parent = file;
        files = filterFiles(file.listFiles());
    }

    /**
     * Looks only at element 0 of listFiles(), so the caller must ensure listFiles() is not empty.
     */
    private boolean containsHidden(DocumentFile f){
        return f.listFiles()[0].getName().startsWith(".");
    }

    private ArrayList<DocumentFile> filterFiles(DocumentFile[] f) {
        final ArrayList<DocumentFile> list = new ArrayList<>();
        if (f == null) return list;
        for (DocumentFile e : f) {
            // The length == 0 test must stay before containsHidden, which indexes element 0. With
            // this filter, every isDirectory() entry that is kept has at least one element in listFiles().
            if (e.isDirectory() && (e.getName().equals("Updates") || e.listFiles().length == 0
                    || e.listFiles().length == 1 && containsHidden(e) || isHidden(e))) {
                Log.log("Downloaded::skipping:" + e.getName());
            } else list.add(e);
        }
        return list;
    }

    private boolean isHidden(DocumentFile f) {
        return f.getName().startsWith(".");
    }

    /**
     * The result of canGoBack is ignored here; the call is made only for its side effect of
     * resetting the listing.
     */
    void goBack(View v) {

        canGoBack();
    }

    public void confirmDelete(DocumentFile f, IonAlert alert) {
        if (DownloadUtil.deleteRecursive(f)) {
            alert.setTitleText("Success")
                    .setContentText("Successfully deleted")
                    .showCancelButton(false)
                    .setConfirmClickListener(IonAlert::dismiss)
                    .changeAlertType(IonAlert.SUCCESS_TYPE);
            // Lists parent's entries again after a successful delete, whatever folder was showing.
            updateFiles(parent.listFiles());
        } else {
            alert.cancel();
            BaseActivity.showToast("Unable to delete");
        }
    }

    void showDeleteDialog(DocumentFile f, View v) {
        IonAlert alert = new IonAlert(context, IonAlert.WARNING_TYPE)
                .setTitleText("Are you sure you want to delete " + f.getName() + " ?");
        alert.showCancelButton(true)
                .setConfirmText("Delete")
                .setConfirmClickListener(a -> confirmDelete(f, a))
                .show();
    }

    /**
     * Both listFiles() and getUri() are used only on the branch chosen by isDirectory().
     */
    void openItem(DocumentFile f, View v) {
        if (f.isDirectory()) {
            back = true;
            updateFiles(f.listFiles());
        } else {
            BaseActivity.startExternalPlayer(f.getUri().toString());
        }
    }

    /**
     * Returns false when it consumed the back step by returning to parent's listing, and true when
     * the caller may handle back itself.
     */
    public boolean canGoBack() {
        if (back) {
            back = false;
            updateFiles(parent.listFiles());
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
        DocumentFile data = files.get(position);
        // The null sentinel added by updateFiles; it gets a click listener that leads to goBack.
        if (data == null) {
            holder.setText(holder.name, "GO BACK");
            holder.subtitle1.setVisibility(View.GONE);
            holder.art.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_back_24dp));
            holder.deleteText.setVisibility(View.GONE);
            holder.parent.setOnClickListener(new SwitchClickListener(this));
            return;
        }

        // For isDirectory() entries the count drops by one when the first element starts with "."; for
        // example, 5 elements with a hidden first gives "Episodes: 4".
        String size = data.isDirectory() ?
                "Episodes: " + (containsHidden(data) ? data.listFiles().length - 1 : data.listFiles().length)
                : DownloadUtil.getSize(data.length());

        Glide.with(context).load(URLHelper.generateArtUrl(data.isDirectory() ? data.getName() : data.getParentFile().getName()))
                .placeholder(data.isDirectory() ? R.drawable.folder_ic : R.drawable.place_holder)
                .into(holder.art);
        holder.setText(holder.name, data.getName());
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

    public void updateFiles(DocumentFile[] files) {
        this.files = filterFiles(files);
        // The sentinel is added after filtering, so it always sits at position 0 while back is
        // set.
        if (back) this.files.add(0, null);
        notifyDataSetChanged();
    }
}
