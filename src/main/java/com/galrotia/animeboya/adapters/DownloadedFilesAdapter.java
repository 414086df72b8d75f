/*
 * Browses a downloads folder as a list: each row is a file or subfolder, clicking a folder shows
 * its contents, clicking a file opens it in an external player, and each row can be deleted after
 * a confirmation dialog. The root folder is fixed at construction. The boolean back records
 * whether a subfolder is shown, and when it is, a null entry is put at the top of the list and
 * drawn as a "GO BACK" row. Going back always returns to the root folder rather than one level up.
 */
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

import id.ionbit.ionalert.IonAlert;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DownloadedFilesAdapter extends RecyclerView.Adapter<AnimeViewHolder> {
    private ArrayList<File> files;
    private final Context context;
    /**
     * Root folder; the reload after a delete and every return through the back row list this
     * folder again.
     */
    private final File parent;
    private boolean back; // check if parent dir is not the original parent


    public DownloadedFilesAdapter(Context context, File parent) {
        files = new ArrayList<>();
        this.context = context;
        this.parent = parent;
        files = filterFiles(parent.listFiles());
    }
    /**
     * Only the first entry is checked, and the folder must not be empty or indexing [0] fails;
     * filterFiles calls it only when the folder has exactly one entry.
     */
    private boolean containsHidden(File file){
        return file.listFiles()[0].isHidden();
    }
    /**
     * Folders are dropped if named "Updates", empty, hidden, or holding a single hidden entry;
     * plain files always pass. A null array from listFiles gives an empty list. Sorting uses
     * File's natural order, by path.
     */
    private ArrayList<File> filterFiles(File[] rawListOfFiles){
        ArrayList<File> files = new ArrayList<>();
        if(rawListOfFiles==null) return files;

        for (File raw : rawListOfFiles) {
            if (raw.isDirectory() && (raw.getName().equals("Updates") || raw.listFiles().length ==0 || (raw.listFiles().length==1 && containsHidden(raw))|| raw.isHidden())){
                Log.log("Downloaded::skipping:" +raw.getName());
                continue;
            }
            files.add(raw);
        }
        Collections.sort(files);
        return files;
    }
    public void updateFiles(File[] rawListOfFiles) {
        this.files = filterFiles(rawListOfFiles);
        // The null placeholder goes in after sorting, so it stays at index 0 and is rendered as
        // the back row.
        if(back) this.files.add(0,null);
        notifyDataSetChanged();
    }
    /**
     * Returns false when it used up the back action by showing the root again, and true when
     * already at the root, so the caller may handle the back press itself.
     */
    public boolean canGoBack(){
        if(back){
            back = false;
            updateFiles(parent.listFiles());
            return false;
        }
        return true;
    }
    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {
        File file = files.get(position);
        String subtitle,path;
        if(file==null){
            holder.setText(holder.name,"GO BACK");
            holder.setText(holder.subtitle,parent.getPath());
            holder.subtitle1.setVisibility(View.GONE);
            holder.art.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_back_24dp));
            holder.deleteText.setVisibility(View.GONE);
            holder.parent.setOnClickListener(view -> handleGoBackClick(view));
            return;
        }
        if(file.isDirectory()){
            // For example, a folder with 5 entries, the first of them hidden, shows "Episode: 4".
            if(containsHidden(file)) subtitle = "Episode: "+(file.listFiles().length-1);//-1 cause skips hidden folder
            else subtitle = "Episode: "+file.listFiles().length;
            // Art is looked up by folder name for folders and by the containing folder's name for
            // files, so episodes share their series art.
            path = file.isDirectory()?file.getName():file.getParentFile().getName();
        } else {
            subtitle = "Size:"+ DownloadUtil.getSize(file.length());
            path = file.isDirectory()?file.getName():file.getParentFile().getName();
        }

        Glide
                .with(context)
                .load(URLHelper.generateArtUrl(path))
                .placeholder(file.isDirectory()?R.drawable.folder_ic:R.drawable.place_holder)
                .into(holder.art);

        holder.setText(holder.name,file.getName());
        holder.setText(holder.subtitle,subtitle);
        holder.setText(holder.subtitle1,file.getPath());
        holder.deleteText.setVisibility(View.VISIBLE);
        holder.deleteText.setOnClickListener(view -> handleDeleteClick(file,view));

        holder.parent.setOnClickListener(view -> handleFileClick(file,view));
    }

    void handleDeleteClick(File file,View view){
        new IonAlert(context,IonAlert.WARNING_TYPE)
                .setTitleText("Are you sure you want to delete "+file.getName()+" ?")
                .showCancelButton(true)
                .setConfirmText("Delete")
                .setConfirmClickListener(alert -> handleDeleteConfirm(file,alert)).show();
    }
    private void handleDeleteConfirm(File file,IonAlert alert){
        // On success the alert switches to a success state and the list is reloaded from the root
        // folder; on failure the dialog closes and a toast is shown.
        if(DownloadUtil.deleteRecursive(file)){
            alert.setTitleText("Success")
                    .setContentText("Successfully deleted")
                    .showCancelButton(false)
                    .setConfirmClickListener(IonAlert::dismiss)
                    .changeAlertType(IonAlert.SUCCESS_TYPE);
            updateFiles(parent.listFiles());
        } else{
            alert.cancel();
            BaseActivity.showToast("Unable to delete");
        }
    }
    void handleGoBackClick(View view){
        canGoBack();
    }

    /**
     * Opening a folder sets back first, so updateFiles adds the back row.
     */
    void handleFileClick(File file,View view){
        if(file.isDirectory()){
            back = true;
            updateFiles(file.listFiles());
        } else BaseActivity.startExternalPlayer(file.getAbsolutePath());
    }
    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows use the ongoing layout, which holds the delete text and the two subtitle lines
        // bound above.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.anime_modal_ongoing, parent, false);
        return new AnimeViewHolder(view);
    }

}
