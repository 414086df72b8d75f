package com.galrotia.animeboya.activities;

import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.library.simkl.SimklUpdateModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.updatechecker.Update;

/**
 * One Runnable shared by several callers. Each constructor fixes kind, so run() can cast target
 * and payload back to the types that constructor accepted.
 */
public final class DispatchRunnable implements Runnable {

    // Selects which target/payload pair run() dispatches to
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchRunnable(AnimeSyncActivity target, String payload) {
        this.kind = 4;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(SelectAnimeActivity$4 target, Anime payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(AnimeSyncActivity$7 target, SimklUpdateModel payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(_MainActivity$2 target, Download payload) {
        this.kind = 3;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(_MainActivity$1 target, Update payload) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The casts hold only because kind is set solely by the constructors. A new pairing needs
        // both a constructor and a case here.
        switch (kind) {
            case 0:
                AnimeSyncActivity$7.forwardSimklUpdate((AnimeSyncActivity$7) this.target, (SimklUpdateModel) this.payload);
                break;
            case 1:
                SelectAnimeActivity$4.addAnime((SelectAnimeActivity$4) this.target, (Anime) this.payload);
                break;
            case 2:
                _MainActivity$1.invokeCompletedHandler((_MainActivity$1) this.target, (Update) this.payload);
                break;
            case 3:
                _MainActivity$2.invokeSetProgressText((_MainActivity$2) this.target, (Download) this.payload);
                break;
            // Kind 4, from the AnimeSyncActivity and String constructor.
            default:
                AnimeSyncActivity.forwardProgressText((AnimeSyncActivity) this.target, (String) this.payload);
                break;
        }
    }
}
