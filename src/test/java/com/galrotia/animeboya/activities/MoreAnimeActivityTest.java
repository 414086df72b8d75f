package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoreAnimeActivityTest {

    private MoreAnimeActivity activity;

    @Before
    public void openTheHistoryList() {
        ABCache.init(RuntimeEnvironment.getApplication());
        Intent history = new Intent(RuntimeEnvironment.getApplication(), MoreAnimeActivity.class).putExtra("data", (byte) 14);
        activity = Robolectric.buildActivity(MoreAnimeActivity.class, history).setup().get();
    }

    @Test
    public void aPickBeyondTheLoadedFiltersShowsAnErrorInsteadOfLoading() {
        activity.onItemClick(0);

        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFilterFetchThatGaveNoListShowsAnError() {
        activity.onCompleted(null);

        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }
}
