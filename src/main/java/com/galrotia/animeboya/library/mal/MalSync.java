package com.galrotia.animeboya.library.mal;

import android.content.Context;

import com.galrotia.animeboya.library.SyncCallback;
import com.galrotia.animeboya.models.anime.SyncData;

import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Writes one anime's entry on the user's MyAnimeList list. The calls block, so they run on a
 * background thread; a 2xx answer reaches onSuccess with its body, anything else onError.
 */
public class MalSync {

    private final SyncCallback callback;

    public MalSync(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * MyAnimeList adds the entry when it is missing, so one call serves adding and updating.
     */
    public void add(SyncData syncData, Context context) {
        execute(new MalApiClient(context).getApi().updateListStatus(syncData.getMalId(),
                syncData.getStatusForMAL().name().toLowerCase(Locale.ROOT),
                syncData.getScore(),
                syncData.getProgress()));
    }

    public void delete(SyncData syncData, Context context) {
        execute(new MalApiClient(context).getApi().deleteListStatus(syncData.getMalId()));
    }

    private void execute(Call<ResponseBody> call) {
        callback.deliver(call, "MyAnimeList");
    }
}
