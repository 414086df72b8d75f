package com.galrotia.animeboya.library.anilist;

import android.content.Context;

import com.galrotia.animeboya.library.SyncCallback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Writes one anime's entry on the user's AniList list. The calls block, so they run on a
 * background thread; a 200 answer reaches onSuccess with its body, anything else onError.
 */
public class AniListSync_ {

    private final SyncCallback callback;

    public AniListSync_(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * SaveMediaListEntry adds the entry when the media is not on the list yet and updates it
     * otherwise.
     */
    public void add(String variables, Context context) {
        execute(AniListQuery.getSaveEntryMutation(variables), context);
    }

    public void delete(String variables, Context context) {
        execute(AniListQuery.getDeleteEntryMutation(variables), context);
    }

    private void execute(String query, Context context) {
        AniListApiClient client = new AniListApiClient(context);
        try (Response response = client.getOkHttpClient().newCall(client.getOkHttpRequest(query)).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (response.code() == 200) {
                callback.onSuccess(body);
            } else {
                callback.onError(new IOException("AniList answered " + response.code() + ": " + body),
                        "Something went wrong while syncing");
            }
        } catch (IOException e) {
            callback.onError(e, "Something went wrong while syncing");
        }
    }
}
