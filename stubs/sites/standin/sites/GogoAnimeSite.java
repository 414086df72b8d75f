// Stand-in for GogoAnime (source 0): www1.gogoanime.cm (list pages ul.items paged ?page=N, 4 a page and
// empty past the end; search; the full list and its A-Z pages with li[title] tooltips; genre and season
// pages; the home page's genre and season menus; details pages with their hidden inputs; episode pages
// whose players point at streamani.net), ajax.apimovie.xyz (the recent sub/dub/chinese and ongoing
// feeds and the episode-list ajax, also read by GogoAnime2) and cdnimg.xyz (the covers). The
// Catalog's anime in the markup the GogoAnime scraper reads; unknown names answer 404.
// Hrefs are relative ("category/x"), except the recent feeds' "/x-episode-n" that the scraper needs.
// The real full list runs to 55 pages and more, any of which the random pick may ask for: the
// stand-in's full list repeats its few anime over LIST_PAGES pages.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GogoAnimeSite implements Sites.Site {

    static final int PAGE = 4;
    static final int SEARCH_PAGE = 1;
    static final int LIST_PAGES = 55;
    /** Episodes per range of a details page's ul#episode_page. */
    static final int RANGE = 10;
    static final String NEW_SEASON = "Fall 2021";
    private static final Pattern EPISODE = Pattern.compile("/(.+)-episode-(\\d+)");

    /** The www host; its pages differ a little from GogoAnime2's (see GogoAnime2Site). */
    String host() {
        return "www1.gogoanime.cm";
    }

    /** ".html" for the gogoanime.cm page names, "" for gogoanimes.org. */
    String ext() {
        return ".html";
    }

    @Override
    public String[] hosts() {
        return new String[]{host(), "ajax.apimovie.xyz", "cdnimg.xyz"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = AnimeSeriesSite.path(exchange);
        int page = Math.max(1, Integer.parseInt(AnimeSeriesSite.param(exchange, "page", "1")));
        String body = null;
        if (host.equals("cdnimg.xyz")) {
            Catalog.Anime a = path.startsWith("/cover/") && path.endsWith(".png") ? Catalog.bySlug(path.substring(7, path.length() - 4)) : null;
            if (a != null) {
                Sites.send(exchange, 200, "image/png", Catalog.png(a.color, 60, 90));
                return;
            }
        } else if (host.equals("ajax.apimovie.xyz")) {
            if (path.equals("/ajax/page-recent-release.html")) {
                String t = AnimeSeriesSite.param(exchange, "type", "1");
                body = recent(Catalog.page(AnimeSeriesSite.filter(a -> t.equals("3") ? a.chinese : t.equals("2") ? a.dub : !a.dub && !a.chinese), page, PAGE));
            } else if (path.equals("/ajax/page-recent-release-ongoing.html")) {
                body = ongoing(Catalog.page(AnimeSeriesSite.filter(a -> a.status.equals("Ongoing")), page, PAGE));
            } else if (path.equals("/ajax/load-list-episode")) body = episodeList(exchange);
        } else body = page(exchange, path, page);
        if (body == null) Sites.send(exchange, 404, "text/html", "<html><body><h1>404 Not Found</h1></body></html>");
        else Sites.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + host + "</title></head><body>" + body + "</body></html>");
    }

    /** A page of the www host, or null for an unknown one. */
    String page(HttpExchange exchange, String path, int page) {
        List<Catalog.Anime> all = AnimeSeriesSite.filter(a -> true);
        String x = ext();
        if (path.equals("/")) return home() + items(all);
        if (path.equals("/popular" + x)) return items(Catalog.page(all, page, PAGE));
        if (path.equals("/new-season" + x)) return items(Catalog.page(AnimeSeriesSite.filter(a -> a.season.equals(NEW_SEASON)), page, PAGE));
        if (path.equals("/anime-movies" + x)) return items(Catalog.page(AnimeSeriesSite.filter(a -> a.type.equals("Movie")), page, PAGE));
        if (path.equals("/search" + x)) return items(Catalog.page(Catalog.search(AnimeSeriesSite.param(exchange, "keyword", "")), page, SEARCH_PAGE));
        if (path.startsWith("/genre/")) return items(Catalog.page(AnimeSeriesSite.filter(a -> a.genres.stream().anyMatch(g -> AnimeSeriesSite.slug(g).equals(path.substring(7)))), page, PAGE));
        if (path.startsWith("/sub-category/")) return items(Catalog.page(AnimeSeriesSite.filter(a -> (AnimeSeriesSite.slug(a.season) + "-anime").equals(path.substring(14))), page, PAGE));
        if (path.equals("/anime-list" + x) || path.matches("/anime-list-[A-Z]")) {
            all.sort(Comparator.comparing(a -> a.name));
            if (!path.equals("/anime-list" + x)) all.removeIf(a -> !a.name.toUpperCase(Locale.ROOT).startsWith(path.substring(12)));
            else if (page <= LIST_PAGES) page = (page - 1) % ((all.size() + PAGE - 1) / PAGE) + 1;
            return letters() + listing(Catalog.page(all, page, PAGE));
        }
        if (path.startsWith("/category/")) {
            Catalog.Anime a = Catalog.bySlug(path.substring(10));
            return a == null ? null : details(a);
        }
        Matcher m = EPISODE.matcher(path);
        Catalog.Anime a = m.matches() ? Catalog.bySlug(m.group(1)) : null;
        int n = a == null ? 0 : Integer.parseInt(m.group(2));
        if (a == null || n < 1 || n > a.episodes) return null;
        String id = a.slug + "-episode-" + n;
        return "<div class=\"anime_video_body\"><h1>" + AnimeSeriesSite.esc(a.name) + " Episode " + n + "</h1>"
                + "<div class=\"play-video\"><iframe src=\"//streamani.net/streaming.php?id=" + id + "\" allowfullscreen></iframe></div>"
                + "<div class=\"anime_muti_link\"><ul><li class=\"vidcdn\"><a href=\"#\" data-video=\"//streamani.net/streaming.php?id=" + id + "\">Vidcdn</a></li></ul></div></div>";
    }

    /** The genre menu, then two season navs (the first with one ul), as the home page has them. */
    static String home() {
        StringBuilder genres = new StringBuilder();
        for (String g : Catalog.genres())
            genres.append("<li><a href=\"genre/").append(AnimeSeriesSite.slug(g)).append("\" title=\"").append(g).append("\">").append(g).append("</a></li>");
        List<Catalog.Anime> bySeason = AnimeSeriesSite.filter(a -> true);
        bySeason.sort(Comparator.comparing((Catalog.Anime a) -> a.year).reversed());
        List<String> seasons = new ArrayList<>();
        for (Catalog.Anime a : bySeason) if (!seasons.contains(a.season)) seasons.add(a.season);
        StringBuilder cron = new StringBuilder();
        for (String s : seasons)
            cron.append("<li><a href=\"sub-category/").append(AnimeSeriesSite.slug(s)).append("-anime\" title=\"").append(s).append(" Anime\">").append(s).append("</a></li>");
        return "<nav class=\"menu_top\"><ul><li class=\"movie genre hide\"><a href=\"#\">Genre</a><ul>" + genres + "</ul></li></ul></nav>"
                + "<nav class=\"menu_series cron\"><ul><li><a href=\"anime-list.html\" title=\"Anime list\">Anime list</a></li></ul></nav>"
                + "<nav class=\"menu_series cron\"><ul>" + cron + "</ul></nav>";
    }

    /** The A-Z bar of the full list: the letter is the li's own text (GogoAnime reads ownText). */
    String letters() {
        StringBuilder b = new StringBuilder("<ul>");
        for (char c = 'A'; c <= 'Z'; c++) b.append("<li class=\"first-char\"><a href=\"anime-list-").append(c).append("\" rel=\"nofollow\"></a>").append(c).append("</li>");
        return b.append("</ul>").toString();
    }

    /** ul.items of list and search pages (GogoAnime reads p.released, GogoAnime2 p.episode outside search). */
    static String items(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<div class=\"last_episodes\"><ul class=\"items\">");
        for (Catalog.Anime a : list)
            b.append("<li><div class=\"img\"><a href=\"category/").append(a.slug).append("\" title=\"").append(AnimeSeriesSite.esc(a.name)).append("\"><img src=\"")
                    .append(cover(a)).append("\" alt=\"").append(AnimeSeriesSite.esc(a.name)).append("\"></a></div><p class=\"name\"><a href=\"category/").append(a.slug)
                    .append("\">").append(AnimeSeriesSite.esc(a.name)).append("</a></p><p class=\"released\">Released: ").append(a.year)
                    .append("</p><p class=\"episode\">Episode ").append(a.episodes).append("</p></li>");
        return b.append("</ul></div>").toString();
    }

    static String cover(Catalog.Anime a) {
        return "https://cdnimg.xyz/cover/" + a.cover();
    }

    /** The full list's li entries, each with its details as an HTML tooltip in its title. */
    static String listing(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<div class=\"anime_list_body\"><ul class=\"listing\">");
        for (Catalog.Anime a : list) {
            String tip = "<div class=\"thumnail_tool\"><img src=\"" + cover(a) + "\"></div><div class=\"tooltip\"><div style=\"float: left; width: 300px\">"
                    + "<a class=\"bigChar\" href=\"category/" + a.slug + "\">" + AnimeSeriesSite.esc(a.name) + "</a><p class=\"type\"><span>Genre: </span>"
                    + String.join(", ", a.genres) + "</p><p class=\"type\"><span>Released: </span>" + a.year + "</p><p class=\"type\"><span>Status: </span>"
                    + a.status + "</p><p class=\"sumer\">" + AnimeSeriesSite.esc(a.plot) + "</p></div></div>";
            b.append("<li title=\"").append(AnimeSeriesSite.esc(tip)).append("\"><a href=\"category/").append(a.slug).append("\">")
                    .append(AnimeSeriesSite.esc(a.name)).append("</a></li>");
        }
        return b.append("</ul></div>").toString();
    }

    /** A recent-release feed: each li points at the newest episode. */
    static String recent(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<div class=\"last_episodes loaddub\"><ul class=\"items\">");
        for (Catalog.Anime a : list) {
            String ep = "/" + a.slug + "-episode-" + a.episodes;
            b.append("<li><div class=\"img\"><a href=\"").append(ep).append("\"><img src=\"").append(cover(a)).append("\" alt=\"").append(AnimeSeriesSite.esc(a.name))
                    .append("\"></a></div><p class=\"name\"><a href=\"").append(ep).append("\">").append(AnimeSeriesSite.esc(a.name))
                    .append("</a></p><p class=\"episode\">Episode ").append(a.episodes).append("</p></li>");
        }
        return b.append("</ul></div>").toString();
    }

    static String ongoing(List<Catalog.Anime> list) {
        StringBuilder b = new StringBuilder("<div class=\"added_series_body popular\"><ul>");
        for (Catalog.Anime a : list) {
            b.append("<li><a href=\"category/").append(a.slug).append("\" title=\"").append(AnimeSeriesSite.esc(a.name))
                    .append("\"><div class=\"thumbnail-popular\" style=\"background: url('").append(cover(a)).append("');\"></div></a><p class=\"genres\">Genres: ");
            for (String g : a.genres) b.append("<a href=\"genre/").append(AnimeSeriesSite.slug(g)).append("\">").append(g).append("</a>");
            b.append("</p><p><a href=\"").append(a.slug).append("-episode-").append(a.episodes).append("\">Episode ").append(a.episodes).append("</a></p></li>");
        }
        return b.append("</ul></div>").toString();
    }

    /** The details page: p elements in the order the scraper reads them. */
    String details(Catalog.Anime a) {
        StringBuilder ranges = new StringBuilder();
        for (int s = 0; s < a.episodes; s += RANGE)
            ranges.append("<li><a href=\"#\" ep_start=\"").append(s).append("\" ep_end=\"").append(Math.min(a.episodes, s + RANGE)).append("\">")
                    .append(s + 1).append("-").append(Math.min(a.episodes, s + RANGE)).append("</a></li>");
        return "<div class=\"anime_info_body_bg\"><img src=\"" + cover(a) + "\"><h1>" + AnimeSeriesSite.esc(a.name) + "</h1>" + info(a) + "</div>"
                + "<input class=\"movie_id\" value=\"" + a.id + "\"><input class=\"default_ep\" value=\"0\"><input class=\"alias_anime\" value=\"" + a.slug + "\">"
                + "<div class=\"anime_video_body\"><ul id=\"episode_page\">" + ranges + "</ul></div>";
    }

    /** Type, plot, genres, released, status and other name, after one dummy p (GogoAnime reads 1-6). */
    String info(Catalog.Anime a) {
        return "<p></p><p class=\"type\"><span>Type: </span>" + a.type + "</p><p class=\"type\"><span>Plot Summary: </span>" + AnimeSeriesSite.esc(a.plot)
                + "</p><p class=\"type\"><span>Genre: </span>" + String.join(", ", a.genres) + "</p><p class=\"type\"><span>Released: </span>" + a.year
                + "</p><p class=\"type\"><span>Status: </span>" + a.status + "</p><p class=\"type\"><span>Other name: </span>" + AnimeSeriesSite.esc(a.otherName) + "</p>";
    }

    /** One range of episodes, newest first; the alias and id must name the same anime. */
    static String episodeList(HttpExchange exchange) {
        Catalog.Anime a = Catalog.bySlug(AnimeSeriesSite.param(exchange, "alias", ""));
        if (a == null || !String.valueOf(a.id).equals(AnimeSeriesSite.param(exchange, "id", ""))) return null;
        int start = Integer.parseInt(AnimeSeriesSite.param(exchange, "ep_start", "0"));
        int end = Math.min(a.episodes, Integer.parseInt(AnimeSeriesSite.param(exchange, "ep_end", "0")));
        StringBuilder b = new StringBuilder("<ul id=\"episode_related\">");
        for (int n = end; n > start; n--)
            b.append("<li><a href=\" ").append(a.slug).append("-episode-").append(n).append("\"><div class=\"name\"><span>EP</span> ").append(n)
                    .append("</div><div class=\"cate\"></div></a></li>");
        return b.append("</ul>").toString();
    }
}
