package com.galrotia.animeboya.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // VideoPlayer needs only an Activity
public class VideoPlayerTest {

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

    private VideoPlayer newPlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer player = new VideoPlayer(activity, listener, new PlayerView(activity));
        events.clear();
        return player;
    }

    @Test
    public void theEndIsReportedAsFinishedOnlyWhilePlaying() {
        VideoPlayer player = newPlayer();

        player.onPlaybackStateChanged(Player.STATE_ENDED);
        player.setVideoPause(true);
        player.onPlaybackStateChanged(Player.STATE_ENDED);
        player.releasePlayer();

        assertEquals(List.of("finished", "buffering false"), events);
    }

    @Test
    public void aStreamThatCannotBeLoadedIsReportedAsAnError() throws InterruptedException {
        VideoPlayer player = newPlayer();

        player.setMedia("file:///made-up/no-such-episode.mp4", "https://example.invalid/");
        for (int i = 0; i < 500 && !events.contains("error"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        player.releasePlayer();

        assertTrue(events.toString(), events.contains("error"));
    }
}
