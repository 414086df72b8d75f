// Stand-in for AniList: its OAuth code grant (anilist.co/api/v2/oauth/authorize and /token), its
// GraphQL endpoint (graphql.anilist.co: Viewer, media search, a user's media list, SaveMediaListEntry,
// DeleteMediaListEntry, told apart by the query text, with the declared variable types checked)
// and its covers (s4.anilist.co). The titles are the Catalog's (AniList id 130000 + catalog id,
// idMal the MyAnimeList stand-in's, null for the Chinese one); one user, whose list starts as below
// and changes on writes. Pages hold at most PAGE entries, whatever perPage is asked, so six titles page.
package standin.sites;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by host and path: covers and the OAuth pages go to OAuthPages, and GraphQL
 * posts go to graphql, which checks the declared variables, then the bearer token, then picks one
 * answer by looking for substrings in the query. The list map and nextEntryId are the state that
 * requests share, and handle is synchronized so that calls through it never interleave their reads
 * and writes of that list. Each new site object starts again from the entries its constructor
 * saves. Saving the same media again keeps its entry id, and new entries count up from 9000001.
 */
public final class AniListSite implements Sites.Site {

    static final int PAGE = 2;
    static final int USER_ID = 5551234;
    private static final List<String> STATUSES = Arrays.asList("CURRENT", "PLANNING", "COMPLETED", "DROPPED", "PAUSED", "REPEATING");

    private final OAuthPages signIn = new OAuthPages("6342", "q8Wm2ZtR5xKc7VbN1yHs4LpD9fGj3AeU6oIr0TnB",
            "com.galrotia.animeboya.auth://callback", false);
    /** The user's list: entry id -> {media id, status, progress, score}. */
    private final Map<Integer, Object[]> list = new LinkedHashMap<>();
    private int nextEntryId = 9000001;

    public AniListSite() {
        save(id(Catalog.bySlug("starlight-harbor")), "CURRENT", 4, 7);
        save(id(Catalog.bySlug("starlight-harbor-dub")), "CURRENT", 2, 0);
        save(id(Catalog.bySlug("cloud-sword-chronicle")), "CURRENT", 6, 8);
        save(id(Catalog.bySlug("iron-garden")), "COMPLETED", 24, 8);
        save(id(Catalog.bySlug("last-train-to-aoba")), "PLANNING", 0, 0);
    }

    static int id(Catalog.Anime a) {
        return 130000 + a.id;
    }

    private static Catalog.Anime byId(int id) {
        for (Catalog.Anime a : Catalog.ANIME) if (id(a) == id) return a;
        return null;
    }

    @Override
    public String[] hosts() {
        return new String[]{"anilist.co", "graphql.anilist.co", "s4.anilist.co"};
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (host.equals("s4.anilist.co") && path.matches("/file/anilistcdn/media/anime/cover/large/bx\\d+\\.png")) {
            OAuthPages.cover(ex, byId(Integer.parseInt(path.replaceAll("\\D", ""))));
        } else if (host.equals("anilist.co") && path.equals("/api/v2/oauth/authorize")) {
            signIn.authorize(ex);
        } else if (host.equals("anilist.co") && path.equals("/api/v2/oauth/token") && ex.getRequestMethod().equals("POST")) {
            String token = signIn.token(OAuthPages.strings(OAuthPages.jsonBody(ex)));
            if (token == null) OAuthPages.json(ex, 400, OAuthPages.obj("error", "invalid_request", "message", "The authorization code is invalid"));
            else OAuthPages.json(ex, 200, OAuthPages.obj("token_type", "Bearer", "expires_in", 31536000, "access_token", token, "refresh_token", "r" + token));
        } else if (host.equals("graphql.anilist.co") && path.equals("/") && ex.getRequestMethod().equals("POST")) {
            graphql(ex, OAuthPages.jsonBody(ex));
        } else {
            Sites.send(ex, 404, "text/html", "<html><body>404 Not Found</body></html>");
        }
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonArray errors = new JsonArray();
        errors.add(OAuthPages.obj("message", message, "status", status));
        OAuthPages.json(ex, status, OAuthPages.obj("errors", errors, "data", null));
    }

