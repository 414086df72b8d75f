package com.galrotia.animeboya.library;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Result of one request to a tracking service. onSuccess gets the response body as text; onError
 * gets the cause and a message fit for a toast. Either may be called on a background thread.
 */
public interface SyncCallback {

    void onSuccess(String result);

    void onError(Exception error, String toast);

    /** Runs one request of a service's API on this thread and hands its body or its failure here. */
    default void deliver(Call<ResponseBody> call, String service) {
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                onSuccess(response.body() != null ? response.body().string() : "");
            } else {
                onError(new IOException(service + " answered " + response.code()), "Something went wrong while syncing");
            }
        } catch (IOException e) {
            onError(e, "Something went wrong while syncing");
        }
    }
}
