// Stand-in for the OAuth sign-in of the three library services (MyAnimeList, AniList, SIMKL), one
// instance per site with its own state: a sign-in service is not rebuilt, so the authorize page
// approves at once for the site's one user and redirects to the registered redirect URI with a new
// code; the token endpoint trades a code it issued (once) to the client it knows for a bearer token.
// Also the small request readers those three sites share.
package standin.sites;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class OAuthPages {

    private final String clientId;
    private final String secret;
    private final String redirectUri;
    private final boolean pkce;
    /** Issued codes, each with the PKCE challenge it was issued for ("" without PKCE). */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** secret null: the client sends none (PKCE); pkce: a plain code_challenge is required. */
    OAuthPages(String clientId, String secret, String redirectUri, boolean pkce) {
        this.clientId = clientId;
        this.secret = secret;
        this.redirectUri = redirectUri;
        this.pkce = pkce;
    }

    /** The authorize page: 302 to redirect_uri?code=...[&state=...], or 400 for a wrong request. */
    void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String challenge = q.getOrDefault("code_challenge", "");
        boolean ok = "code".equals(q.get("response_type")) && clientId.equals(q.get("client_id"))
                && (q.get("redirect_uri") == null || redirectUri.equals(q.get("redirect_uri")))
                && (!pkce || (challenge.matches("[A-Za-z0-9._~-]{43,128}") && "plain".equals(q.getOrDefault("code_challenge_method", "plain"))));
        if (!ok) {
            Sites.send(exchange, 400, "text/html", "<html><body><h1>invalid_request</h1></body></html>");
            return;
        }
        String code = newSecret();
        codes.put(code, challenge);
        String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), "UTF-8");
        exchange.getResponseHeaders().set("Location", redirectUri + "?code=" + code + state);
        Sites.send(exchange, 302, "text/html", "");
    }

    /** A new token for a code this site issued and its client, or null when anything does not match. */
    String token(Map<String, String> p) {
        String challenge = p.get("code") == null ? null : codes.remove(p.get("code"));
        if (challenge == null || !clientId.equals(p.get("client_id")) || !"authorization_code".equals(p.get("grant_type"))
                || (secret != null && !secret.equals(p.get("client_secret")))
                || (p.get("redirect_uri") != null && !redirectUri.equals(p.get("redirect_uri")))
                || (pkce && !challenge.equals(p.get("code_verifier")))) return null;
        String token = newSecret();
        tokens.add(token);
        return token;
    }

    /** True when the request carries "Authorization: Bearer <a token this site issued>". */
    boolean signedIn(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7));
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The JSON object of the request body, or null when it is none. */
    static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            JsonElement json = JsonParser.parseString(body(exchange));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The string members of a JSON object, as token() reads them. */
    static Map<String, String> strings(JsonObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) for (Map.Entry<String, JsonElement> e : json.entrySet())
            if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
        return map;
    }

    static void json(HttpExchange exchange, int code, Object json) throws IOException {
        Sites.send(exchange, code, "application/json", json.toString());
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v == null) o.add(k, com.google.gson.JsonNull.INSTANCE);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** A cover: the anime's colour as a PNG (the path's file name before its extension is the id given). */
    static void cover(HttpExchange exchange, Catalog.Anime anime) throws IOException {
        if (anime == null) Sites.send(exchange, 404, "text/plain", "not found");
        else Sites.send(exchange, 200, "image/png", Catalog.png(anime.color, 60, 84));
    }
}
