/*
 * Downloads a web page and cuts the JSON schedule array out of its HTML by plain text search. It
 * then parses the array with Gson, caches the raw text, and reports the outcome through the
 * callback on the main thread.
 */
package com.galrotia.animeboya.scrapers.anime;

import com.google.gson.Gson;
import com.galrotia.animeboya.models.anime.AnimeSchedule;
import com.galrotia.animeboya.utils.constants.ABConstants.Settings;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.jsoup.Jsoup;

public class AnimeScheduleScraper_ {

    private final Callback callback;
    /**
     * A null value means failure, and deliverResult uses it to choose between onFailed and
     * onCompleted.
     */
    private AnimeSchedule[] schedules;

    /**
     * create a new instance of AnimeScheduleScraper.
     *
     * @param callback callback to notify with the fetch request status.
     */
    public AnimeScheduleScraper_(Callback callback) {
        this.callback = callback;
    }

    private void deliverResult() {
        if (schedules == null) {
            callback.onFailed();
        } else {
            callback.onCompleted(schedules);
        }
    }

    public void fetch() {
        String SCHEDULES_RESPONSE_START = "\"scheduleList\"";
        String SCHEDULES_RESPONSE_END = "}]}]";
        String KICK_ASS_BASE_URL = "https://www.kickassanime.rs";

        try {
            String script = Jsoup.connect(KICK_ASS_BASE_URL).get().html();
            // skip the key and the following colon
            int startIndex = script.indexOf(SCHEDULES_RESPONSE_START) + SCHEDULES_RESPONSE_START.length() + 1;
            // The end marker is searched from startIndex and its length is included, so the slice
            // ends after the closing brackets. If the end marker is missing, endIndex is -1 + 4 =
            // 3. That is below startIndex, so substring throws and schedules ends up null.
            int endIndex = script.indexOf(SCHEDULES_RESPONSE_END, startIndex) + SCHEDULES_RESPONSE_END.length();
            String result = script.substring(startIndex, endIndex);
            schedules = new Gson().fromJson(result, AnimeSchedule[].class);
            // Only a slice that Gson parsed into schedules is cached.
            if (schedules != null) ABCache.getInstance().saveString(Settings.SCHEDULES_KEY, result);
        } catch (Exception e) {
            e.printStackTrace();
            schedules = null;
        } finally {
            // Because this runs in finally, the result is posted to the main thread on success and
            // on failure alike.
            DefaultExecutorSupplier.getInstance()
                    .forMainThreadTasks()
                    .execute(() -> deliverResult());
        }
    }

    public interface Callback {
        /**
         * @param scheduleList an array of AnimeSchedule objects.
         */
        void onCompleted(AnimeSchedule[] scheduleList);

        void onFailed();
    }
}
