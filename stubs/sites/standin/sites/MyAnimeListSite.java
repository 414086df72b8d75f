// Stand-in for MyAnimeList: its OAuth2 sign-in with PKCE "plain" (myanimelist.net/v1/oauth2/authorize
// and /token), its API v2 (api.myanimelist.net: anime search, the user's list by status with
// paging.next, my_list_status PATCH and DELETE) and its covers (cdn.myanimelist.net). The titles
// are the Catalog's (MyAnimeList id 48000 + catalog id); one user, whose list starts as below and
// changes on writes. Pages hold at most PAGE entries, whatever limit is asked, so six titles page.
package standin.sites;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MyAnimeListSite implements Sites.Site {

    static final int PAGE = 2;
    private static final Map<String, String> MONTHS = Map.of("Winter", "01", "Spring", "04", "Summer", "07", "Fall", "10");
    private static final List<String> STATUSES = Arrays.asList("watching", "completed", "on_hold", "dropped", "plan_to_watch");

    private final OAuthPages signIn = new OAuthPages("6f1d2c9a8b7e4f3a5c0d1e2f3a4b5c6d", null,
            "com.galrotia.animeboya.auth://callback", true);
    /** The user's list: MyAnimeList id -> {status, score, episodes watched}. */
    private final Map<Integer, Object[]> list = new LinkedHashMap<>();

    public MyAnimeListSite() {
        put("starlight-harbor", "watching", 7, 3);
        put("starlight-harbor-dub", "watching", 0, 1);
        put("cloud-sword-chronicle", "watching", 8, 5);
        put("last-train-to-aoba", "completed", 9, 1);
        put("iron-garden", "plan_to_watch", 0, 0);
    }

    private void put(String slug, String status, int score, int watched) {
        list.put(id(Catalog.bySlug(slug)), new Object[]{status, score, watched});
    }

    static int id(Catalog.Anime a) {
        return 48000 + a.id;
    }

    static Catalog.Anime byId(String id) {
        for (Catalog.Anime a : Catalog.ANIME) if (String.valueOf(id(a)).equals(id)) return a;
        return null;
    }

    @Override
    public String[] hosts() {
        return new String[]{"myanimelist.net", "api.myanimelist.net", "cdn.myanimelist.net"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (host.equals("cdn.myanimelist.net") && path.matches("/images/anime/\\d+\\.png")) {
            OAuthPages.cover(ex, byId(path.replaceAll("\\D", "")));
        } else if (host.equals("myanimelist.net") && path.equals("/v1/oauth2/authorize")) {
            signIn.authorize(ex);
        } else if (host.equals("myanimelist.net") && path.equals("/v1/oauth2/token") && method.equals("POST")) {
            // A refresh_token grant gets 400 invalid_grant here, because token() accepts only the
            // authorization_code grant, while MyAnimeList also exchanges the refresh token it
            // issued for a new access token.
            String token = signIn.token(OAuthPages.form(OAuthPages.body(ex)));
            if (token == null) OAuthPages.json(ex, 400, OAuthPages.obj("error", "invalid_grant", "message", "The provided authorization grant is invalid"));
            else OAuthPages.json(ex, 200, OAuthPages.obj("token_type", "Bearer", "expires_in", 2678400, "access_token", token, "refresh_token", "r" + token));
        } else if (host.equals("api.myanimelist.net") && path.startsWith("/v2/")) {
            api(ex, path.substring(3), method);
        } else {
            Sites.send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
        }
    }

    private void api(HttpExchange ex, String path, String method) throws IOException {
        boolean user = signIn.signedIn(ex);
        boolean client = user || "6f1d2c9a8b7e4f3a5c0d1e2f3a4b5c6d".equals(ex.getRequestHeaders().getFirst("X-MAL-CLIENT-ID"));
        Map<String, String> q = OAuthPages.query(ex);
        List<String> fields = Arrays.asList(q.getOrDefault("fields", "").split(","));
        if (!client || (!user && !path.equals("/anime"))) {
            OAuthPages.json(ex, 401, OAuthPages.obj("error", "invalid_token"));
        } else if (path.equals("/anime") && method.equals("GET")) {
            String keyword = q.getOrDefault("q", "");
            if (keyword.trim().length() < 3) {
                OAuthPages.json(ex, 400, OAuthPages.obj("error", "bad_request", "message", "invalid q"));
                return;
            }
            List<JsonObject> found = new ArrayList<>();
            for (Catalog.Anime a : Catalog.search(keyword)) found.add(OAuthPages.obj("node", node(a, fields)));
            page(ex, path, q, found);
        } else if (path.equals("/users/@me/animelist") && method.equals("GET")) {
            String status = q.get("status");
            if (status != null && !STATUSES.contains(status)) {
                OAuthPages.json(ex, 400, OAuthPages.obj("error", "bad_request", "message", "invalid status"));
                return;
            }
            List<JsonObject> entries = new ArrayList<>();
            for (Map.Entry<Integer, Object[]> e : list.entrySet()) {
                if (status != null && !status.equals(e.getValue()[0])) continue;
                JsonObject entry = OAuthPages.obj("node", node(byId(String.valueOf(e.getKey())), fields));
                if (fields.contains("list_status")) entry.add("list_status", listStatus(e.getValue()));
                entries.add(entry);
            }
            page(ex, path, q, entries);
        } else if (path.matches("/anime/\\d+/my_list_status") && (method.equals("PATCH") || method.equals("DELETE"))) {
            Catalog.Anime a = byId(path.split("/")[2]);
            if (a == null || (method.equals("DELETE") && !list.containsKey(id(a)))) {
                OAuthPages.json(ex, 404, OAuthPages.obj("error", "not_found", "message", ""));
            } else if (method.equals("DELETE")) {
                list.remove(id(a));
                OAuthPages.json(ex, 200, new JsonArray());
            } else {
                Map<String, String> form = OAuthPages.form(OAuthPages.body(ex));
                Object[] entry = list.containsKey(id(a)) ? list.get(id(a)) : new Object[]{"plan_to_watch", 0, 0};
                try {
                    String status = form.getOrDefault("status", (String) entry[0]);
                    int score = Integer.parseInt(form.getOrDefault("score", String.valueOf(entry[1])));
                    int watched = Integer.parseInt(form.getOrDefault("num_watched_episodes", String.valueOf(entry[2])));
                    if (!STATUSES.contains(status) || score < 0 || score > 10 || watched < 0) throw new NumberFormatException();
                    entry = new Object[]{status, score, watched};
                } catch (NumberFormatException e) {
                    OAuthPages.json(ex, 400, OAuthPages.obj("error", "bad_request", "message", "invalid parameters"));
                    return;
                }
                list.put(id(a), entry);
                OAuthPages.json(ex, 200, listStatus(entry));
            }
        } else {
            OAuthPages.json(ex, 404, OAuthPages.obj("error", "not_found", "message", ""));
        }
    }

    /**
     * Here updated_at is one fixed timestamp and is_rewatching is always false, whereas
     * MyAnimeList reports when the entry was last changed and whether it is being rewatched.
     */
    private static JsonObject listStatus(Object[] entry) {
        return OAuthPages.obj("status", entry[0], "score", entry[1], "num_episodes_watched", entry[2],
                "is_rewatching", false, "updated_at", "2021-11-20T10:00:00+00:00");
    }

    /** A node: id, title and main_picture always, the other fields when asked for. */
    private static JsonObject node(Catalog.Anime a, List<String> fields) {
        String cover = "https://cdn.myanimelist.net/images/anime/" + id(a) + ".png";
        JsonObject node = OAuthPages.obj("id", id(a), "title", a.name, "main_picture", OAuthPages.obj("medium", cover, "large", cover));
        // Only currently_airing or finished_airing come out of this stub; MyAnimeList also reports
        // not_yet_aired for titles that have not started.
        if (fields.contains("status")) node.addProperty("status", a.status.equals("Ongoing") ? "currently_airing" : "finished_airing");
        if (fields.contains("media_type")) node.addProperty("media_type", a.type.equals("TV Series") ? "tv" : a.type.toLowerCase());
        if (fields.contains("start_date")) node.addProperty("start_date", a.year + "-" + MONTHS.get(a.season.split(" ")[0]) + "-01");
        if (fields.contains("num_episodes")) node.addProperty("num_episodes", a.episodes);
        return node;
    }

    /** {"data":[...],"paging":{"next":...}}: the page at offset, with next only while more remain. */
    private static void page(HttpExchange ex, String path, Map<String, String> q, List<JsonObject> all) throws IOException {
        int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0")));
        int limit = Math.min(PAGE, Math.max(1, Integer.parseInt(q.getOrDefault("limit", "10"))));
        JsonArray data = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) data.add(all.get(i));
        JsonObject paging = new JsonObject();
        if (offset + limit < all.size()) {
            String rest = ex.getRequestURI().getRawQuery().replaceAll("(^|&)offset=\\d*", "");
            paging.addProperty("next", "https://api.myanimelist.net/v2" + path + "?" + (rest.startsWith("&") ? rest.substring(1) : rest) + "&offset=" + (offset + limit));
        }
        OAuthPages.json(ex, 200, OAuthPages.obj("data", data, "paging", paging));
    }
}
