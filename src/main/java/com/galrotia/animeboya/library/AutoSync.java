package com.galrotia.animeboya.library;

import android.content.Context;

import com.galrotia.animeboya.library.anilist.AniListSync_;
import com.galrotia.animeboya.library.mal.MalSync;
import com.galrotia.animeboya.library.simkl.SimklSync;
import com.galrotia.animeboya.library.simkl.SimklUpdateModel;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.utils.Log;

import java.util.ArrayList;

/**
 * Pushes a watched episode to the linked services: on MyAnimeList and AniList the anime becomes
 * "watching" with the episode as its progress, and SIMKL gets episodes 1 to it in its history.
 * Each call blocks, so it runs on a background thread; results are only logged.
 */
public class AutoSync {

    private final SyncData syncData;
    private final Context context;
    private final int episode;

    private final SyncCallback logCallback = new SyncCallback() {
        @Override
        public void onSuccess(String result) {
            Log.log("AutoSync:" + result);
        }

        @Override
        public void onError(Exception error, String toast) {
            error.printStackTrace();
        }
    };

    public AutoSync(SyncData syncData, Context context, int episode) {
        this.syncData = syncData;
        this.context = context;
        this.episode = episode;
    }

    public void syncMal() {
        syncData.setStatus(AnimeWatchStatus.WATCHING);
        syncData.setProgress(episode);
        new MalSync(logCallback).add(syncData, context);
    }

    public void syncAniList() {
        syncData.setProgress(episode);
        new AniListSync_(logCallback).add(syncData.getAniListUpdateVariable(AnimeWatchStatus.WATCHING), context);
    }

    public void syncSimkl(String title, String released) {
        SimklUpdateModel.Model show = new SimklUpdateModel.Model();
        show.setTitle(title);
        show.setYear(released);
        show.setEpisode(episode);
        ArrayList<SimklUpdateModel.Id> ids = new ArrayList<>();
        SimklUpdateModel.Id id = new SimklUpdateModel.Id(syncData.getSimklId());
        id.setMal(syncData.getMalId());
        ids.add(id);
        show.setIds(ids);
        SimklUpdateModel updateModel = new SimklUpdateModel();
        updateModel.setShow(show);
        new SimklSync(logCallback).afterUpdate(updateModel, context);
    }
}
