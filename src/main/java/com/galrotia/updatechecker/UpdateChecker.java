/*
 * Fetches a URL with GET on a new thread, reads the whole body, and parses it into an Update. The
 * Update is marked as newer when its code is above the stored build. The result goes to the
 * callback on that background thread. A non-200 response, a null parse or any exception calls
 * onFailed instead, and a null callback is ignored.
 */
package com.galrotia.updatechecker;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateChecker {

    private final URL url;
    private final int build;

    public UpdateChecker(final String url,
                         final int build) throws MalformedURLException {
        // A malformed URL string throws here, at construction time.
        this(new URL(url), build);
    }

    public UpdateChecker(final URL url,
                         final  int build){
        this.url = url;
        this.build = build;
    }


    /**
     * Both methods do nothing by default, so a subclass overrides only the ones it needs.
     */
    public abstract static class Callback {
        public void onCompleted(Update update) {}

        public void onFailed() {}
    }

    // Downloads the update description and reports the result to the callback.
    private void performCheck(final Callback callback) {
        try {
            final HttpURLConnection urlConnection = (HttpURLConnection) this.url.openConnection();
            urlConnection.setRequestMethod("GET");
            final int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                final StringBuilder content = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with no newlines between
                // them.
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }
                reader.close();
                final String jsonString = content.toString();
                Gson gson = new Gson();
                final Update updateInfo = gson.fromJson(jsonString, Update.class);
                if (updateInfo != null) {
                    // The check is strictly greater: with build 43, code 44 gives true and 43
                    // gives false. A missing code reads as 0, which gives false.
                    updateInfo.setUpdate(updateInfo.getCode() > build);
                    if (callback != null) {
                        callback.onCompleted(updateInfo);
                    }
                } else {
                    if (callback != null){
                        callback.onFailed();
                    }
                }
            } else if (callback != null) {
                callback.onFailed();
            }

        } catch (final Exception e) {
            // Network, parse and callback exceptions all end here. An exception thrown from
            // onCompleted also leads to onFailed.
            if (callback != null){
                callback.onFailed();
            }
        }

    }

    public void checkForUpdate(final Callback callback) {
        // Each call starts a new thread, so callbacks never run on the caller's thread.
        Thread thread = new Thread(() -> performCheck(callback));
        thread.start();
    }
}
