/*
 * Packs a target and a payload into a Runnable so that a result and the object that handles it
 * travel as one call: a Simkl update or search result, an update-check outcome, download progress
 * or a sync progress string. Each constructor fixes the kind code from its parameter types, and
 * run casts target and payload back by that code. The casts hold only because the constructors
 * alone set the three final fields.
 */
package com.galrotia.animeboya.activities;

import com.galrotia.animeboya.download.models.Download;
import com.galrotia.animeboya.library.simkl.SimklUpdateModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.updatechecker.Update;

public final class DispatchRunnable implements Runnable {

    // Selects which target/payload pair run() dispatches to
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Kind 4 has no case label and is handled by the default branch.
     */
    public DispatchRunnable(AnimeSyncActivity target, String payload) {
        this.kind = 4;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(SimklSearchCallback target, Anime payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(SimklUpdateCallback target, SimklUpdateModel payload) {
        this.kind = 0;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Both this constructor and the next take _MainActivity, so the payload type alone selects
     * kind 3 or kind 2 when the call is compiled.
     */
    public DispatchRunnable(_MainActivity target, Download payload) {
        this.kind = 3;
        this.target = target;
        this.payload = payload;
    }

    public DispatchRunnable(_MainActivity target, Update payload) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((SimklUpdateCallback) this.target).afterUpdate((SimklUpdateModel) this.payload);
                break;
            case 1:
                ((SimklSearchCallback) this.target).addToAdapter((Anime) this.payload);
                break;
            case 2:
                // isUpdate decides between showing the update and reporting that none is
                // available. The Update object is passed on only in the first case.
                if (((Update) this.payload).isUpdate())
                    ((_MainActivity) this.target).onUpdateAvailable((Update) this.payload);
                else
                    ((_MainActivity) this.target).onUpdateNotAvailable();
                break;
            case 3:
                ((_MainActivity) this.target).setSplashScreenText(((Download) this.payload).getProgress() + " % \n You can also download this update by visiting \n" +
                        "https://github.com/example-dev/AnimeBoya/");
                break;
            default:
                ((AnimeSyncActivity) this.target).setProgressText((String) this.payload);
                break;
        }
    }
}
