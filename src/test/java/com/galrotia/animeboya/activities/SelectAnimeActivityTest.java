/*
 * Opens the pick screen, which searches a signed-in service for the active anime's name, and
 * checks its results. searchFor grants storage, signs the session in and sets the active anime
 * before building the activity, which reads that name when it starts. The tests check that a
 * reload lists each result once, that the menu holds two items, and the ids handed back when a
 * result is picked.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.library.StandInLibraries.signIn;
import static com.galrotia.animeboya.library.StandInLibraries.tapInDialog;
import static com.galrotia.animeboya.library.StandInLibraries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.anime.Anime;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class SelectAnimeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    private SelectAnimeActivity searchFor(String name, String session) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn(app, session);
        Anime active = new Anime();
        active.setName(name);
        // Only the name is set, as the search uses nothing else.
        BaseActivity.setActiveAnime(active);
        return Robolectric.buildActivity(SelectAnimeActivity.class).setup().get();
    }

    @Test
    public void aSimklSearchRefreshedShowsEachResultOnce() throws Exception {
        SelectAnimeActivity select = searchFor("Starlight Harbor", "simkl_session");
        RecyclerView results = select.findViewById(R.id.recycler);
        waitFor(() -> results.getAdapter().getItemCount() == 2);

        // The wait needs the list refilled and the refresh spinner stopped, so it passes only once
        // the reload has finished.
        select.resetPagingAndReload();
        waitFor(() -> !select.baseAdapter.getList().isEmpty() && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) select.findViewById(R.id.pull_refresh)).isRefreshing());
        // Still two results, the first with simkl id 1300001.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(1300001, select.baseAdapter.getList().get(0).getSyncData().getSimklId());
    }

    @Test
    public void theMenuShownTwiceHoldsEachItemOnce() throws Exception {
        assertEquals(2, Screen.menuShownTwice(searchFor("Starlight Harbor", "simkl_session")).size());
    }

    @Test
    public void anAniListResultWithoutAMyAnimeListIdIsPickedWithMalIdZero() throws Exception {
        SelectAnimeActivity select = searchFor("Cloud Sword Chronicle", "anilist_session");
        RecyclerView results = select.findViewById(R.id.recycler);
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.findViewHolderForAdapterPosition(0) != null);

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking a result asks in a dialog; OK returns it as the activity's result.
        tapInDialog("OK");

        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(130005, picked.getIntExtra("media_id", -1));
        // The result has no MyAnimeList id, so mal_id is 0; the default of -1 would mean the extra
        // was missing.
        assertEquals(0, picked.getIntExtra("mal_id", -1));
    }
}
