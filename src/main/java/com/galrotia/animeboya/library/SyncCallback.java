package com.galrotia.animeboya.library;

/**
 * Result of one request to a tracking service. onSuccess gets the response body as text; onError
 * gets the cause and a message fit for a toast. Either may be called on a background thread.
 */
public interface SyncCallback {

    void onSuccess(String result);

    void onError(Exception error, String toast);
}
