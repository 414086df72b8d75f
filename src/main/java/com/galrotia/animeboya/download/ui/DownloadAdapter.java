/*
 * Shows the stored downloads in a RecyclerView list and forwards pause and cancel taps to a
 * Callback. The constructor asks the view model for the downloads, and DownloadAdapterListener
 * receives the LiveData that comes back. The adapter then observes that LiveData against the
 * activity, and each emitted list replaces the adapter's list and redraws every row. Each row's
 * status line is built from the download's message, type and status, and its bar from getProgress.
 */
package com.galrotia.animeboya.download.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder_> {

    /**
     * Starts empty so getItemCount works before the first query result arrives.
     */
    private List<Download> downloads = new ArrayList<>();
    private final DownloadViewModel viewModel;
    private final Callback callback;
    /**
     * Must be an AppCompatActivity, since it is cast to one as the LiveData lifecycle owner.
     */
    private final Activity activity;
    private LiveData<List<Download>> liveData;

    public DownloadAdapter(DownloadViewModel viewModel, Activity activity, Callback callback) {
        this.callback = callback;
        this.viewModel = viewModel;
        this.activity = activity;
        refresh();
    }

    /**
     * Static entry points that let DownloadAdapterListener reach the private handlers.
     */
    public static void handleLiveData(DownloadAdapter adapter, LiveData liveData) {
        adapter.observeLiveData(liveData);
    }

    public static void handleDownloadList(DownloadAdapter adapter, List<Download> downloads) {
        adapter.addDownloads(downloads);
    }

    /**
     * A null list is swapped for an empty one so the row count stays 0.
     */
    private void addDownloads(@Nullable List<Download> downloads) {
        if (downloads == null) downloads = new ArrayList<>();
        this.add(downloads);
    }

    private void observeLiveData(LiveData liveData) {
        // Only the latest query is observed, so refreshing does not pile up observers.
        if (this.liveData != null) this.liveData.removeObservers((AppCompatActivity) activity);
        this.liveData = liveData;
        Observer<List<Download>> observerList = new DownloadAdapterListener(this);
        liveData.observe((AppCompatActivity) activity, observerList);
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws all rows, since no per-item diff
     * is computed.
     */
    public void add(final List<Download> downloads) {
        this.downloads = downloads;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return downloads.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final DownloadViewHolder_ holder, int position) {
        final Download download = downloads.get(position);

        // The parent label is the folder's last segment, e.g. /storage/Anime/ShowA gives ShowA.
        holder.setText(holder.parentName, new File(download.getFilePath()).getName());
        holder.setText(holder.name, download.getFileName());


        // status
        String statusText;
        if (TextUtils.isEmpty(download.getMsg())) {
            statusText = "";

            // Segmented rows show block counts, e.g. Downloading | 3 / 8; statuses other than
            // COMPLETED, RUNNING and PROCESSING leave the line empty.
            if (download.getType() == DownloadType.SEGMENTED) {

                if (download.getStatus() == DownloadStatus.COMPLETED) {
                    statusText = download.getStatus().toString();

                } else if (download.getStatus() == DownloadStatus.RUNNING) {
                    statusText = "Downloading | " + download.getCurrentBlock() + " / " + download.getBlocks();

                } else if (download.getStatus() == DownloadStatus.PROCESSING) {
                    statusText = "Processing | " + download.getCurrentBlock() + " / " + download.getBlocks();

                }

            } else {
                // Direct rows show the status and sizes formatted by DownloadUtil, as status |
                // downloaded / total, or only the total once COMPLETED.
                if (download.getStatus() == DownloadStatus.COMPLETED) {
                    statusText = download.getStatus().toString() + " | ";
                } else {
                    statusText = download.getStatus().toString() + " | " + DownloadUtil.getSize(download.getDownloadedLength()) + " / ";
                }

                statusText += DownloadUtil.getSize(download.getFileLength());
            }

        } else {
            statusText = ": " + download.getMsg();
        }

        holder.setText(holder.status, statusText);


        // Both buttons are made visible on every bind so a recycled row always shows them.
        holder.toggleVisibility(holder.pauseBtn, View.VISIBLE);
        holder.toggleVisibility(holder.cancelBtn, View.VISIBLE);


        holder.setProgress(download.getProgress());

        holder.pauseBtn.setOnClickListener(view -> callback.onPauseClick(download));
        // A recycled row may carry a cancel button disabled by an earlier tap.
        holder.cancelBtn.setEnabled(true);
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the tapped button blocks repeat cancel taps on the same row until it
                // is bound again.
                view.setEnabled(false);
                callback.onCancelClick(download);
            }
        });
    }

    @NonNull
    @Override
    public DownloadViewHolder_ onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DownloadViewHolder_(inflater.inflate(R.layout.download_item_layout_, parent, false));
    }

    /**
     * Each refresh issues a new query; its LiveData arrives through the listener's response and
     * replaces the one being observed.
     */
    public void refresh() {
        viewModel.getAllDownloads(new DownloadAdapterListener(this));
    }

    public interface Callback {
        void onCancelClick(Download download);

        void onPauseClick(Download download);
    }

}
