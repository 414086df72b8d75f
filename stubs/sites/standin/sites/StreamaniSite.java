// Stand-in for the video embed host every source's episode page points its players at
// (streamani.net: streaming.php / load.php pages, ajax.php JSON, the download page, and the media:
// one tiny MP4, an HLS master with two renditions and the 180p one again with absolute segment
// URLs, from stubs/sites/data/media) and for the
// Xstreamcdn host fcdn.stream (/v/<id>, POST /api/source/<id>, and its /file/ links that redirect
// to the media). An episode id is <slug>-episode-<n> from the Catalog; other ids answer 404, or
// {"success":false} from the fcdn API. /embedplus takes the host's numeric video id, base64 in the
// URL, which VIDEO_IDS maps to a catalog episode. A test can take the embed pages or the media down (down()).
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamaniSite implements Sites.Site {

    static final String EMBED = "https://streamani.net";
    static final String FCDN = "https://fcdn.stream";
    private static final Pattern EPISODE_ID = Pattern.compile("(.+)-episode-(\\d+)");
    private static final Map<String, byte[]> MEDIA = new ConcurrentHashMap<>();
    private static final String DOWN = "standin.sites.streamani.down";
    private static final Map<String, String> VIDEO_IDS = Map.of("148068", "starlight-harbor-episode-1");

    /**
     * "embed" takes the embed pages and the fcdn API down (404), "media" the media files, null
     * brings all back. Kept in a system property: the servers may run another sandbox's copy of this class.
     */
    public static void down(String what) {
        if (what == null) System.clearProperty(DOWN);
        else System.setProperty(DOWN, what);
    }

    @Override
    public String[] hosts() {
        return new String[]{"streamani.net", "fcdn.stream"};
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String id = AnimeSeriesSite.param(ex, "id", null);
        if (path.equals("/embedplus")) id = videoId(id);
        if (System.getProperty(DOWN, "").equals(path.startsWith("/media/") ? "media" : "embed")) {
            Sites.send(ex, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        } else if (ex.getRequestHeaders().getFirst("Host").startsWith("fcdn.stream")) {
            fcdn(ex, path);
        } else if (path.startsWith("/media/")) {
            media(ex, path.substring("/media/".length()));
        } else if (!known(id)) {
            Sites.send(ex, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        } else if (path.equals("/streaming.php")) {
            Sites.send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + id + "</title></head><body>\n"
                    + player(id)
                    + "<ul class=\"list-server-items\">\n"
                    + "<li class=\"linkserver\" data-status=\"1\" data-video=\"//streamani.net/streaming.php?id=" + id + "\">Multiquality</li>\n"
                    + "<li class=\"linkserver\" data-status=\"1\" data-video=\"" + FCDN + "/v/" + id + "\">Xstreamcdn</li>\n"
                    + "</ul></body></html>");
        } else if (path.equals("/load.php") || path.equals("/embedplus")) {
            Sites.send(ex, 200, "text/html; charset=utf-8", "<html><body>\n" + player(id) + "</body></html>");
        } else if (path.equals("/ajax.php")) {
            Sites.send(ex, 200, "application/json", "{\"source\":[{\"file\":\"" + FCDN + "/file/" + id + "\",\"label\":\"HD P\",\"type\":\"mp4\"}],"
                    + "\"source_bk\":[{\"file\":\"" + master(id) + "\",\"label\":\"hls P\",\"type\":\"hls\"}],"
                    + "\"track\":[],\"advertising\":[],\"linkiframe\":\"" + FCDN + "/v/" + id + "\"}");
        } else if (path.equals("/download")) {
            Sites.send(ex, 200, "text/html; charset=utf-8", "<html><body><div class=\"content-download\">\n"
                    + "<form method=\"get\" action=\"/download\"><input type=\"hidden\" name=\"id\" value=\"" + id + "\"></form>\n"
                    + "<div class=\"mirror_link\"><div class=\"dowload\"><a href=\"" + mp4(id) + "\" download>Download (180P - mp4)</a></div>\n"
                    + "<div class=\"dowload\"><a href=\"" + FCDN + "/v/" + id + "\">Download Xstreamcdn</a></div></div>\n"
                    + "</div></body></html>");
        } else {
            Sites.send(ex, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    /** The embed player's script, one source a line, as the load.php scraper reads it. */
    private static String player(String id) {
        return "<div class=\"videocontent\"><script type=\"text/javascript\">\n"
                + "var sources = [\n"
                + "{file: '" + master(id) + "',label: 'hls P',type: 'hls'},\n"
                + "{file: '" + mp4(id) + "',label: 'HD P',type: 'mp4'}\n"
                + "];\n"
                + "</script></div>\n";
    }

    private static String videoId(String base64) {
        try {
            return base64 == null ? null : VIDEO_IDS.get(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
    }

    static String mp4(String id) {
        return EMBED + "/media/" + id + ".mp4";
    }

    static String master(String id) {
        return EMBED + "/media/" + id + "/master.m3u8";
    }

    private void fcdn(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String id = parts.length > 2 ? parts[parts.length - 1] : null;
        if (path.startsWith("/api/source/") && "POST".equals(ex.getRequestMethod())) {
            Sites.send(ex, 200, "application/json", known(id)
                    ? "{\"success\":true,\"player\":{},\"data\":[{\"file\":\"" + FCDN + "/file/" + id + "\",\"label\":\"180p\",\"type\":\"mp4\"}]}"
                    : "{\"success\":false,\"data\":\"Video not found or has been removed\"}");
        } else if (path.startsWith("/file/") && known(id)) {
            ex.getResponseHeaders().set("Location", mp4(id));
            Sites.send(ex, 302, "text/html", "");
        } else if (path.startsWith("/v/") && known(id)) {
            Sites.send(ex, 200, "text/html; charset=utf-8", "<html><body><video controls src=\"" + FCDN + "/file/" + id + "\"></video></body></html>");
        } else {
            Sites.send(ex, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    /** /media/<id>.mp4 and /media/<id>/<playlist or segment>; the same files serve every episode. */
    private void media(HttpExchange ex, String rest) throws IOException {
        String id = rest.endsWith(".mp4") ? rest.substring(0, rest.length() - 4) : rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : null;
        String file = rest.endsWith(".mp4") ? "episode.mp4" : rest.substring(rest.indexOf('/') + 1);
        byte[] body = known(id) && file.matches("[\\w.-]+") ? load(file) : null;
        if (body == null) {
            Sites.send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = file.endsWith(".mp4") ? "video/mp4" : file.endsWith(".ts") ? "video/mp2t" : "application/vnd.apple.mpegurl";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.group(2)));
            if (from >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                Sites.send(ex, 416, type, "");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            Sites.send(ex, 206, type, java.util.Arrays.copyOfRange(body, from, to + 1));
        } else {
            Sites.send(ex, 200, type, body);
        }
    }

    private static byte[] load(String file) throws IOException {
        byte[] cached = MEDIA.get(file);
        if (cached != null) return cached;
        try (InputStream in = StreamaniSite.class.getResourceAsStream("/sites/media/" + file)) {
            if (in == null) return null;
            byte[] bytes = in.readAllBytes();
            MEDIA.put(file, bytes);
            return bytes;
        }
    }

    /** An episode the catalog has: <slug>-episode-<n>, n from 1 to its episode count. */
    static boolean known(String id) {
        if (id == null) return false;
        Matcher m = EPISODE_ID.matcher(id);
        if (!m.matches()) return false;
        Catalog.Anime anime = Catalog.bySlug(m.group(1));
        int n = Integer.parseInt(m.group(2).length() > 6 ? "0" : m.group(2));
        return anime != null && n >= 1 && n <= anime.episodes;
    }
}
