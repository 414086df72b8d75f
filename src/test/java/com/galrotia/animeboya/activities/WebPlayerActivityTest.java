/*
 * Follows one episode from the details screen into WebPlayerActivity and checks the page its
 * WebView loads. The details list comes from the Sites server. Tapping the web button on the
 * second row starts an intent, which the test takes from the shadow application and replays into a
 * new WebPlayerActivity. The floating button then shows the episode list; tapping a row there
 * loads that episode's page, and a second tap on the button hides the list again.
 */
package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.storage.ABCache;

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
public class WebPlayerActivityTest {

    @BeforeClass
    public static void startSites() throws Exception {
        // Started once for the class, before any activity fetches a page.
        Sites.start();
    }

    @Test
    public void anEpisodesWebButtonShowsItsPageAndTheListOpensAnother() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Source 0 selects the site the details and the episode pages are read from.
        ABCache.getInstance().setSource(0);
        Anime anime = new Anime();
        anime.setName("Starlight Harbor");
        anime.setLink("https://www1.gogoanime.cm/category/starlight-harbor");
        BaseActivity.setActiveAnime(anime);
        Activity details = Robolectric.buildActivity(_AnimeActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(details.getWindow().getDecorView()).contains("EPISODES"));
        Screen.tap(details.getWindow().getDecorView(), "EPISODES");
        RecyclerView episodes = details.findViewById(R.id.recycler);
        // Row index 1 is the second episode, so the loaded page must end in episode-2.
        _VideoPlayerActivityTest.row(episodes, 1).findViewById(R.id.webplayer_btn).performClick();

        // The click starts the web player asynchronously, so the test waits until some activity
        // has started before taking its intent.
        Screen.waitFor(() -> Screen.started() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
        WebView page = web.findViewById(R.id.web_view);
        assertEquals("https://www1.gogoanime.cm/starlight-harbor-episode-2", shadowOf(page).getLastLoadedUrl());

        web.findViewById(R.id.fab).performClick();
        RecyclerView list = web.findViewById(R.id.ep_list);
        Screen.waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Rows are zero based, so row 4 opens episode 5 in the same WebView without starting a new
        // activity.
        _VideoPlayerActivityTest.row(list, 4).performClick();
        assertEquals("https://www1.gogoanime.cm/starlight-harbor-episode-5", shadowOf(page).getLastLoadedUrl());

        web.findViewById(R.id.fab).performClick();
        Screen.waitFor(() -> list.getVisibility() == View.GONE);
    }
}
