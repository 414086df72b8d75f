package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;

import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimeListViewTest {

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
}
