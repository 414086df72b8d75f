/*
 * Drives the three list services the way the app's own clients do, so library tests can sign in
 * and then read back what a sync wrote. signIn stores the token response in SessionManager under
 * its key, and the entry helpers then call the services through clients built from the same
 * context. Each entry helper searches the user's lists in a fixed order and returns the first
 * exact title match. waitFor and tapInDialog let UI tests advance the Robolectric main looper
 * while background work finishes.
 */
package com.galrotia.animeboya.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotia.animeboya.library.anilist.AniListApiClient;
import com.galrotia.animeboya.library.anilist.AniListAuthObject;
import com.galrotia.animeboya.library.anilist.AniListQuery;
import com.galrotia.animeboya.library.mal.MalApi;
import com.galrotia.animeboya.library.mal.MalApiClient;
import com.galrotia.animeboya.library.mal.MalAuthObject;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.library.simkl.SimklApiClient;
import com.galrotia.animeboya.library.simkl.SimklAuthObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;
import standin.device.Browser;

/**
 * Test support for the library-sync tests: a sign-in to a stand-in service without the screens
 * (its authorize page through the browser stand-in, then its token endpoint through the app's
 * clients), the user's entry for a title as the service lists it, and waiting on the main looper.
 */
public final class StandInLibraries {

    /**
     * Redirect URI sent with every token exchange; for MyAnimeList it goes as its own argument
     * rather than in the JSON fields.
     */
    private static final String REDIRECT = "com.galrotia.animeboya.auth://callback";

    private StandInLibraries() {
    }

    /** Signs in to the service of the session key and stores the session as the app does. */
    public static void signIn(Context context, String sessionKey) throws Exception {
        // The key's prefix selects the service: a key starting with mal picks MyAnimeList, one
        // starting with anilist picks AniList, and any other key, e.g. simkl_session, falls
        // through to SIMKL.
        String url = sessionKey.startsWith("mal") ? MalAuthObject.getAuthUrl()
                : sessionKey.startsWith("anilist") ? AniListAuthObject.getAuthUrl() : SimklAuthObject.getAuthUrl();
        // Browser.open returns the intent the authorize page redirected to; its code query
        // parameter is the authorization code exchanged below.
        Intent redirect = Browser.open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        String code = redirect.getData().getQueryParameter("code");
        // These JSON fields are used only for AniList and SIMKL, which also get the client id and
        // secret. The MyAnimeList call takes its parameters one by one and adds the code verifier
        // instead of a secret.
        JsonObject fields = new JsonObject();
        fields.addProperty("code", code);
        fields.addProperty("redirect_uri", REDIRECT);
        fields.addProperty("grant_type", "authorization_code");
        Response<okhttp3.ResponseBody> answer;
        if (sessionKey.startsWith("mal")) {
            answer = new MalApiClient(context).getApi().getAccessToken("https://myanimelist.net/v1/oauth2/token",
                    MalAuthObject.getClientId(), "authorization_code", code, REDIRECT, MalAuthObject.getCodeVerifier()).execute();
        } else if (sessionKey.startsWith("anilist")) {
            fields.addProperty("client_id", AniListAuthObject.getClientId());
            fields.addProperty("client_secret", AniListAuthObject.getSecret());
            answer = new AniListApiClient(context).getApi().getAccessToken("https://anilist.co/api/v2/oauth/token", fields).execute();
        } else {
            fields.addProperty("client_id", SimklAuthObject.getClientId());
            fields.addProperty("client_secret", SimklAuthObject.getSecret());
            answer = new SimklApiClient(context).getApi().getAccessToken("https://api.simkl.com/oauth/token", fields).execute();
        }
        // execute() runs synchronously, so the raw token response is stored as the session before
        // signIn returns. A non-success response has no body in Retrofit, so signIn then fails
        // with an exception instead of storing anything.
        SessionManager.getInstance(context).save(sessionKey, answer.body().string());
    }

