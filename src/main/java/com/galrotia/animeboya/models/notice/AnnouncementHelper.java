package com.galrotia.animeboya.models.notice;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.DialogBox;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.jsoup.Jsoup;

/**
 * An announcement helper class handles {@link Announcement} related stuff
 */
public class AnnouncementHelper {

    private static final String URL = "https://notices.example/notice.php";
    private final ABCache cache;
    private DialogBox dialogBox;

    /**
     * Constructor to initialize components
     *
     * @param cache Cache to check local announcement and save new announcement
     */
    public AnnouncementHelper(ABCache cache) {
        this.cache = cache;
    }

    /**
     * Handle button click in dialog box
     *
     * @param view the clicked button element
     */
    private void onAnnouncementButton(Announcement announcement, View view) {

        // The positive button opens the link and leaves the dialog open; any other view closes it.
        if (view.getId() == R.id.positiveBtn) {
            BaseActivity.launchBrowser(announcement.getLink());
        } else {
            dialogBox.dismiss();
        }
    }

    private void fetchNotice(AnnouncementHelper.Callback callback) {
        try {
            // body text of the notice page
            final String json = Jsoup.connect(URL).get().select("body").text();
            // An empty body counts as a failure, the same as an exception.
            if (!TextUtils.isEmpty(json)) {

                // Saved before success() is called, so the callback can already read the
                // announcement through get().
                save(json);
                cache.saveBool("noticeresult", false);
                if (callback != null)
                    callback.success();
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null)
            callback.failure();
        // Set after the failure callback returns; failedToLoad reads this flag.
        cache.saveBool("noticeresult", true);
    }

    public boolean failedToLoad() {
        return cache.getBool("noticeresult");
    }

    /**
     * Start a new thread to fetch an announcement
     *
     * @param callback that handles the result [success|failure]
     */
    public void fetch(AnnouncementHelper.Callback callback) {
        // The callback runs on this background thread, so any UI work in it has to be posted to
        // the main thread.
        new Thread(() -> fetchNotice(callback)).start();
    }

    public Announcement get() {
        final String json = cache.getString("notice");
        // Call only when isAnnouncementAvailable is true. showAnnouncement reads the title,
        // description and link from the result.
        return new Gson().fromJson(json, Announcement.class);
    }

    /**
     * Checks whether an announcement is saved locally
     *
     * @return true if a saved announcement exists
     */
    public boolean isAnnouncementAvailable() {
        final String notice = cache.getString("notice");
        if (TextUtils.isEmpty(notice)) {
            return false;
        }

        return true;
    }

    /**
     * Dismiss the dialog when the host pauses
     */
    public void onPause() {
        // dialogBox stays null until showAnnouncement has run.
        if (this.dialogBox != null) {
            dialogBox.dismiss();
        }
    }

    /**
     * Save the fetched announcement json
     *
     * @param json JSON
     */
    public void save(String json) {
        if (cache != null) {
            cache.saveString("notice", json);
        }
    }

    /**
     * Show the saved announcement in a dialog
     *
     * @param activity host activity
     */
    public void showAnnouncement(AppCompatActivity activity) {
        Announcement announcement = get();

        dialogBox = new DialogBox(activity, new BottomSheetItem(R.drawable.ic_baseline_announcement_24, announcement.getTitle()), announcement.getDescription());

        // Both buttons appear only for a link starting with "http". Otherwise the dialog keeps its
        // default single button, which just dismisses.
        final boolean showButton = !TextUtils.isEmpty(announcement.getLink()) && announcement.getLink().startsWith("http");

        if (showButton) {
            dialogBox.setButtonVisibility(false, false);
            dialogBox.setPositiveBtnText("OPEN");
            dialogBox.setNegativeBtnText("CLOSE");
            dialogBox.setBtnClickListener(view -> onAnnouncementButton(announcement, view));
        }
        dialogBox.show();
    }

    public interface Callback {

        /**
         * Called when call is success
         */
        void success();

        /**
         * Called when call is failure
         */
        void failure();
    }
}
