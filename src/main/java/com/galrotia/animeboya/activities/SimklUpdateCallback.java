/*
 * Handles the reply to the SIMKL add request built in AnimeSyncActivity.syncSimkl. It clears the
 * activity's SIMKL loading flag first, then counts the reply as a success only when added.shows is
 * non-empty. In that case it queues afterUpdate with the same request model on the lightweight
 * executor and reports success; otherwise it reports an error.
 */
package com.galrotia.animeboya.activities;

import com.galrotia.animeboya.library.SyncCallback;
import com.galrotia.animeboya.library.simkl.SimklSync;
import com.galrotia.animeboya.library.simkl.SimklUpdateModel;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

class SimklUpdateCallback implements SyncCallback {
    private final SimklUpdateModel updateModel;
    private final AnimeSyncActivity activity;

    public SimklUpdateCallback(AnimeSyncActivity activity, SimklUpdateModel updateModel) {
        this.updateModel = updateModel;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        activity.simklLoading = false;
        // A null reply or one that fails to parse as JSON goes to error.
        if (result != null) {
            try {
                Log.log("SIMKL:" + result);
                JSONObject resultObject = new JSONObject(result);
                JSONObject added = resultObject.getJSONObject("added");
                // A reply like {"added":{"shows":[{...}]}} with one element counts as success, and
                // an empty array means nothing was added.
                if (added.getJSONArray("shows").length() > 0) {
                    ThreadPoolExecutor executor = DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks();
                    executor.submit(() -> afterUpdate(updateModel));
                    activity.success("SIMKL");
                } else {
                    activity.error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.error();
            }
        } else {
            activity.error();
        }
    }


    /**
     * Runs on the lightweight executor, and its result goes to SimklSyncCallback.
     */
    void afterUpdate(SimklUpdateModel update) {
        SimklSync simklSync = new SimklSync(new SimklSyncCallback(this));
        simklSync.afterUpdate(update, activity);

    }

    @Override
    public void onError(Exception error, String toast) {
        activity.simklLoading = false;
        activity.error();
    }
}
