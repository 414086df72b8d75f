package com.galrotia.animeboya.activities;

import static org.junit.Assert.assertTrue;

import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class _AnimeActivityTest {

    @Test
    public void withoutAnActiveAnimeTheScreenClosesAndIsTornDownCleanly() {
        ABCache.init(RuntimeEnvironment.getApplication());

        ActivityController<_AnimeActivity> controller = Robolectric.buildActivity(_AnimeActivity.class).setup();

        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