    /** The MyAnimeList list_status of the title (with its list as "status"), or null when it is not listed. */
    public static JsonObject malEntry(Context context, String title) throws Exception {
        MalApi api = new MalApiClient(context).getApi();
        // Lists are tried in this fixed order and the first hit is returned, so a title listed
        // twice reports the earlier list; null means no list had it.
        for (String status : new String[]{"watching", "completed", "on_hold", "dropped", "plan_to_watch"}) {
            String page = api.getUserAnimeList(status).execute().body().string();
            // Follows paging.next until a page has none; the title match is exact and
            // case-sensitive.
            while (page != null) {
                JsonObject json = JsonParser.parseString(page).getAsJsonObject();
                for (JsonElement e : json.getAsJsonArray("data"))
                    if (e.getAsJsonObject().getAsJsonObject("node").get("title").getAsString().equals(title))
                        return e.getAsJsonObject().getAsJsonObject("list_status");
                JsonObject paging = json.getAsJsonObject("paging");
                page = paging.has("next") ? api.nextPage(paging.get("next").getAsString()).execute().body().string() : null;
            }
        }
        return null;
    }

    /** The AniList list entry (status, progress, score) of the title, or null when it is not listed. */
    public static JsonObject aniListEntry(Context context, String title) throws Exception {
        AniListApiClient client = new AniListApiClient(context);
        // AniList lists are read per user, so the viewer's id is fetched first with the
        // current-user query over the raw OkHttp client.
        String viewer = client.getOkHttpClient().newCall(client.getOkHttpRequest(AniListQuery.getCurrentUserQuery())).execute().body().string();
        int userId = JsonParser.parseString(viewer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("Viewer").get("id").getAsInt();
        for (String status : new String[]{"CURRENT", "COMPLETED", "PAUSED", "DROPPED", "PLANNING"}) {
            // Pages of 20 are read from page 1 on; this loop ends only through the hasNextPage
            // break or a return.
            for (int page = 1; ; page++) {
                String vars = "{\"userId\":" + userId + ",\"type\":\"ANIME\",\"status\":\"" + status + "\",\"page\":" + page + ",\"perPage\":20}";
                String body = client.getOkHttpClient().newCall(client.getOkHttpRequest(AniListQuery.getUserMediaListQuery(vars))).execute().body().string();
                JsonObject json = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("Page");
                for (JsonElement e : json.getAsJsonArray("mediaList")) {
                    JsonObject entry = e.getAsJsonObject();
                    // Matches on the romaji title only; the entry's own status field is
                    // overwritten with the list name queried, e.g. CURRENT.
                    if (entry.getAsJsonObject("media").getAsJsonObject("title").get("romaji").getAsString().equals(title)) {
                        entry.addProperty("status", status);
                        return entry;
                    }
                }
                if (!json.getAsJsonObject("pageInfo").get("hasNextPage").getAsBoolean()) break;
            }
        }
        return null;
    }

    /** The SIMKL list item of the title (with its list as "status"), or null when it is not listed. */
    public static JsonObject simklEntry(Context context, String title) throws Exception {
        for (String status : new String[]{"watching", "completed", "hold", "dropped", "plantowatch"}) {
            // Each list is read in one call with the arguments 1 and 10, and no further pages are
            // requested.
            String body = new SimklApiClient(context).getApi().getList(status, 1, 10).execute().body().string();
            for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("anime")) {
                if (e.getAsJsonObject().getAsJsonObject("show").get("title").getAsString().equals(title)) {
                    e.getAsJsonObject().addProperty("status", status);
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Runs the main looper while background threads work, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 20 s. Each round advances the main looper by 20 ms to run due
        // tasks, then sleeps 50 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        // A final idle runs anything posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps what shows the text in the dialog shown last (an alert button, a bottom sheet row). */
    public static void tapInDialog(String text) throws InterruptedException {
        // Waits until the latest dialog exists and shows the text, since dialogs and their views
        // may appear only after background work posts them.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Depth-first search returning the first shown TextView whose text equals the given text
     * exactly. Buttons extend TextView, so alert buttons are found too.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
