/*
 * Shows the app's downloads in two tabs, one for running and one for completed items, using a
 * ViewPager paired with a TabLayout. It also adds a toolbar action that asks for confirmation and
 * then clears every download. The confirm button hands the dialog to clearAllDownloads. That
 * method closes the dialog and then walks the view model's download list on a background executor,
 * so the UI thread is not blocked.
 */
package com.galrotia.animeboya.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.TabsAdapter;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.download.database.DownloadViewModel;
import com.galrotia.animeboya.download.enums.DownloadStatus;
import com.galrotia.animeboya.download.enums.DownloadType;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.fragments.DownloadFragment;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    /**
     * Listener for the dialog's "NO" button. It only cancels the dialog and leaves every download
     * untouched.
     */
    private static void cancelClearDialog(IonAlert dialog) {
        dialog.cancel();
    }

    /**
     * Segmented downloads are not deleted here: each gets a cancel broadcast instead, while every
     * other download is removed from DownloadManager unless completed, and deleted from the view
     * model directly.
     */
    static void clearAllDownloads(DownloadActivity activity, IonAlert dialog) {
        // The dialog is dismissed on the calling thread before any work is queued, so it closes at
        // once while the loop runs later on the background executor.
        dialog.dismiss();
        DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .execute(new PriorityRunnable(Priority.IMMEDIATE) {
                    @Override
                    public void run() {
                        DownloadViewModel viewModel =
                                DownloadManagerHelper.getINSTANCE().getDownloadViewModel();
                        for (Download download :
                                viewModel.getAllDownloads()

                        ) {

                            if (download.getType() == DownloadType.SEGMENTED) {
                                // cancel downloads which are segmented
                                Intent intent = new Intent();
                                // The intent sets no component or package, only the
                                // "CANCEL_DOWNLOAD" action and the "download_id" extra, so
                                // whichever receiver listens for that action must read the same
                                // extra name.
                                intent.putExtra("download_id", download.getDownloadId());
                                intent.setAction("CANCEL_DOWNLOAD");
                                activity.sendBroadcast(intent);
                            } else {
                                // stop the unfinished ones in DownloadManager, then delete them from view model
                                DownloadManagerHelper dmHelper = DownloadManagerHelper.getINSTANCE();
                                // A completed download is only deleted from the view model; every
                                // other status is also passed to the helper's remove with the same
                                // id before deletion.
                                if (download.getStatus() != DownloadStatus.COMPLETED)
                                    dmHelper.remove(dmHelper.getDownloadManager(activity), download.getDownloadId());
                                viewModel.delete(download);
                            }
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initActionbar("Downloads");
        new Ads(this, findViewById(R.id.ad_container)).initBanner();

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Both lists are filled in the same order, so position 0 pairs "Downloads" with the
        // RUNNING fragment and position 1 pairs "Completed" with the COMPLETED fragment; a new tab
        // has to be added to both lists.
        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add("Downloads");
        tabNames.add("Completed");
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(DownloadFragment.newInstance(DownloadStatus.RUNNING));
        fragments.add(DownloadFragment.newInstance(DownloadStatus.COMPLETED));

        TabsAdapter tabsAdapter =
                new TabsAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.clear_downloads:
                // The confirm listener receives the alert itself and passes it on with this
                // activity, so clearAllDownloads can dismiss it and send broadcasts from this
                // context.
                Dialog dialog = new IonAlert(this, IonAlert.WARNING_TYPE)
                        .setTitleText("Clear/Cancel all downloads ?")
                        .setContentText("This will clear all the downloads including active (Downloading)")
                        .setCancelText("NO")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setConfirmClickListener(
                                d -> clearAllDownloads(this, d))
                        .setCancelClickListener(DownloadActivity::cancelClearDialog);
                // If showing the alert throws, the exception is printed and the menu handling
                // continues.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Both handled items still fall through to the superclass, so its own handling of the
        // selected item also runs.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, which holds the clear_downloads item, appear.
        getMenuInflater().inflate(R.menu.download_activity, menu);
        return true;
    }
}