    private void graphql(HttpExchange ex, JsonObject body) throws IOException {
        String query = body == null || !body.has("query") ? "" : body.get("query").getAsString();
        JsonObject vars = body != null && body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : new JsonObject();
        Matcher declared = Pattern.compile("\\$(\\w+)\\s*:\\s*(\\w+)").matcher(query.substring(0, Math.max(0, query.indexOf('{'))));
        while (declared.find()) {
            JsonElement v = vars.get(declared.group(1));
            if (v == null || v.isJsonNull()) continue;
            String type = declared.group(2);
            boolean number = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber();
            boolean ok = type.equals("Int") ? number && v.getAsDouble() == Math.rint(v.getAsDouble())
                    : type.equals("Float") ? number
                    : v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                    && (!type.equals("MediaType") || Arrays.asList("ANIME", "MANGA").contains(v.getAsString()))
                    && (!type.equals("MediaListStatus") || STATUSES.contains(v.getAsString()));
            if (!ok) {
                error(ex, 400, "Variable \"$" + declared.group(1) + "\" got invalid value " + v + "; Expected type " + type + ".");
                return;
            }
        }
        boolean hasToken = ex.getRequestHeaders().getFirst("Authorization") != null;
        if (hasToken && !signIn.signedIn(ex)) {
            error(ex, 400, "Invalid token");
        } else if (!hasToken && (query.contains("Viewer") || query.startsWith("mutation"))) {
            error(ex, 401, "Unauthorized.");
        } else if (query.contains("Viewer")) {
            OAuthPages.json(ex, 200, OAuthPages.obj("data", OAuthPages.obj("Viewer", OAuthPages.obj("id", USER_ID))));
        } else if (query.contains("SaveMediaListEntry")) {
            Catalog.Anime a = byId(vars.has("mediaId") ? vars.get("mediaId").getAsInt() : 0);
            if (a == null) {
                error(ex, 404, "Not Found.");
                return;
            }
            Integer entryId = entryOf(id(a));
            Object[] old = entryId == null ? new Object[]{id(a), "CURRENT", 0, 0} : list.get(entryId);
            Object[] entry = {id(a), string(vars, "status", (String) old[1]), number(vars, "progress", (Integer) old[2]), number(vars, "score", (Integer) old[3])};
            int saved = save(id(a), (String) entry[1], (Integer) entry[2], (Integer) entry[3]);
            OAuthPages.json(ex, 200, OAuthPages.obj("data", OAuthPages.obj("SaveMediaListEntry",
                    OAuthPages.obj("id", saved, "status", entry[1], "progress", entry[2], "score", entry[3]))));
        } else if (query.contains("DeleteMediaListEntry")) {
            if (list.remove(number(vars, "id", 0)) == null) error(ex, 404, "Not Found.");
            else OAuthPages.json(ex, 200, OAuthPages.obj("data", OAuthPages.obj("DeleteMediaListEntry", OAuthPages.obj("deleted", true))));
        } else if (query.contains("mediaList(")) {
            List<JsonObject> found = new ArrayList<>();
            String status = string(vars, "status", null);
            if (number(vars, "userId", 0) == USER_ID) for (Map.Entry<Integer, Object[]> e : list.entrySet()) {
                if (status == null || status.equals(e.getValue()[1]))
                    found.add(OAuthPages.obj("id", e.getKey(), "progress", e.getValue()[2], "score", e.getValue()[3],
                            "media", media(byId((Integer) e.getValue()[0]))));
            }
            page(ex, vars, "mediaList", found);
        } else if (query.contains("media(")) {
            List<JsonObject> found = new ArrayList<>();
            for (Catalog.Anime a : Catalog.search(string(vars, "search", ""))) found.add(media(a));
            page(ex, vars, "media", found);
        } else {
            error(ex, 400, "Cannot query field.");
        }
    }

    private Integer entryOf(int mediaId) {
        for (Map.Entry<Integer, Object[]> e : list.entrySet()) if (e.getValue()[0].equals(mediaId)) return e.getKey();
        return null;
    }

    private int save(int mediaId, String status, int progress, int score) {
        Integer entryId = entryOf(mediaId);
        if (entryId == null) entryId = nextEntryId++;
        list.put(entryId, new Object[]{mediaId, status, progress, score});
        return entryId;
    }

    private static String string(JsonObject vars, String name, String otherwise) {
        return vars.has(name) && !vars.get(name).isJsonNull() ? vars.get(name).getAsString() : otherwise;
    }

    private static int number(JsonObject vars, String name, int otherwise) {
        return vars.has(name) && !vars.get(name).isJsonNull() ? (int) vars.get(name).getAsDouble() : otherwise;
    }

    /**
     * Every media object carries this fixed set of fields whatever the query selects, unlike a
     * GraphQL server, which returns only the selected fields.
     */
    private static JsonObject media(Catalog.Anime a) {
        return OAuthPages.obj("id", id(a), "idMal", a.chinese ? null : MyAnimeListSite.id(a),
                "title", OAuthPages.obj("romaji", a.name), "status", a.status.equals("Ongoing") ? "RELEASING" : "FINISHED",
                "seasonYear", a.year, "format", a.type.equals("TV Series") ? "TV" : a.type.toUpperCase(), "episodes", a.episodes,
                "coverImage", OAuthPages.obj("large", "https://s4.anilist.co/file/anilistcdn/media/anime/cover/large/bx" + id(a) + ".png"));
    }

    /** {"data":{"Page":{"pageInfo":{hasNextPage,currentPage},"<field>":[...]}}} for page/perPage. */
    private static void page(HttpExchange ex, JsonObject vars, String field, List<JsonObject> all) throws IOException {
        int page = Math.max(1, number(vars, "page", 1));
        int size = Math.min(PAGE, Math.max(1, number(vars, "perPage", 50)));
        JsonArray items = new JsonArray();
        for (JsonObject o : Catalog.page(all, page, size)) items.add(o);
        JsonObject info = OAuthPages.obj("hasNextPage", page * size < all.size(), "currentPage", page);
        OAuthPages.json(ex, 200, OAuthPages.obj("data", OAuthPages.obj("Page", OAuthPages.obj("pageInfo", info, field, items))));
    }
}
