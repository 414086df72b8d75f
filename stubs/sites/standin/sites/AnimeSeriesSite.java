// Stand-in for animeseries.so (source 1): the Catalog's anime in the markup the AnimeSeries scraper
// reads. Lists (ul.items) per list page, ?page=N paged 4 a page and empty past the end; search by
// keyword; the A-Z character lists; genre lists; details pages (div.info, div.list_episode); the home
// page's A-Z header and genre menu; episode pages whose players point at streamani.net; covers.
// Hrefs that start with "/" reach here as "//x" (the scraper appends them to a base ending in "/").
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request on its normalized path. List paths build a filtered Catalog list, which is
 * then cut to page N of PAGE items. The home, details, cover and episode paths answer at once.
 * Anything else gets a 404, and so does a details or cover slug the Catalog lacks, or an episode
 * number outside 1 to episodes. Lists other than /list.html keep Catalog order, so /popular-anime
 * is the whole Catalog in its stored order.
 */
public final class AnimeSeriesSite implements Sites.Site {

    static final int PAGE = 4;
    /** The season the site calls new (its summer-2020-anime.html page). */
    static final String NEW_SEASON = "Fall 2021";
    private static final Pattern EPISODE = Pattern.compile("/watch/(.+)-episode-(\\d+)\\.html");

    @Override
    public String[] hosts() {
        return new String[]{"animeseries.so"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = path(exchange);
        int page = Math.max(1, Integer.parseInt(param(exchange, "page", "1")));
        List<Catalog.Anime> list = null;
        if (path.equals("/")) {
            send(exchange, home());
            return;
        } else if (path.equals("/list.html")) {
            list = filter(a -> true);
            list.sort(Comparator.comparing(a -> a.name));
        } else if (path.equals("/recently-added.html")) list = filter(a -> !a.dub && !a.chinese);
        else if (path.equals("/recently-added-dub.html")) list = filter(a -> a.dub);
        else if (path.equals("/recently-chinese.html")) list = filter(a -> a.chinese);
        else if (path.equals("/popular-anime")) list = filter(a -> true);
        else if (path.equals("/summer-2020-anime.html")) list = filter(a -> a.season.equals(NEW_SEASON));
        else if (path.equals("/anime-movies")) list = filter(a -> a.type.equals("Movie"));
        else if (path.equals("/ongoing.html")) list = filter(a -> a.status.equals("Ongoing"));
        else if (path.equals("/search")) list = Catalog.search(param(exchange, "keyword", ""));
        else if (path.startsWith("/search/character=")) {
            String c = path.substring("/search/character=".length());
            list = filter(a -> c.equals("special") ? !Character.isLetter(a.name.charAt(0)) : a.name.toUpperCase(Locale.ROOT).startsWith(c));
        } else if (path.startsWith("/genre/")) {
            String g = path.substring("/genre/".length());
            list = filter(a -> a.genres.stream().anyMatch(x -> slug(x).equals(g)));
        } else if (path.startsWith("/anime/") && path.endsWith(".html")) {
            Catalog.Anime a = Catalog.bySlug(path.substring(7, path.length() - 5));
            if (a != null) {
                send(exchange, details(a));
                return;
            }
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            Catalog.Anime a = Catalog.bySlug(path.substring(8, path.length() - 4));
            if (a != null) {
                Sites.send(exchange, 200, "image/png", Catalog.png(a.color, 60, 90));
                return;
            }
        } else {
            Matcher m = EPISODE.matcher(path);
            Catalog.Anime a = m.matches() ? Catalog.bySlug(m.group(1)) : null;
            int n = a == null ? 0 : Integer.parseInt(m.group(2));
            if (a != null && n >= 1 && n <= a.episodes) {
                send(exchange, episode(a, n));
                return;
            }
        }
        if (list == null) Sites.send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        else send(exchange, items(Catalog.page(list, page, PAGE)));
    }

    private static String home() {
        StringBuilder letters = new StringBuilder("<li><a href=\"search/character=special\">#</a></li>");
        for (char c = 'A'; c <= 'Z'; c++) letters.append("<li><a href=\"search/character=").append(c).append("\">").append(c).append("</a></li>");
        StringBuilder genres = new StringBuilder();
        for (String g : Catalog.genres()) genres.append("<li><a href=\"genre/").append(slug(g)).append("\" title=\"").append(g).append("\">").append(g).append("</a></li>");
        return "<div class=\"header\"><div class=\"list_search\"><ul>" + letters + "</ul></div></div>"
                + "<div class=\"main_body_black right genres\"><div class=\"series\"><nav class=\"menu_series\"><ul>" + genres + "</ul></nav></div></div>";
    }

    private static String items(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<ul class=\"items\">");
        for (Catalog.Anime a : list)
            b.append("<li><a href=\"/watch/").append(a.slug).append("-episode-").append(a.episodes).append(".html\" title=\"").append(esc(a.name)).append("\">")
                    .append("<div class=\"thumb_anime\" style=\"background: url('https://animeseries.so/images/").append(a.cover()).append("');\"></div></a>")
                    .append("<div class=\"name\">").append(esc(a.name)).append("</div><div class=\"episode\">Episode ").append(a.episodes)
                    .append("</div><span class=\"time_ago\">").append(a.year).append("</span></li>");
        return b.append("</ul>").toString();
    }

    private static String details(Catalog.Anime a) {
        StringBuilder eps = new StringBuilder();
        for (int n = a.episodes; n >= 1; n--)
            eps.append("<li><a href=\"/watch/").append(a.slug).append("-episode-").append(n).append(".html\"><span class=\"sub\">")
                    .append(a.dub ? "DUB" : "SUB").append("</span> <span class=\"name\">Episode ").append(n).append("</span></a></li>");
        return "<div class=\"info\"><img src=\"https://animeseries.so/images/" + a.cover() + "\" alt=\"" + esc(a.name) + "\"><div class=\"right\">"
                + "<p>" + esc(a.plot) + "</p><p>Other name: " + esc(a.otherName) + "</p><p>Type: " + a.type + "</p><p>Status: " + a.status
                + "</p><p>Released: " + a.year + "</p><p>Genres: " + String.join(", ", a.genres) + "</p></div></div>"
                + "<div class=\"list_episode\"><ul>" + eps + "</ul></div>";
    }

    private static String episode(Catalog.Anime a, int n) {
        String id = a.slug + "-episode-" + n;
        return "<h1>" + esc(a.name) + " Episode " + n + "</h1><a class=\"play-video vidcdn\" data-video=\"//streamani.net/streaming.php?id=" + id + "\">Vidcdn</a>"
                + "<div class=\"plugins\"><ul><li>Share</li></ul><ul><li>Report</li><li>Previous</li><li>Next</li><li>Comments</li>"
                + "<li><a href=\"https://streamani.net/download?id=" + id + "\">Download</a></li></ul></div>";
    }

    static List<Catalog.Anime> filter(Predicate<Catalog.Anime> p) {
        List<Catalog.Anime> list = new ArrayList<>();
        for (Catalog.Anime a : Catalog.ANIME) if (p.test(a)) list.add(a);
        return list;
    }

    static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The request's path with runs of "/" made one ("//watch/x" is no host "watch"). */
    static String path(HttpExchange exchange) {
        return exchange.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]+", "").replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
    }

    /** A query parameter (decoded), or the fallback. */
    static String param(HttpExchange exchange, String name, String fallback) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return fallback;
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        Sites.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>AnimeSeries</title></head><body>" + body + "</body></html>");
    }
}
