// Stand-in for SIMKL: its OAuth code grant (simkl.com/oauth/authorize, api.simkl.com/oauth/token),
// its API (api.simkl.com: search/anime with its X-Pagination headers, sync/all-items by status,
// sync/add-to-list, sync/ratings, sync/history, sync/history/remove; each asks for the app's
// simkl-api-key, the user calls for a bearer token) and its posters (simkl.in). The titles are the
// Catalog's (SIMKL id 1300000 + catalog id, also found by their MyAnimeList stand-in id); one user,
// whose list starts as below and changes on writes. "notinteresting" is the old name of "dropped".
// Search pages hold at most PAGE entries, whatever limit is asked, so six titles page.
package standin.sites;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Answers each request under one lock, so the one in-memory list changes by one request at a time.
 * Posters and the sign-in page are chosen by host first, then the token exchange. Every other
 * api.simkl.com call must carry the client id as simkl-api-key or client_id, and all but search
 * also need a signed-in bearer token. Reads build each list item from the Catalog entry with that
 * SIMKL id. The sync writes match each show by its ids and report unmatched or invalid shows under
 * not_found; a show not yet listed starts as a watching entry with no rating before the write
 * applies.
 */
public final class SimklSite implements Sites.Site {

    static final int PAGE = 2;
    private static final String CLIENT_ID = "3b8e61f0c2d94a7e95b1f4c6d0a2e8b7c9d1f3a5b7e9c1d3f5a7b9c1e3d5f7a9";
    private static final List<String> STATUSES = Arrays.asList("watching", "plantowatch", "hold", "completed", "dropped");

    private final OAuthPages signIn = new OAuthPages(CLIENT_ID, "d4f6a8c0e2b4d6f8a0c2e4b6d8f0a2c4e6b8d0f2a4c6e8b0d2f4a6c8e0b2d4f6",
            "com.galrotia.animeboya.auth://callback", false);
    /** The user's list: SIMKL id -> {status, rating or null, watched episode numbers}. */
    private final Map<Integer, Object[]> list = new LinkedHashMap<>();

    public SimklSite() {
        put("starlight-harbor", "watching", null, 3);
        put("iron-garden", "completed", 8, 24);
        put("last-train-to-aoba", "plantowatch", null, 0);
    }

    private void put(String slug, String status, Integer rating, int watched) {
        TreeSet<Integer> episodes = new TreeSet<>();
        for (int i = 1; i <= watched; i++) episodes.add(i);
        list.put(id(Catalog.bySlug(slug)), new Object[]{status, rating, episodes});
    }

    static int id(Catalog.Anime a) {
        return 1300000 + a.id;
    }

    /** The show an "ids" object names by its simkl or mal id, or null. */
    private static Catalog.Anime find(JsonObject ids) {
        for (Catalog.Anime a : Catalog.ANIME) {
            if (ids == null) break;
            if ((ids.has("simkl") && ids.get("simkl").getAsString().equals(String.valueOf(id(a))))
                    || (ids.has("mal") && ids.get("mal").getAsString().equals(String.valueOf(MyAnimeListSite.id(a))))) return a;
        }
        return null;
    }

