/*
 * Checks that a long press on an episode row in _EpisodeAdapter flips that episode's watched flag
 * each time and reports the press as handled.
 */
package com.galrotia.animeboya.adapters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.galrotia.animeboya.activities.SearchActivity;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _EpisodeAdapterTest {

    @Test
    public void aLongPressTogglesWatchedAndIsConsumed() {
        // ABCache is set up with the application first, before the activity and the adapter are
        // built.
        ABCache.init(RuntimeEnvironment.getApplication());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Anime anime = new Anime();
        anime.setName("Made Up Anime");
        Episode episode = new Episode("Episode 1", "https://example.invalid/made-up-anime-episode-1");
        // The episode's anime id is the anime's name, which ties it to the one anime the adapter
        // shows.
        episode.setAnimeId(anime.getName());
        anime.setEpisode(episode);
        // The click listener does nothing, so only the long-press path is observed.
        _EpisodeAdapter adapter = new _EpisodeAdapter(anime, (index, clicked) -> { }, activity);
        _EpisodeAdapter.EpisodeViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);

        // performLongClick returns true only when the long-click listener consumes the event. The
        // first press marks the episode watched and the second press clears it.
        assertTrue(row.parent.performLongClick());
        assertTrue(anime.getEpisode(0).isWatched());
        assertTrue(row.parent.performLongClick());
        assertFalse(anime.getEpisode(0).isWatched());
    }
}
