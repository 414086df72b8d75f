/*
 * Robolectric tests of AnimeSyncActivity against the sites that Sites.start launches once per
 * class. Before each test a favourite, completed anime is set as the static active anime, which
 * the activity reads when it is built. The first test signs in to three services, links the anime
 * by picking the one search result in SelectAnimeActivity and handing that activity's result back
 * by hand, syncs progress 13 and score 6, then checks and deletes the entry on each service. The
 * other two tests check the toast shown when a saved token is refused and when the watch status is
 * null. Results arrive asynchronously, so each check polls with waitFor.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.library.StandInLibraries.aniListEntry;
import static com.galrotia.animeboya.library.StandInLibraries.malEntry;
import static com.galrotia.animeboya.library.StandInLibraries.signIn;
import static com.galrotia.animeboya.library.StandInLibraries.simklEntry;
import static com.galrotia.animeboya.library.StandInLibraries.tapInDialog;
import static com.galrotia.animeboya.library.StandInLibraries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.SyncData;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.sites.Sites;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class AnimeSyncActivityTest {

    /**
     * Both the active anime and every service entry lookup use this name, so synced() and the
     * assertions find the entries by it.
     */
    private static final String TITLE = "Paper Moon Detective";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void sites() throws Exception {
        // The sites start once, before any activity is built, so the activity's requests have a
        // server to reach.
        Sites.start();
    }

    @Before
    public void activeFavourite() {
        // The permission is granted on the application shadow, so permission checks in the
        // activities under test see it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Anime anime = new Anime();
        anime.setName(TITLE);
        anime.setReleased("Released: 2021");
        anime.setAiringStatus("Status: Completed");
        anime.setLocalStatus(AnimeWatchStatus.COMPLETED);
        anime.toggleFavourite();
        // Each test either uses this anime as it is or gives it SyncData and sets it again before
        // building the activity.
        BaseActivity.setActiveAnime(anime);
    }

    @Test
    public void aLinkedAnimeSyncsToEachServiceAndIsDeletedThere() throws Exception {
        // A session is saved for each of the three services, so syncing to all three checkboxes
        // has credentials.
        for (String session : new String[]{"anilist_session", "mal_session", "simkl_session"}) signIn(app, session);
        AnimeSyncActivity sync = Robolectric.buildActivity(AnimeSyncActivity.class).setup().get();

        sync.findViewById(R.id.select_anime_button).performClick();
        // The select button starts SelectAnimeActivity for a result, but Robolectric does not run
        // it, so the test builds it from the captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(sync).getNextStartedActivityForResult();
        ActivityController<SelectAnimeActivity> select = Robolectric.buildActivity(SelectAnimeActivity.class, pick.intent).setup();
        RecyclerView results = select.get().findViewById(R.id.recycler);
        // The wait needs exactly one result and its bound view holder, otherwise the click below
        // would reach a null holder.
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        tapInDialog("OK");
        // The select activity's result code and intent are delivered to the sync activity as if it
        // had returned, which links the anime.
        shadowOf(sync).receiveResult(pick.intent, shadowOf(select.get()).getResultCode(), shadowOf(select.get()).getResultIntent());

        ((EditText) sync.findViewById(R.id.watch_progress)).setText("13");
        sync.findViewById(R.id.anime_score_button).performClick();
        // The score button opens a dialog in which "6" is picked, the score later read back from
        // each service.
        tapInDialog("6");
        for (int box : new int[]{R.id.mal_checkbox, R.id.anilist_checkbox, R.id.simkl_checkbox})
            ((CheckBox) sync.findViewById(box)).setChecked(true);
        sync.findViewById(R.id.sync).performClick();
        // Syncing is done when the progress layout is hidden and synced() finds all three entries.
        waitFor(() -> sync.findViewById(R.id.progress_layout).getVisibility() == View.GONE && synced());

        // Each service names the same fields differently: for MAL, status "completed", score 6 and
        // 13 episodes watched join to "completed 6 13"; AniList reports its status in upper case.
        assertEquals("completed 6 13", entry(malEntry(app, TITLE), "status", "score", "num_episodes_watched"));
        assertEquals("COMPLETED 6 13", entry(aniListEntry(app, TITLE), "status", "score", "progress"));
        assertEquals("completed 6 13", entry(simklEntry(app, TITLE), "status", "user_rating", "watched_episodes_count"));

        sync.findViewById(R.id.delete_anime_button).performClick();
        tapInDialog("OK");
        // The delete is finished when progress is hidden and the delete button is disabled; only
        // then must every entry be gone.
        waitFor(() -> sync.findViewById(R.id.progress_layout).getVisibility() == View.GONE && !sync.findViewById(R.id.delete_anime_button).isEnabled());
        assertNull(malEntry(app, TITLE));
        assertNull(aniListEntry(app, TITLE));
        assertNull(simklEntry(app, TITLE));
    }

    @Test
    public void aTokenTheServiceRefusesEndsInTheSyncError() throws Exception {
        // The MAL session holds a token the MAL site refuses, and the anime is linked by its MAL
        // id only, so the sync reaches MAL and fails there.
        SessionManager.getInstance(app).save("mal_session", "{\"access_token\":\"expired\"}");
        Anime anime = BaseActivity.getActiveAnime();
        SyncData linked = new SyncData();
        linked.setMalId(48004);
        anime.setSyncData(linked);
        BaseActivity.setActiveAnime(anime);
        AnimeSyncActivity sync = Robolectric.buildActivity(AnimeSyncActivity.class).setup().get();

        sync.findViewById(R.id.sync).performClick();
        waitFor(() -> "Something went wrong while syncing".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress layout must be hidden again, not left showing.
        waitFor(() -> sync.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    @Test
    public void anAnimeWithoutAWatchStatusIsNotSynced() throws Exception {
        Anime anime = BaseActivity.getActiveAnime();
        SyncData linked = new SyncData();
        linked.setMalId(48004);
        anime.setSyncData(linked);
        // The status is cleared on the field itself; the activity must then refuse to sync with
        // this toast.
        anime.localStatus = null;
        BaseActivity.setActiveAnime(anime);
        AnimeSyncActivity sync = Robolectric.buildActivity(AnimeSyncActivity.class).setup().get();

        sync.findViewById(R.id.sync).performClick();
        waitFor(() -> "Watching status must not be NONE".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Lookup exceptions are rethrown as AssertionError, so a failing lookup fails the test rather
     * than reading as "not yet synced".
     */
    private boolean synced() {
        try {
            JsonObject simkl = simklEntry(app, TITLE);
            // Only the Simkl entry must already show 13 episodes; the AniList and MAL entries only
            // need to exist, since their values are asserted afterwards.
            return simkl != null && simkl.get("watched_episodes_count").getAsInt() == 13 && aniListEntry(app, TITLE) != null && malEntry(app, TITLE) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Joins the string value of each key in the given order with single spaces, e.g. status, score
     * and progress of the AniList entry give "COMPLETED 6 13"; a missing key makes Gson's get
     * return null and the call throw.
     */
    private static String entry(JsonObject entry, String... keys) {
        StringBuilder s = new StringBuilder();
        // The separator is added only once something is in the builder, so the result has no
        // leading space.
        for (String key : keys) s.append(s.length() > 0 ? " " : "").append(entry.get(key).getAsString());
        return s.toString();
    }
}
