package com.galrotia.animeboya.library.simkl;

import android.content.Context;

import com.galrotia.animeboya.library.SyncCallback;
import com.google.gson.JsonObject;


import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Writes one anime's entry on the user's SIMKL lists. The calls block, so they run on a background
 * thread; a 2xx answer reaches onSuccess with its body, anything else onError.
 */
public class SimklSync {

    private final SyncCallback callback;

    public SimklSync(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Puts the show on the list named by its "to" status.
     */
    public void add(SimklUpdateModel updateModel, Context context) {
        execute(new SimklApiClient(context).getApi().addToList(updateModel));
    }

    /**
     * Follows a successful add with what add-to-list cannot carry: the rating, then the watched
     * episodes. Each request that is sent reports on its own.
     */
    public void afterUpdate(SimklUpdateModel updateModel, Context context) {
        SimklApi api = new SimklApiClient(context).getApi();
        JsonObject ratings = updateModel.getRatingsBody();
        if (ratings != null)
            execute(api.addRatings(ratings));
        JsonObject history = updateModel.getHistoryBody();
        if (history != null)
            execute(api.addToHistory(history));
    }

    public void delete(SimklUpdateModel updateModel, Context context) {
        execute(new SimklApiClient(context).getApi().removeFromHistory(updateModel));
    }

    private void execute(Call<ResponseBody> call) {
        callback.deliver(call, "SIMKL");
    }
}
