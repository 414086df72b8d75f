/*
 * Runs AudioPlayerService under Robolectric with station intents and checks three paths. A second
 * station start replaces the player with a new one that plays and decodes the second stream while
 * the first player goes idle. The Stop action of the foreground notification makes the service
 * stop itself. A sticky restart with a null intent stops at once. Decoders are installed and the
 * request log cleared before each test, so the request assertion sees only that test's fetches.
 */
package com.galrotia.animeboya.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import standin.device.Decoders;
import standin.sites.RadioSite;
import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class AudioPlayerServiceTest {

    /**
     * The stream fetches go to the sites started here, whose radio site records each requested
     * path in RadioSite.REQUESTS.
     */
    @BeforeClass
    public static void startSites() throws Exception {
        Sites.start();
    }

    @Before
    public void device() {
        Decoders.install();
        RadioSite.REQUESTS.clear();
    }

    /**
     * Builds the start intent the service reads: a JSON string under the data extra with the
     * station name and stream address. The name is not escaped, so it must hold no quotes.
     */
    private static Intent station(String name, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class)
                .putExtra("data", "{\"name\":\"" + name + "\",\"url\":\"https://radio.example/streams/" + url + "\"}");
    }

    @Test
    public void anotherStationReleasesThePlayingStreamAndPlaysItsOwn() throws Exception {
        // create then startCommand with start id 1 plays the first station; its player is kept to
        // check it is dropped later.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class,
                station("Lo-fi Sakura", "lofi-sakura.aac")).create().startCommand(0, 1);
        SimpleExoPlayer first = controller.get().getplayerInstance();

        // Delivers the next station to the same service instance with start id 2, as happens when
        // a running service is started again.
        controller.withIntent(station("Anime Beats", "anime-beats.mp3")).startCommand(0, 2);
        SimpleExoPlayer second = controller.get().getplayerInstance();
        // Playback is asynchronous, so this loop idles the main looper in 50 ms steps for up to 20
        // s. It stops once the new player is playing and has an audio format; the asserts below
        // fail if the deadline passes first.
        long end = System.currentTimeMillis() + 20_000;
        while (!(second.isPlaying() && second.getAudioFormat() != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        assertTrue(second.isPlaying());
        assertEquals(MimeTypes.AUDIO_MPEG, second.getAudioFormat().sampleMimeType); // its audio track is decoded
        assertNotSame(first, second);
        // The old player must be back in STATE_IDLE, not playing alongside the new one.
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertTrue(RadioSite.REQUESTS.contains("/streams/anime-beats.mp3"));
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The foreground notification title follows the newest station.
        assertEquals("Playing Anime Beats", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        controller.destroy();
    }

    @Test
    public void theNotificationsStopActionEndsTheService() throws Exception {
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class,
                station("Lo-fi Sakura", "lofi-sakura.aac")).create().startCommand(0, 1);
        // The first action of the foreground notification must be Stop, with an icon resource that
        // resolves.
        Notification.Action stop = shadowOf(controller.get()).getLastForegroundNotification().actions[0];
        assertEquals("Stop", stop.title.toString());
        assertNotNull(RuntimeEnvironment.getApplication().getDrawable(stop.getIcon().getResId()));

        // Robolectric only records the service start the PendingIntent makes, so the recorded
        // intent is delivered by hand with start id 2.
        stop.actionIntent.send();
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aStickyRestartWithoutAnIntentStopsTheService() {
        ServiceController<AudioPlayerService> controller =
                Robolectric.buildService(AudioPlayerService.class).create();

        // Calls onStartCommand directly with a null intent and the retry flag, as a sticky restart
        // does; the service returns START_STICKY but still stops itself.
        int result = controller.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);

        assertEquals(Service.START_STICKY, result);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
