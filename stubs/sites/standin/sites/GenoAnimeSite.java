// Stand-in for genoanime.com (source 4): the Catalog's anime in the markup the GenoAnime scraper reads.
// /browse (its language, status and genre lists and sort select, and its cards filtered by genre (a
// language, type, status or genre), ordered by sort, paged by page, 4 a page, empty past the end), the POST search
// /data/searchdata.php (anime, page), details /anime/<slug>, the home page whose menu's fifth entry is
// a random anime, episode pages whose iframe is the site's player, and the player's sources
// (POST /player/genovids.php, id) pointing at the streamani.net media, its alternative link
// /player/alt/<id>.mp4 a redirect there (an iframe naming streamani.net would not count as this
// site's player); covers /images/<slug>.png.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GenoAnimeSite implements Sites.Site {

    private static final Pattern EPISODE = Pattern.compile("/watch/(.+)-episode-(\\d+)");

    @Override
    public String[] hosts() {
        return new String[]{"genoanime.com"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = AnimeSeriesSite.path(exchange);
        String form = "POST".equals(exchange.getRequestMethod()) ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
        Matcher episode = EPISODE.matcher(path);
        Catalog.Anime anime = path.startsWith("/anime/") ? Catalog.bySlug(path.substring(7))
                : path.startsWith("/images/") && path.endsWith(".png") ? Catalog.bySlug(path.substring(8, path.length() - 4))
                : episode.matches() ? Catalog.bySlug(episode.group(1)) : null;
        if (path.equals("/")) {
            send(exchange, "<nav class=\"header__menu mobile-menu\"><ul><li><a href=\"./\">Home</a></li><li><a href=\"./browse\">Browse</a></li>"
                    + "<li><a href=\"./browse?sort=latest\">Latest</a></li><li><a href=\"./browse?sort=top_rated\">Top Rated</a></li>"
                    + "<li><a href=\"./anime/" + Catalog.ANIME.get(new Random().nextInt(Catalog.ANIME.size())).slug + "\">Random</a></li></ul></nav>");
        } else if (path.equals("/browse")) {
            String genre = AnimeSeriesSite.param(exchange, "genre", null);
            String sort = AnimeSeriesSite.param(exchange, "sort", "");
            List<Catalog.Anime> list = AnimeSeriesSite.filter(a -> genre == null || genre.equalsIgnoreCase(a.dub ? "dubbed" : "subbed")
                    || genre.equalsIgnoreCase(a.type) || genre.equalsIgnoreCase(a.status) || a.genres.stream().anyMatch(genre::equalsIgnoreCase));
            if (sort.equals("a-z")) list.sort(Comparator.comparing(a -> a.name));
            if (sort.equals("latest")) list.sort(Comparator.comparing(a -> -a.year));
            send(exchange, filters() + cards(list, Integer.parseInt(AnimeSeriesSite.param(exchange, "page", "1"))));
        } else if (path.equals("/data/searchdata.php") && !form.isEmpty()) {
            Sites.send(exchange, 200, "text/html; charset=utf-8", cards(Catalog.search(field(form, "anime")), Integer.parseInt(field(form, "page"))));
        } else if (path.equals("/player/genovids.php") && field(form, "id") != null) {
            String id = field(form, "id");
            Sites.send(exchange, 200, "text/html; charset=utf-8", "{\"url\":[{\"size\":\"720P\",\"src\":\"https://streamani.net/media/" + id + ".mp4\"}]}");
        } else if (path.equals("/player/genoplayer.php") && AnimeSeriesSite.param(exchange, "id", null) != null) {
            send(exchange, "<video controls src=\"https://streamani.net/media/" + AnimeSeriesSite.param(exchange, "id", null) + ".mp4\"></video>");
        } else if (anime != null && path.startsWith("/anime/")) {
            send(exchange, details(anime));
        } else if (anime != null && path.startsWith("/images/")) {
            Sites.send(exchange, 200, "image/png", Catalog.png(anime.color, 60, 90));
        } else if (anime != null && Integer.parseInt(episode.group(2)) >= 1 && Integer.parseInt(episode.group(2)) <= anime.episodes) {
            String id = anime.slug + "-episode-" + Integer.parseInt(episode.group(2));
            send(exchange, "<iframe id=\"iframe-to-load\" src=\"https://genoanime.com/player/genoplayer.php?id=" + id
                    + "&amp;alt=https://genoanime.com/player/alt/" + id + ".mp4\"></iframe>");
        } else if (path.startsWith("/player/alt/") && path.endsWith(".mp4")) {
            exchange.getResponseHeaders().set("Location", "https://streamani.net/media/" + path.substring(12));
            Sites.send(exchange, 302, "text/html", "");
        } else {
            Sites.send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&"))
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        return null;
    }

    private static String filters() {
        StringBuilder genres = new StringBuilder();
        for (String g : Catalog.genres()) genres.append(input(g, g));
        return "<div class=\"ab-form\"><ul class=\"ab-form-list\">" + input("Subbed", "subbed") + input("Dubbed", "dubbed") + input("Movie", "Movie") + "</ul>"
                + "<ul class=\"ab-form-list\">" + input("Ongoing", "Ongoing") + input("Completed", "Completed") + "</ul>"
                + "<ul class=\"ab-form-list\">" + genres + "</ul>"
                + "<select class=\"selection\"><option value=\"\">Sort by</option><option value=\"a-z\">A-Z</option>"
                + "<option value=\"latest\">Latest</option><option value=\"top_rated\">Top Rated</option></select></div>";
    }

    private static String input(String name, String value) {
        return "<li class=\"ab-form-list__item\"><label><input type=\"checkbox\" name=\"" + name + "\" value=\"" + value + "\">" + name + "</label></li>";
    }

    private static String cards(List<Catalog.Anime> list, int page) {
        StringBuilder b = new StringBuilder("<div class=\"row\">");
        for (Catalog.Anime a : Catalog.page(list, page, AnimeSeriesSite.PAGE)) {
            StringBuilder genres = new StringBuilder();
            for (String g : a.genres) genres.append("<li>").append(g).append("</li>");
            b.append("<div class=\"col-lg-3 col-6\"><div class=\"product__item\"><a href=\"./anime/").append(a.slug).append("\">")
                    .append("<div class=\"product__item__pic set-bg\" data-setbg=\"./images/").append(a.cover()).append("\"><div class=\"ep\">")
                    .append(a.episodes).append(" / ").append(a.episodes).append("</div><div class=\"lang\">").append(a.dub ? "Dub" : "Sub")
                    .append("</div></div></a><div class=\"product__item__text\"><ul>").append(genres).append("</ul><h5><a href=\"./anime/")
                    .append(a.slug).append("\">").append(AnimeSeriesSite.esc(a.name)).append("</a></h5></div></div></div>");
        }
        return b.append("</div>").toString();
    }

    private static String details(Catalog.Anime a) {
        StringBuilder eps = new StringBuilder();
        for (int n = 1; n <= a.episodes; n++) eps.append("<a class=\"episode\" href=\"./watch/").append(a.slug).append("-episode-").append(n).append("\">Episode ").append(n).append("</a>");
        return "<div class=\"anime__details__pic set-bg\" data-setbg=\"./images/" + a.cover() + "\"></div>"
                + "<div class=\"anime__details__title\"><h3>" + AnimeSeriesSite.esc(a.name) + "</h3><span>" + AnimeSeriesSite.esc(a.otherName) + "</span></div>"
                + "<p style=\"font-size:15px\">" + AnimeSeriesSite.esc(a.plot) + "</p><div class=\"row\"><div class=\"col-lg-6 col-md-6\"><ul><li>Type: " + a.type
                + "</li><li>Released: " + a.year + "</li><li>Genres: " + String.join(", ", a.genres) + "</li></ul></div><div class=\"col-lg-6 col-md-6\"><ul><li>Season: "
                + a.season + "</li><li>Status: " + a.status + "</li></ul></div></div><div class=\"episodes\">" + eps + "</div>";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        Sites.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>GenoAnime</title></head><body>" + body + "</body></html>");
    }
}
