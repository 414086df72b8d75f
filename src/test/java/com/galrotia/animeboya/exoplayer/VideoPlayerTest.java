/*
 * Logs each VideoPlayerListener callback as a string in events and checks which callbacks a
 * VideoPlayer sends when playback ends while playing, after a pause and on release.
 */
package com.galrotia.animeboya.exoplayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The log keeps callbacks in arrival order, so the final assertion checks order as well as
     * content.
     */
    private final List<String> events = new ArrayList<>();

    private final VideoPlayerListener listener = new VideoPlayerListener() {
        @Override
        public void onBuffering(boolean isBuffering) {
            events.add("buffering " + isBuffering);
        }

        @Override
        public void onError() {
            events.add("error");
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }

        @Override
        public void onUIVisibilityChanged(boolean visible) {
            events.add("visible " + visible);
        }
    };

    /**
     * Builds a fresh activity and player for the test and clears the log afterwards, so callbacks
     * fired while the player is being built do not count.
     */
    private VideoPlayer newPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer player = new VideoPlayer(activity, listener, new PlayerView(activity));
        events.clear();
        return player;
    }

    @Test
    public void theEndIsReportedAsFinishedOnlyWhilePlaying() {
        VideoPlayer player = newPlayer();

        // The first end arrives while playing and must be reported as "finished".
        player.onPlaybackStateChanged(Player.STATE_ENDED);
        player.setVideoPause(true);
        // After setVideoPause(true) the same state arrives again and must add no "finished".
        player.onPlaybackStateChanged(Player.STATE_ENDED);
        player.releasePlayer();

        // Exactly one "finished", then a single "buffering false" from the calls that follow the
        // first end.
        assertEquals(List.of("finished", "buffering false"), events);
    }
}