    @Override
    public String[] hosts() {
        return new String[]{"simkl.com", "api.simkl.com", "simkl.in"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> q = OAuthPages.query(ex);
        if (host.equals("simkl.in") && path.matches("/posters/sa/\\d+_m\\.jpg")) {
            Catalog.Anime found = null;
            for (Catalog.Anime a : Catalog.ANIME) if (path.equals("/posters/sa/" + id(a) + "_m.jpg")) found = a;
            OAuthPages.cover(ex, found);
        } else if (host.equals("simkl.com") && path.equals("/oauth/authorize")) {
            signIn.authorize(ex);
        } else if (!host.equals("api.simkl.com")) {
            Sites.send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
        } else if (path.equals("/oauth/token") && post) {
            String token = signIn.token(OAuthPages.strings(OAuthPages.jsonBody(ex)));
            if (token == null) OAuthPages.json(ex, 400, OAuthPages.obj("error", "invalid_grant"));
            else OAuthPages.json(ex, 200, OAuthPages.obj("access_token", token, "token_type", "bearer", "scope", "public"));
        } else if (!CLIENT_ID.equals(ex.getRequestHeaders().getFirst("simkl-api-key")) && !CLIENT_ID.equals(q.get("client_id"))) {
            OAuthPages.json(ex, 401, OAuthPages.obj("error", "client_id_failed"));
        } else if (path.equals("/search/anime")) {
            search(ex, q);
        } else if (!signIn.signedIn(ex)) {
            OAuthPages.json(ex, 401, OAuthPages.obj("error", "user_token_failed"));
        } else if (path.startsWith("/sync/all-items/anime/")) {
            String status = path.substring(22).replace("notinteresting", "dropped");
            if (!STATUSES.contains(status)) {
                OAuthPages.json(ex, 404, OAuthPages.obj("error", "not_found"));
                return;
            }
            JsonArray anime = new JsonArray();
            for (Map.Entry<Integer, Object[]> e : list.entrySet()) if (e.getValue()[0].equals(status)) anime.add(item(e.getKey(), e.getValue()));
            OAuthPages.json(ex, 200, OAuthPages.obj("anime", anime));
        } else if (post && path.matches("/sync/(add-to-list|ratings|history|history/remove)")) {
            sync(ex, path.substring(6), OAuthPages.jsonBody(ex));
        } else {
            OAuthPages.json(ex, 404, OAuthPages.obj("error", "not_found"));
        }
    }

    private static JsonObject item(int simklId, Object[] entry) {
        Catalog.Anime a = null;
        for (Catalog.Anime c : Catalog.ANIME) if (id(c) == simklId) a = c;
        // In this stub the last-watched time is one fixed value and the not-aired count is always
        // 0, whatever the list holds, unlike SIMKL, which reports these per show.
        return OAuthPages.obj("last_watched_at", "2021-11-20T10:00:00Z", "user_rating", entry[1], "status", entry[0],
                "watched_episodes_count", ((TreeSet<?>) entry[2]).size(), "total_episodes_count", a.episodes, "not_aired_episodes_count", 0,
                "show", OAuthPages.obj("title", a.name, "poster", "sa/" + simklId, "year", a.year,
                        "ids", OAuthPages.obj("simkl", simklId, "slug", a.slug, "mal", String.valueOf(MyAnimeListSite.id(a)))),
                "anime_type", a.type.equals("TV Series") ? "tv" : a.type.toLowerCase());
    }

    private static void search(HttpExchange ex, Map<String, String> q) throws IOException {
        List<Catalog.Anime> found = q.getOrDefault("q", "").trim().isEmpty() ? new ArrayList<>() : Catalog.search(q.get("q"));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int limit = Math.min(PAGE, Math.max(1, Integer.parseInt(q.getOrDefault("limit", "10"))));
        JsonArray results = new JsonArray();
        for (Catalog.Anime a : Catalog.page(found, page, limit))
            results.add(OAuthPages.obj("title", a.name, "year", a.year, "type", "anime", "anime_type", a.type.equals("TV Series") ? "tv" : a.type.toLowerCase(),
                    "poster", "sa/" + id(a), "ids", OAuthPages.obj("simkl_id", id(a), "slug", a.slug)));
        ex.getResponseHeaders().set("X-Pagination-Page", String.valueOf(page));
        ex.getResponseHeaders().set("X-Pagination-Limit", String.valueOf(limit));
        ex.getResponseHeaders().set("X-Pagination-Page-Count", String.valueOf((found.size() + limit - 1) / limit));
        ex.getResponseHeaders().set("X-Pagination-Item-Count", String.valueOf(found.size()));
        OAuthPages.json(ex, 200, results);
    }

    /** One of the four sync writes, for each show of "shows" (or "anime") in the body. */
    private void sync(HttpExchange ex, String kind, JsonObject body) throws IOException {
        JsonArray added = new JsonArray();
        JsonArray notFound = new JsonArray();
        int episodes = 0;
        List<JsonElement> shows = new ArrayList<>();
        for (String key : new String[]{"shows", "anime"})
            if (body != null && body.has(key) && body.get(key).isJsonArray()) body.getAsJsonArray(key).forEach(shows::add);
        for (JsonElement element : shows) {
            JsonObject show = element.getAsJsonObject();
            Catalog.Anime a = find(show.has("ids") && show.get("ids").isJsonObject() ? show.getAsJsonObject("ids") : null);
            String to = show.has("to") ? show.get("to").getAsString().replace("notinteresting", "dropped") : null;
            int rating = show.has("rating") ? show.get("rating").getAsInt() : 0;
            boolean ok = a != null && (kind.equals("add-to-list") ? STATUSES.contains(to)
                    : kind.equals("ratings") ? rating >= 1 && rating <= 10
                    : kind.equals("history") ? show.has("episodes") : list.containsKey(id(a)));
            if (!ok) {
                notFound.add(show);
                continue;
            }
            Object[] entry = list.containsKey(id(a)) ? list.get(id(a)) : new Object[]{"watching", null, new TreeSet<Integer>()};
            if (kind.equals("history/remove")) {
                list.remove(id(a));
            } else {
                if (to != null && kind.equals("add-to-list")) entry[0] = to;
                if (kind.equals("ratings")) entry[1] = rating;
                if (kind.equals("history")) for (JsonElement e : show.getAsJsonArray("episodes")) {
                    if (((TreeSet<Integer>) entry[2]).add(e.getAsJsonObject().get("number").getAsInt())) episodes++;
                }
                list.put(id(a), entry);
            }
            added.add(kind.equals("add-to-list") ? OAuthPages.obj("to", entry[0], "ids", OAuthPages.obj("simkl", id(a))) : show);
        }
        JsonObject missing = OAuthPages.obj("movies", new JsonArray(), "shows", notFound);
        if (kind.equals("add-to-list"))
            OAuthPages.json(ex, 201, OAuthPages.obj("added", OAuthPages.obj("movies", new JsonArray(), "shows", added), "not_found", missing));
        else
            OAuthPages.json(ex, 201, OAuthPages.obj(kind.equals("history/remove") ? "deleted" : "added",
                    OAuthPages.obj("movies", 0, "shows", added.size(), "episodes", episodes), "not_found", missing));
    }
}
