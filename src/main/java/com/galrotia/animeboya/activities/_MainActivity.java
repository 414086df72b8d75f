/*
 * Splash-screen activity that shows the app version, starts an announcement fetch, and after a
 * three-second pause either checks for an app update or goes straight to the home screen. The
 * update check reports back through callbacks, which are moved onto the UI thread before any view
 * is touched. An available update opens a dialog that can only be closed with its buttons.
 * Confirming starts a DownloadManager download whose progress is written into the splash text
 * until a completion broadcast exits the app. Declining, a failed check and no update all end in
 * launchHome, which replaces this activity with HomeActivity.
 */
package com.galrotia.animeboya.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.download.DownloadManagerHelper;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.models.notice.AnnouncementHelper;
import com.galrotia.animeboya.scrapers.notification.Scheduler;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.Update;
import com.galrotia.updatechecker.UpdateChecker;
import com.galrotia.updatechecker.UpdateUtil;

import id.ionbit.ionalert.IonAlert;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class _MainActivity extends BaseActivity {

    private final static String UPDATE_JSON_URL = "https://raw.githubusercontent.com/example-dev/AnimeBoya/master/update.json";
    private final static String UPDATE_JSON_URL_DEBUG = "http://updates.example/update.json";

    View splashScreen;

    /**
     * If building or starting the checker throws, only a toast appears and launchHome is never
     * called, so the splash screen stays up.
     */
    void checkForUpdate(){
        setSplashScreenText("Checking for updates");
        try {
            UpdateChecker updateChecker = new UpdateChecker(UPDATE_JSON_URL,
                    UpdateUtil.getBuildCode(_MainActivity.this));
            updateChecker.checkForUpdate(new UpdateChecker.Callback(){

                @Override
                public void onCompleted(Update update) {
                    // Both branches change views, so the check result is handled on the UI thread.
                    runOnUiThread(()->{
                        if(update.isUpdate())
                            onUpdateAvailable(update);
                        else
                            onUpdateNotAvailable();
                    });
                }

                @Override
                public void onFailed() {
                    // The error dialog's confirm button is the only way forward from a failed
                    // check; it opens home before dismissing.
                    try {
                        runOnUiThread(()->{
                            IonAlert dialog = new IonAlert(_MainActivity.this, IonAlert.ERROR_TYPE)
                                    .setTitleText("Oops...")
                                    .setContentText("Something went wrong while checking for update!!!")
                                    .setConfirmClickListener(sDialog -> {
                                        launchHome();
                                        sDialog.dismissWithAnimation();
                                    });
                            dialog.show();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception e){
            showToast("Something went while checking for update");
        }
    }

    private void downloadUpdate(String url){

        // The file name is taken from the download URL and passed to startDownload along with the
        // "Updates" label.
        String filepath = DownloadUtil.getNameFromUrl(url, true);
        DownloadManagerHelper dmHelper = DownloadManagerHelper.getINSTANCE();
        DownloadManager downloadManager = dmHelper.getDownloadManager(getActivity());
        Download download = dmHelper.startDownload(downloadManager, url, "Updates", filepath);

        // Refresh the splash text with the download progress every two seconds
        Timer timer = new Timer();
        // The initial delay is 0, so progress shows at once and then every 2000 ms. The task runs
        // on the Timer's own thread, so the text change is posted to the splash view.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Download downloadProgress = dmHelper.getDownloadProgress(downloadManager, download);
                splashScreen.post(()->{
                    setSplashScreenText(downloadProgress.getProgress() + " % \n You can also download this update by visiting \n" +
                            "https://github.com/example-dev/AnimeBoya/");
                });
            }
        }, 0, 2000);

        dmHelper.registerDownloadBroadcast(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Any missing id reads as -1. Broadcasts for other downloads fail the id
                        // comparison and are ignored.
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if(download.getDownloadId() == id){
                            // The timer is cancelled before leaving so it stops posting progress
                            // text.
                            timer.cancel();
                            showToast("Download Completed, open download folder and install the update");
                            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
                            exit();
                        }
                    }
                },
        getContext());
    }

    /**
     * The splash screen stays visible after the dialog closes, so the progress text can be shown
     * there.
     */
    void onUpdateConfirmed(Update update, IonAlert dialog){
        downloadUpdate(update.getDownloadLink());
        dialog.dismiss();
    }

    void onUpdateCancelled(Update update, IonAlert dialog){
        // Even for an immediate update, the flow still goes on to home after the toast.
        if(update.isImmediateUpdate()){
            showToast("This update is marked as important update, please update the app.");
        }
        dialog.cancel();
        launchHome();
    }

    /**
     * Only master builds check for updates. Other builds wait the same 3000 ms and then go home.
     */
    private void launch(){
        if(isMasterVersion())
            splashScreen.postDelayed(()->{
                checkForUpdate();
            }, 3000);
        else
            splashScreen.postDelayed(()->{
                launchHome();
            }, 3000);
    }


    final void launchHome(){
        // startApp runs 300 ms later through the splash view's message queue, not within the
        // caller.
        splashScreen.postDelayed(()->{
           startApp();
        }, 300);
    }


    final void setSplashScreenText(String str){
        ((TextView)splashScreen.findViewById(R.id.loading_text)).setText(str);
    }

    void startApp(){
        startActivity(new Intent(_MainActivity.this, HomeActivity.class));
        // finish() removes the splash from the back stack, so pressing back from home does not
        // return here.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        splashScreen = findViewById(R.id.splash_screen);
        ((TextView)splashScreen.findViewById(R.id.version_text)).setText(UpdateUtil.getVersionName(this));
        {// to Fetch annoucement
            // With a null argument, nothing here waits on the fetch result, and launch() runs
            // straight away.
            new AnnouncementHelper(ABCache.getInstance()).fetch(null);
        }
        launch();
    }

    @Override
    public void onStart() {
        super.onStart();
        Scheduler scheduler = new Scheduler(getApplicationContext());
        // Each start cancels any existing schedule first. It is set up again at six hours
        // (21,600,000 ms) only while the scan_episode setting is true, so switching the setting
        // off takes effect on the next start.
        scheduler.stopScheduler();
        if(ABCache.getInstance().getSettingsBool("scan_episode"))
            scheduler.scheduleAt(TimeUnit.HOURS.toMillis(6));
    }

    public void onUpdateAvailable(Update update) {
        // For example, version 2.1 gives "Update Available [Ver:2.1]", which becomes "*Update
        // Available [Ver:2.1]" when the update is immediate.
        String title = "Update Available [Ver:"+update.getVer()+"]";
        if(update.isImmediateUpdate())
            title = "*" + title;
        StringBuilder msg = new StringBuilder();
        // Each item becomes one "* item" line. An empty list leaves the message blank.
        for(String item : update.getWhatsNew()){
            msg.append("* ");
            msg.append(item);
            msg.append("\n");
        }
        IonAlert updateDialog = new IonAlert(this, IonAlert.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(msg.toString())
                .setCancelText("Close")
                .setConfirmText("Update Now")
                .showCancelButton(!update.isImmediateUpdate())
                .setConfirmClickListener(sDialog -> onUpdateConfirmed(update, sDialog))
                .setCancelClickListener(sDialog -> onUpdateCancelled(update, sDialog));
        // Back presses and outside touches cannot close the dialog. For immediate updates the
        // cancel button is hidden, leaving only "Update Now".
        updateDialog.setCancelable(false);
        try {
            // If showing the dialog throws, only the stack trace is printed and no navigation
            // follows.
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUpdateNotAvailable() {
        showToast("No update available");
        launchHome();
    }
}
