/*
 * Receives the result of the SIMKL follow-up call started by SimklUpdateCallback.afterUpdate; a
 * successful result is only logged.
 */
package com.galrotia.animeboya.activities;

import com.galrotia.animeboya.library.SyncCallback;
import com.galrotia.animeboya.utils.Log;

class SimklSyncCallback implements SyncCallback {
    private final SimklUpdateCallback owner;

    public SimklSyncCallback(SimklUpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(String result) {
        Log.log(result);
    }

    @Override
    public void onError(Exception error, String toast) {

    }
}
