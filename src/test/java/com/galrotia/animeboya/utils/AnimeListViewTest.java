/*
 * Checks that ListFragmentBuilder maps each local list type to a watch status, and that
 * BaseAdapter applies list changes and search results only on the main looper. The second test
 * adds items and runs the filter's worker step from other threads. The item count changes only
 * once the main looper runs or the filter publishes.
 */
package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filter;

import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimeListViewTest {

    /**
     * Builds a fragment that loads from the database with the given list type and reads back the
     * status it queries. Types 10 to 16 map in order, and 14 maps to NONE.
     */
    private static AnimeWatchStatus statusOf(int listType) {
        return new AnimeListView.ListFragmentBuilder().loadFromDB(true, (byte) listType).build().getDBAnimeType();
    }

    @Test
    public void eachLocalListTypeReadsItsOwnWatchStatusAndHistoryIsNone() {
        assertEquals(AnimeWatchStatus.WATCHING, statusOf(10));
        assertEquals(AnimeWatchStatus.COMPLETED, statusOf(11));
        assertEquals(AnimeWatchStatus.FAVOURITES, statusOf(12));
        assertEquals(AnimeWatchStatus.PLANNING, statusOf(13));
        assertEquals(AnimeWatchStatus.NONE, statusOf(14));
        assertEquals(AnimeWatchStatus.PAUSED, statusOf(15));
        assertEquals(AnimeWatchStatus.DROPPED, statusOf(16));
    }

    @Test
    public void theListAndItsSearchResultChangeOnlyOnTheMainThreadThatShowsThem() throws Exception {
        BaseAdapter adapter = new BaseAdapter(null);
        Thread scraper = new Thread(() -> {
            for (String name : new String[]{"Starlight Harbor", "Iron Garden", "Paper Moon Detective"}) {
                Anime anime = new Anime();
                anime.setName(name);
                adapter.add(anime);
            }
        });
        scraper.start();
        scraper.join();
        // Adds made from another thread are posted, not applied. The count stays 0 until the main
        // looper is idled, and then all three appear.
        assertEquals(0, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getItemCount());

        // Android filters on a worker thread and publishes on the main thread; Robolectric's Filter does both inline.
        Filter search = adapter.getFilter();
        // performFiltering is protected, so it is called by reflection. Running only that step on
        // a worker must leave the list as it was, because no results are published.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(search, "performFiltering", ClassParameter.from(CharSequence.class, "iron")));
        worker.start();
        worker.join();
        assertEquals(3, adapter.getItemCount());
        // Here filter runs both steps inline, so the list narrows to the one name matching "iron".
        search.filter("iron");
        assertEquals(1, adapter.getItemCount());
    }
}
