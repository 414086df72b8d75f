// Stand-in for vidstreaming.io (the VidstreamingScraper's site): the Catalog's anime in the markup that
// scraper reads. Lists (ul "listing items" of li with a[href], img[src][alt], div.name, span.date) for
// recent sub (/), /recently-added-dub, /recently-added-raw (the Chinese ones), /movies, /new-season,
// /ongoing-series, /popular and /search.html?keyword=K, ?page=N paged 4 a page and empty past the end;
// video pages /videos/<slug>-episode-<n> (span.date with the anime's name, div.content-more-js with its
// plot, ul "listing items lists" of its episodes, newest first, and div.play-video's iframe at
// streamani.net); covers /cover/<slug>.png. Anything else answers 404.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VidstreamingSite implements Sites.Site {

    static final int PAGE = 4;
    private static final Pattern VIDEO = Pattern.compile("/videos/(.+)-episode-(\\d{1,6})");

    @Override
    public String[] hosts() {
        return new String[]{"vidstreaming.io"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path == null || path.isEmpty()) path = "/";
        String page = AnimeSeriesSite.param(exchange, "page", null);
        List<Catalog.Anime> list = null;
        switch (path) {
            case "/": list = filter(a -> !a.dub && !a.chinese); break;
            case "/recently-added-dub": list = filter(a -> a.dub); break;
            case "/recently-added-raw": list = filter(a -> a.chinese); break;
            case "/movies": list = filter(a -> a.type.equals("Movie")); break;
            case "/new-season": list = filter(a -> a.season.equals("Fall 2021")); break;
            case "/ongoing-series": list = filter(a -> a.status.equals("Ongoing")); break;
            case "/popular": list = filter(a -> true); break;
            case "/search.html": list = Catalog.search(String.valueOf(AnimeSeriesSite.param(exchange, "keyword", null))); break;
            default: break;
        }
        Matcher video = VIDEO.matcher(path);
        Catalog.Anime anime = video.matches() ? Catalog.bySlug(video.group(1))
                : path.startsWith("/cover/") && path.endsWith(".png") ? Catalog.bySlug(path.substring(7, path.length() - 4)) : null;
        if (list != null) {
            send(exchange, items(Catalog.page(list, page == null || !page.matches("\\d{1,6}") ? 1 : Integer.parseInt(page), PAGE)));
        } else if (anime != null && !video.matches()) {
            Sites.send(exchange, 200, "image/png", Catalog.png(anime.color, 60, 90));
        } else if (anime != null && Integer.parseInt(video.group(2)) >= 1 && Integer.parseInt(video.group(2)) <= anime.episodes) {
            send(exchange, video(anime, Integer.parseInt(video.group(2))));
        } else {
            Sites.send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        }
    }

    private static List<Catalog.Anime> filter(Predicate<Catalog.Anime> p) {
        List<Catalog.Anime> list = new ArrayList<>();
        for (Catalog.Anime a : Catalog.ANIME) if (p.test(a)) list.add(a);
        return list;
    }

    private static String items(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<ul class=\"listing items\">");
        for (Catalog.Anime a : list) b.append(item(a, a.episodes));
        return b.append("</ul>").toString();
    }

    private static String item(Catalog.Anime a, int n) {
        return "<li class=\"video-block\"><a href=\"/videos/" + a.slug + "-episode-" + n + "\"><div class=\"img\"><img src=\"https://vidstreaming.io/cover/"
                + a.cover() + "\" alt=\"" + esc(a.name) + "\"></div><div class=\"name\">" + esc(a.name) + " Episode " + n
                + "</div><div class=\"meta\"><span class=\"date\">" + a.year + "</span></div></a></li>";
    }

    private static String video(Catalog.Anime a, int n) {
        StringBuilder episodes = new StringBuilder("<ul class=\"listing items lists\">");
        for (int k = a.episodes; k >= 1; k--) episodes.append(item(a, k));
        return "<h1>" + esc(a.name) + " Episode " + n + "</h1><div class=\"watch_play\"><div class=\"play-video\"><iframe src=\"//streamani.net/streaming.php?id="
                + a.slug + "-episode-" + n + "\" allowfullscreen></iframe></div></div><div class=\"video-details\"><span class=\"date\">" + esc(a.name)
                + "</span><div class=\"post-entry\"><div class=\"content-more-js\">" + esc(a.plot) + "</div></div></div>" + episodes + "</ul>";
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        Sites.send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
