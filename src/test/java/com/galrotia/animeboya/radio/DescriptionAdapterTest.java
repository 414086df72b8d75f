/*
 * Checks the notification PlayerNotificationManager builds with DescriptionAdapter for a station:
 * its title, text and a content intent that opens RadioActivity. A minimal SimpleBasePlayer
 * reports it is ready and playing one item. That is enough for the manager to post notification 7
 * once the main looper runs.
 */
package com.galrotia.animeboya.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.galrotia.animeboya.activities.RadioActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DescriptionAdapterTest {

    @Test
    public void thePlayerNotificationTellsTheStationAndOpensTheRadioScreen() {
        Application app = RuntimeEnvironment.getApplication();
        RadioStation station = new RadioStation();
        station.setName("Harbor FM");
        // 7 is the notification id read back below and AB Radio the channel id; a channel name
        // resource is given so the builder can create that channel.
        PlayerNotificationManager manager = new PlayerNotificationManager.Builder(app, 7, "AB Radio")
                .setChannelNameResourceId(android.R.string.untitled)
                .setMediaDescriptionAdapter(new DescriptionAdapter(app, station)).build();
        manager.setPlayer(new Playing());
        // The manager posts its notification through the main looper, so the looper must be idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Now playing", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Streaming Harbor FM", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RadioActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A player that is playing one stream. */
    private static class Playing extends SimpleBasePlayer {
        Playing() {
            super(Looper.getMainLooper());
        }

        @Override
        protected State getState() {
            // All commands are available and one playlist item sits in STATE_READY with
            // playWhenReady true, so the player counts as playing.
            return new State.Builder()
                    .setAvailableCommands(new Commands.Builder().addAllCommands().build())
                    .setPlaylist(Collections.singletonList(new MediaItemData.Builder("station").build()))
                    .setPlaybackState(Player.STATE_READY)
                    .setPlayWhenReady(true, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST).build();
        }

        @Override
        protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
            return Futures.immediateVoidFuture();
        }
    }
}
