// Stand-in for 4anime.to (source 2): the Catalog's anime in the markup the FourAnime scraper reads.
// /browse (its genre and season selects, and its list filtered by sort_order, _sft_type, _sft_year,
// _sft_status, _sft_genre, _sft_season, paged by sf_paged), /recently-added and /popular-this-week
// (paged /page/N), the search /?s=K (one page), details /anime/<slug>, /random (a redirect to a
// random anime), episode pages whose <source> is the streamani.net media, and covers /image/<slug>.png.
// Lists hold 4 anime a page and are empty past the end.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FourAnimeSite implements Sites.Site {

    private static final String BASE = "https://4anime.to";
    private static final Pattern PAGED = Pattern.compile("(/[a-z-]*?)/?(?:page/(\\d+))?");
    private static final Pattern EPISODE = Pattern.compile("/(.+)-episode-(\\d+)");

    @Override
    public String[] hosts() {
        return new String[]{"4anime.to"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = AnimeSeriesSite.path(exchange);
        String s = AnimeSeriesSite.param(exchange, "s", null);
        Matcher paged = PAGED.matcher(path);
        Matcher episode = EPISODE.matcher(path);
        if (path.equals("/") && s != null) {
            StringBuilder b = new StringBuilder("<div id=\"headerDIV_2\">");
            for (Catalog.Anime a : Catalog.search(s))
                b.append("<div id=\"headerDIV_95\"><a href=\"").append(BASE).append("/anime/").append(a.slug).append("\"><img src=\"").append(cover(a))
                        .append("\"></a><a class=\"bookmarklist1\" src=\"").append(cover(a)).append("\"></a><div>").append(AnimeSeriesSite.esc(a.name))
                        .append("/ ").append(AnimeSeriesSite.esc(a.otherName)).append("</div><span>").append(a.year).append("</span><span>")
                        .append(a.status).append("</span></div>");
            send(exchange, b.append("</div>").toString());
        } else if (path.equals("/browse")) {
            List<Catalog.Anime> list = AnimeSeriesSite.filter(a -> matches(exchange, "_sft_type", a.type.toLowerCase())
                    && matches(exchange, "_sft_year", String.valueOf(a.year)) && matches(exchange, "_sft_status", a.status.equals("Ongoing") ? "airing" : "complete")
                    && matches(exchange, "_sft_season", AnimeSeriesSite.slug(a.season))
                    && a.genres.stream().anyMatch(g -> matches(exchange, "_sft_genre", AnimeSeriesSite.slug(g))));
            if (AnimeSeriesSite.param(exchange, "sort_order", "").equals("title asc")) list.sort(Comparator.comparing(a -> a.name));
            send(exchange, form() + items(list, Integer.parseInt(AnimeSeriesSite.param(exchange, "sf_paged", "1")), false));
        } else if (path.startsWith("/anime/") && Catalog.bySlug(path.substring(7)) != null) {
            send(exchange, details(Catalog.bySlug(path.substring(7))));
        } else if (path.equals("/random")) {
            exchange.getResponseHeaders().set("Location", BASE + "/anime/" + Catalog.ANIME.get(new Random().nextInt(Catalog.ANIME.size())).slug);
            Sites.send(exchange, 302, "text/html", "");
        } else if (path.startsWith("/image/") && path.endsWith(".png") && Catalog.bySlug(path.substring(7, path.length() - 4)) != null) {
            Sites.send(exchange, 200, "image/png", Catalog.png(Catalog.bySlug(path.substring(7, path.length() - 4)).color, 60, 90));
        } else if (episode.matches() && Catalog.bySlug(episode.group(1)) != null && Integer.parseInt(episode.group(2)) >= 1
                && Integer.parseInt(episode.group(2)) <= Catalog.bySlug(episode.group(1)).episodes) {
            String id = episode.group(1) + "-episode-" + Integer.parseInt(episode.group(2));
            send(exchange, "<video controls><source src=\"https://streamani.net/media/" + id + ".mp4\" type=\"video/mp4\"></video>");
        } else if (paged.matches() && (paged.group(1).equals("/recently-added") || paged.group(1).equals("/popular-this-week") || paged.group(1).equals("/"))) {
            boolean recent = paged.group(1).equals("/recently-added");
            List<Catalog.Anime> list = AnimeSeriesSite.filter(a -> !recent || !a.chinese);
            send(exchange, items(list, paged.group(2) == null ? 1 : Integer.parseInt(paged.group(2)), recent));
        } else {
            Sites.send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    /** True when the request has no such filter or the filter names this value. */
    private static boolean matches(HttpExchange exchange, String name, String value) {
        String want = AnimeSeriesSite.param(exchange, name, null);
        return want == null || want.equalsIgnoreCase(value);
    }

    private static String cover(Catalog.Anime a) {
        return BASE + "/image/" + a.cover();
    }

    private static String form() {
        StringBuilder genres = new StringBuilder("<option value=\"\">Genre</option>");
        for (String g : Catalog.genres()) genres.append("<option value=\"").append(AnimeSeriesSite.slug(g)).append("\">").append(g).append("</option>");
        StringBuilder seasons = new StringBuilder("<option value=\"\">Season</option>");
        for (Catalog.Anime a : Catalog.ANIME)
            if (seasons.indexOf(">" + a.season + "<") < 0) seasons.append("<option value=\"").append(AnimeSeriesSite.slug(a.season)).append("\">").append(a.season).append("</option>");
        return "<form><ul><li class=\"sf-field-taxonomy-genre\"><select class=\"sf-input-select\" name=\"_sft_genre[]\">" + genres + "</select></li>"
                + "<li class=\"sf-field-taxonomy-season\"><select class=\"sf-input-select\" name=\"_sft_season[]\">" + seasons + "</select></li></ul></form>";
    }

    private static String items(List<Catalog.Anime> list, int page, boolean recent) {
        StringBuilder b = new StringBuilder("<div id=\"headerDIV_2\">");
        for (Catalog.Anime a : Catalog.page(list, page, AnimeSeriesSite.PAGE)) {
            String link = BASE + "/anime/" + a.slug;
            b.append("<div id=\"headerDIV_4\"><a id=\"headerA_5\" href=\"").append(link).append("\"><img id=\"headerIMG_6\" src=\"").append(cover(a))
                    .append("\" alt=\"").append(AnimeSeriesSite.esc(a.name)).append("\"></a><a id=\"headerA_7\" href=\"").append(link).append("\" alt=\"")
                    .append(AnimeSeriesSite.esc(a.name)).append("\">").append(AnimeSeriesSite.esc(a.name)).append("</a>")
                    .append(recent ? "<a id=\"headerA_8\" href=\"" + BASE + "/" + a.slug + "-episode-" + a.episodes + "\">Episode " + a.episodes + "</a>"
                            : "<a id=\"headerA_8\" href=\"" + link + "\">" + a.year + "</a>").append("</div>");
        }
        return b.append("</div>").toString();
    }

    private static String details(Catalog.Anime a) {
        StringBuilder genres = new StringBuilder();
        for (String g : a.genres) genres.append("<a href=\"").append(BASE).append("/browse?_sft_genre=").append(AnimeSeriesSite.slug(g)).append("\">").append(g).append("</a>");
        StringBuilder eps = new StringBuilder();
        for (int n = 1; n <= a.episodes; n++) eps.append("<li><a href=\"").append(BASE).append('/').append(a.slug).append("-episode-").append(n).append("\">").append(n).append("</a></li>");
        String[] season = a.season.split(" ");
        return "<div class=\"cover\"><img src=\"/image/" + a.cover() + "\"></div><p class=\"titlemobile1\">" + AnimeSeriesSite.esc(a.name) + "</p>"
                + "<div class=\"tags-mobile\"><a>" + AnimeSeriesSite.esc(a.otherName) + "</a></div><div class=\"tags-mobile\">" + genres + "</div>"
                + "<div id=\"description-mob\"><p>Description</p><p>" + AnimeSeriesSite.esc(a.plot) + "</p></div>"
                + "<div class=\"details flat-panel\"><div class=\"detail\"><a>" + a.type + "</a></div><div class=\"detail\"><a>" + (a.dub ? "Dub" : "Sub") + "</a></div>"
                + "<div class=\"detail\"><a>" + season[0] + "</a><a>" + a.year + "</a></div><div class=\"detail\"><a>" + a.status + "</a></div></div>"
                + "<ul class=\"episodes range active\">" + eps + "</ul>";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        Sites.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>4anime</title></head><body>" + body + "</body></html>");
    }
}
