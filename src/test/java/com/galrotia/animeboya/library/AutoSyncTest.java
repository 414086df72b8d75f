/*
 * Checks that one AutoSync run pushes a watched-episode count to all three list services. The test
 * signs in to each service and links one SyncData to an id on each. It then calls the three sync
 * methods on an AutoSync built with 6. Finally it reads each service's list back through
 * StandInLibraries and expects the title in its watching list at episode 6.
 */
package com.galrotia.animeboya.library;

import static com.galrotia.animeboya.library.StandInLibraries.aniListEntry;
import static com.galrotia.animeboya.library.StandInLibraries.malEntry;
import static com.galrotia.animeboya.library.StandInLibraries.signIn;
import static com.galrotia.animeboya.library.StandInLibraries.simklEntry;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galrotia.animeboya.models.anime.SyncData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class AutoSyncTest {

    private static final String TITLE = "Starlight Harbor (Dub)";

    /**
     * Runs once before any test in the class; the sign-ins, syncs and list reads below all make
     * network calls.
     */
    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Test
    public void aWatchedEpisodeBecomesTheProgressOnEachLinkedService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each session key's prefix picks the service signIn talks to, so all three logins are
        // stored before the syncs run.
        for (String session : new String[]{"anilist_session", "mal_session", "simkl_session"}) signIn(app, session);
        SyncData linked = new SyncData();
        linked.setMalId(48002);
        linked.setMediaId(130002);
        linked.setSimklId(1300002);

        AutoSync sync = new AutoSync(linked, app, 6);
        sync.syncMal();
        sync.syncAniList();
        // Only the SIMKL sync takes the title and a second text; each entry below is then looked
        // up by that same title.
        sync.syncSimkl(TITLE, "Released: 2021");

        // The entry helpers add the list name as status, so status here names the list the title
        // landed in.
        assertEquals("watching", malEntry(app, TITLE).get("status").getAsString());
        assertEquals(6, malEntry(app, TITLE).get("num_episodes_watched").getAsInt());
        assertEquals("CURRENT", aniListEntry(app, TITLE).get("status").getAsString());
        assertEquals(6, aniListEntry(app, TITLE).get("progress").getAsInt());
        assertEquals("watching", simklEntry(app, TITLE).get("status").getAsString());
        assertEquals(6, simklEntry(app, TITLE).get("watched_episodes_count").getAsInt());
    }
}
