/*
 * Starts the app under Robolectric with different device qualifiers and reads what its first
 * launch stored in ABCache: the source picked for an Indian locale, and the dark mode setting on a
 * night-mode device.
 */
package com.galrotia.animeboya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotia.animeboya.utils.storage.ABCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AnimeBoyaAppTest {

    @Test
    @Config(qualifiers = "en-rIN")
    public void theFirstLaunchInIndiaPicksSourceOne() {
        assertEquals(1, ABCache.getInstance().getSource());
        assertTrue(ABCache.getInstance().getBool("first_launch"));
    }

    @Test
    public void theFirstLaunchElsewhereKeepsSourceZero() {
        // 0 is also what getSource returns when nothing was stored.
        assertEquals(0, ABCache.getInstance().getSource());
    }

    @Test
    @Config(qualifiers = "night")
    public void aDarkSystemTurnsTheDarkModeSettingOn() {
        assertTrue(ABCache.getInstance().getSettingsBool("darkmode"));
    }
}
