/*
 * Shows one tab of downloads, chosen by the status passed to newInstance. The COMPLETED tab lists
 * files from a folder in the user-picked directory; every other tab shows download records through
 * DownloadAdapter. A Timer, and on the RUNNING tab a broadcast receiver, call updateDownloads,
 * which on a background thread pulls each direct download's progress from the system
 * DownloadManager into the view model, then refreshes the adapter on the main thread. The Timer
 * and receiver start in onResume and stop in onPause, and the adapter callbacks let rows be
 * paused, resumed or cancelled.
 */
package com.galrotia.animeboya.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.adapters._DownloadedFilesAdapter;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.download.ui.DownloadAdapter;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadFragment extends Fragment implements DownloadAdapter.Callback {

    private static final String ARG_STATUS = "status";
    private DownloadAdapter downloadAdapter;
    private DownloadManagerHelper dmHelper;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private DownloadStatus status;
    public Timer timer;
    private BroadcastReceiver downloadBroadcast;

    public DownloadFragment() {
    }

    private void init() {
        refreshLayout.setOnRefreshListener(this::runRefreshUpdate);
        downloadAdapter = new DownloadAdapter(dmHelper.getDownloadViewModel(),getActivity(),this);
        recyclerView.setAdapter(downloadAdapter);
        refreshInInterval();
    }

    /**
     * Pull-to-refresh reruns this whole method, so a folder created later shows up on the next
     * pull.
     */
    private void initDownloadedItems() {
        refreshLayout.setOnRefreshListener(this::runInitDownloadedItems);
        DocumentFile parentDirectory= DownloadUtil.getPickedDirectory(getContext());
        // With no picked directory, or no matching subfolder, the list keeps no adapter and stays
        // empty.
        if(parentDirectory==null){
            return;
        }
        parentDirectory=parentDirectory.findFile("AnimeBoya Downloads");
        if(parentDirectory==null){
            return;
        }
        _DownloadedFilesAdapter adapter= new _DownloadedFilesAdapter(getContext(),parentDirectory);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    void runRefreshUpdate() {
        updateDownloads();
        refreshLayout.setRefreshing(false);
    }
    void runInitDownloadedItems() {
        initDownloadedItems();
        refreshLayout.setRefreshing(false);
    }

    /**
     * The path is unused; the download manager helper gets the content Uri produced by the media
     * scan, and a toast appears only when it reports success.
     */
    void resumeFromPause(Download download, String localPath, Uri uri) {
        boolean success=dmHelper.resumeDownload(getActivity(),download,uri);
        if(success)
            BaseActivity.showToast(download.getFileName()+" resumed");
    }

    void pauseFromClick(Download download, String localPath, Uri uri) {
        boolean success=dmHelper.pauseDownload(getActivity(),download,uri);
        if(success)
            BaseActivity.showToast(download.getFileName()+" paused");
    }

    void runUpdateDownloads() {
        DownloadViewModel viewModel = dmHelper.getDownloadViewModel();
        DownloadManager dm = dmHelper.getDownloadManager(getActivity());

        // Only direct downloads are polled, because segmented ones have no DownloadManager entry
        // to query.
        for (Download download : viewModel.getAllDownloads(DownloadType.DIRECT)) {
            viewModel.update(dmHelper.getDownloadProgress(dm, download));
        }
        //refresh adapter on ui thread
        DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(this::refreshAdapter);
    }

    /**
     * The status travels as an int code in the arguments, so onCreate can read it back after the
     * system recreates the fragment.
     */
    public static DownloadFragment newInstance(DownloadStatus status) {
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS,status.getCode());

        DownloadFragment fragment = new DownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }
    void refreshAdapter(){
        // The COMPLETED tab never creates this adapter, so timer ticks there update the database
        // but redraw nothing.
        if(downloadAdapter!=null){
            downloadAdapter.refresh();
        }
    }
    private void refreshInInterval(){

        // A cancelled Timer cannot schedule again, so each start makes a new one after stopping
        // any old one, leaving one running at most.
        if(timer!=null)
            timer.cancel();
        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                updateDownloads();
            }
        };
        // It runs at once and then every 5000 ms on the Timer's own thread, which only submits
        // work to the background executor.
        timer.scheduleAtFixedRate(timerTask,0,5000);
    }

    @Override
    public void onCancelClick(Download download) {
        // A completed direct download stays in the system DownloadManager, but its record is still
        // deleted below.
        if(download.getStatus()!= DownloadStatus.COMPLETED && download.getType()== DownloadType.DIRECT){
            dmHelper.remove(dmHelper.getDownloadManager(getActivity()),download.getDownloadId());
        }
        // Segmented downloads are stopped by broadcasting their id; their record is left for the
        // receiver of that broadcast to handle.
        if (download.getType()== DownloadType.SEGMENTED) {
            Intent intent = new Intent();
            intent.putExtra("download_id",download.getDownloadId());
            intent.setAction("CANCEL_DOWNLOAD");
            getActivity().sendBroadcast(intent);
        }
        else {
            dmHelper.getDownloadViewModel().delete(download);
            updateDownloads();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status= DownloadStatus.getByCode(getArguments().getInt(ARG_STATUS));
        dmHelper= DownloadManagerHelper.getINSTANCE();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_with_pull_to_refresh, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(timer!=null) {
            timer.cancel();
        }
        // Nulling the receiver after unregistering keeps a second pause from unregistering it
        // again.
        if(downloadBroadcast!=null) {
            getActivity().unregisterReceiver(downloadBroadcast);
            downloadBroadcast = null;
        }
    }

    @Override
    public void onPauseClick(Download download) {
        if(download.getType()==DownloadType.SEGMENTED){
            BaseActivity.showToast("Pause not supported for this download");
            return;
        }
        // Both branches first scan the file so the callback gets a media Uri; statuses not listed
        // here, such as COMPLETED, do nothing.
        switch (download.getStatus()){
            case PENDING:
            case ERROR:
            case PAUSED: File file = new File(download.getAbsoluteFilePath());
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}
                        , null, (path, uri) -> resumeFromPause(download, path, uri));
                break;
            case STARTED:
            case RUNNING: file = new File(download.getAbsoluteFilePath());
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}
                        , null, (path, uri) -> pauseFromClick(download, path, uri));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInInterval();

        // The receiver is only made on the RUNNING tab and only once init has built the adapter,
        // which onViewCreated does before the first resume.
        if(status!=null && status == DownloadStatus.RUNNING) {
            if (downloadAdapter != null && dmHelper.getDownloadViewModel() != null) {
                // register download Broadcast Receiver
                downloadBroadcast = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        updateDownloads();
                    }
                };
                dmHelper.registerDownloadBroadcast(downloadBroadcast, getActivity());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout= view.findViewById(R.id.pull_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if(status==DownloadStatus.COMPLETED){
            initDownloadedItems();
        }
        else{
            init();
        }
    }

    /**
     * Callers may be on any thread; the polling itself always runs on the lightweight background
     * executor.
     */
    public void updateDownloads(){
       DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(this::runUpdateDownloads);
    }
}
