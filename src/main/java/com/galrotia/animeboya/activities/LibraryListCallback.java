package com.galrotia.animeboya.activities;

import okhttp3.Callback;

/**
 * The callback of LibraryListActivity's AniList user-id request. Its two UI steps run on the UI
 * thread, through LibraryListTask.
 */
abstract class LibraryListCallback implements Callback {

    abstract void dismissProgressOnFailure();

    abstract void dismissProgressAndShowTabs();

    static void applyResponse(LibraryListCallback callback) {
        callback.dismissProgressAndShowTabs();
    }

    static void applyFailure(LibraryListCallback callback) {
        callback.dismissProgressOnFailure();
    }
}
