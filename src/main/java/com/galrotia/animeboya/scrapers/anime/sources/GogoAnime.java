/*
 * Scrapes anime listings, details, genres and video links from one streaming site's HTML pages and
 * its separate ajax host, turning them into Anime, Episode and Genre models. The numeric type
 * given to the constructor, kept in SourceBase, picks both the page that start fetches and the way
 * getAnime reads each list item, so the same type code must drive both. start builds a paged URL,
 * selects the list container and hands it to getList, which maps every li through getAnime and
 * reports each result to the optional callback. getInformation loads a detail page and then makes
 * one extra request per episode range to gather episodes.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

public class GogoAnime extends SourceBase {
    public static final String BASE_URL = "https://www1.gogoanime.cm/";
    public static final String BASE_ART_CDN_URL = "https://cdnimg.xyz/cover/";
    private static final String SEARCH_URL = BASE_URL + "search.html?keyword=";

    /**
     * Host for the ajax endpoints below, which serve HTML fragments for recent releases, ongoing
     * series and episode ranges instead of full pages.
     */
    private static final String BASE_CDN_URL = "https://ajax.apimovie.xyz/";
    private static final String POPULAR_ANIME = BASE_URL + "popular.html";
    private static final String NEW_SEASON = BASE_URL + "new-season.html";
    private static final String ANIME_MOVIES = BASE_URL + "anime-movies.html";
    private static final String ANIME_LIST_ALL = BASE_URL + "anime-list.html";
    /**
     * Incomplete on purpose: getAnimeListBy appends the list key, such as a first character, to
     * this prefix.
     */
    private static final String ANIME_LIST_BY_CHARACTER = BASE_URL + "anime-list-";
    private static final String RECENT_SUB = BASE_CDN_URL + "ajax/page-recent-release.html?type=1";
    private static final String RECENT_DUB = BASE_CDN_URL + "ajax/page-recent-release.html?type=2";
    private static final String RECENT_CHINESE = BASE_CDN_URL + "ajax/page-recent-release.html?type=3";
    private static final String ONGOING = BASE_CDN_URL + "ajax/page-recent-release-ongoing.html";

    public GogoAnime() {
    }

    public GogoAnime(AnimeScraperCallback callback, byte type, int limit) {
        super(callback, type, limit);
    }

    public GogoAnime(AnimeScraperCallback callback, byte type, String keyword) {
        super(callback, type, keyword);
    }

    /**
     * Builds the ajax query that returns the episode links for one range on a detail page; all
     * five values come from getInformation, which reads them from the detail page's hidden inputs
     * and range tabs.
     */
    public String getEpisodeCdnUrl(String epStart, String epEnd, String id, String defaultEpisode, String alias) {
        return BASE_CDN_URL + "ajax/load-list-episode?ep_start=" + epStart + "&ep_end=" + epEnd + "&id=" + id + "&default_ep=" + defaultEpisode + "&alias=" + alias;
    }

    @Override
    public ArrayList<Anime> start(int page) throws Exception {
        Elements items;
        String url;
        switch (type) {
            case 5: // popular
                url = getUrl(POPULAR_ANIME, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 4: // new season
                url = getUrl(NEW_SEASON, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 1: // movies
                url = getUrl(ANIME_MOVIES, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 3: // recent dub
                url = getUrl(RECENT_DUB, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 6: // search
                url = getSearchUrl(keyword, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 0: // full anime list
                url = getUrl(ANIME_LIST_ALL, page);
                items = getDocument(url).select("div[class=anime_list_body]").select("ul[class=listing]");
                break;
            case -99: // recent chinese
                url = getUrl(RECENT_CHINESE, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 7: // ongoing
                url = getUrl(ONGOING, page);
                // The ongoing fragment is pulled out as HTML and parsed again, and every ul in it
                // is taken as a list container.
                String onGoing = getDocument(url).select("div[class=added_series_body popular]").html();
                items = Jsoup.parse(onGoing).select("ul");
                break;
            case 8: // genre
            case 9: // release year
                // Genre and release-year listings both come through getAnimeListBy, so keyword may
                // be a full URL such as those built in getGenres.
                url = getAnimeListBy(keyword, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            case 19: // anime list by first character
                url = getAnimeListBy(keyword, page);
                items = getDocument(url).select("div[class=anime_list_body]").select("ul[class=listing]");
                break;
            case 2: // recent sub
                url = getUrl(RECENT_SUB, page);
                items = getDocument(url).select("ul[class=items]");
                break;
            default:
                url = BASE_URL;
                items = getDocument(url).select("ul[class=items]");
        }
        return getList(items);
    }

    @Override
    public String getUrl(String url, int page) {
        if (url.contains("?")) {
            return url + "&page=" + page;
        }
        return super.getUrl(url, page);
    }

    @Override
    public String getSearchUrl(String query, int page) {
        // The query is appended exactly as passed, with no encoding here.
        return SEARCH_URL + query + "&page=" + page;
    }

    @Override
    public String getAnimeListBy(String listBy, int page) {
        if (listBy.startsWith("http"))
            return getUrl(listBy, page);
        return getUrl(ANIME_LIST_BY_CHARACTER + listBy, page);
    }

    @Override
    public Anime getRandomAnime() throws IOException {
        // Picks a random page of the full list (page bounds 1 and 55 passed to getRandomNumber)
        // and then a random li on it, reading the details from that item's tooltip in the same way
        // as getAnime's case 0, plus the plot from the fourth paragraph.
        Anime anime = new Anime();
        String url = getUrl(ANIME_LIST_ALL, getRandomNumber(1, 55));
        Element doc = getDocument(url);

        Elements ul = doc.select("div[class=anime_list_body]")
                .select("ul[class=listing]");

        int lastIndex = ul.select("li").size() - 1;

        int randomIndex = getRandomNumber(0, lastIndex);

        Elements li = ul.select("li").eq(randomIndex);
        // the title attribute holds an HTML tooltip with the anime details
        Element tooltip = Jsoup.parse(li.attr("title"));
        anime.setLink(BASE_URL + li.select("a").attr("href"));
        anime.setArtUrl(tooltip.select("div[class=thumnail_tool]").select("img").attr("src"));
        Elements info = tooltip.select("div[style=float: left; width: 300px]");
        anime.setName(info.select("a[class=bigChar]").text());
        anime.setGenres(info.select("p").eq(0).text());
        anime.setReleased(info.select("p").eq(1).text());
        anime.setAiringStatus(info.select("p").eq(2).text());
        anime.setPlot(info.select("p").eq(3).text());
        anime.setAnimeType(ListType.RANDOM);
        return anime;
    }

    @Override
    public ArrayList<Genre> getGenres() throws IOException {
        // Fetched straight through Jsoup rather than getDocument. Genres come from the hidden
        // genre menu; each li index i is read from the i-th link's title and href.
        Element doc = Jsoup.connect(BASE_URL).get();
        ArrayList<Genre> genres = new ArrayList<>();

        int genresSize = doc.select("li[class=movie genre hide]")
                .select("ul")
                .select("li").size();

        for (int i = 0; i < genresSize; i++) {
            Genre genre = new Genre();
            genre.setType(ListType.TYPE_GENRE);
            genre.setName(doc.select("li[class=movie genre hide]")
                    .select("ul").select("li")
                    .select("a").eq(i).attr("title"));

            genre.setUrl(BASE_URL + doc.select("li[class=movie genre hide]")
                    .select("ul").select("li")
                    .select("a").eq(i).attr("href"));

            genres.add(genre);
        }

        // Only the second cron navigation menu (index 1) is read here; its links are stored as
        // Genre objects of type TYPE_SEASON so release years share the genre model.
        int releaseYearSize = doc.select("nav[class=menu_series cron]").eq(1)
                .select("ul").select("li").size();

        for (int j = 0; j < releaseYearSize; j++) {
            Genre genre = new Genre();
            genre.setType(ListType.TYPE_SEASON);

            genre.setName(doc.select("nav[class=menu_series cron]").eq(1)
                    .select("ul").select("li")
                    .select("a").eq(j).attr("title"));

            genre.setUrl(BASE_URL + doc.select("nav[class=menu_series cron]")
                    .eq(1).select("ul").select("li")
                    .select("a").eq(j).attr("href"));

            genres.add(genre);
        }
        return genres;
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        // Returns null when the document cannot be loaded. Each first-char li gives its own text
        // (not the text of its children) as the filter name and its link as the URL, which
        // getAnimeListBy later pages unchanged because it starts with "http".
        Element allList = getDocument(ANIME_LIST_ALL);
        if (allList == null)
            return null;
        ArrayList<Genre> listFilters = new ArrayList<>();
        for (Element filterList : allList.select("li[class=first-char]")) {
            Genre genre = new Genre();
            genre.setName(filterList.ownText());
            genre.setUrl(BASE_URL + filterList.select("a").attr("href"));
            genre.setType(ListType.ANIME_LIST_BY);
            listFilters.add(genre);
        }
        return listFilters;
    }

    @Override
    public ArrayList<Anime> getList(Elements elements) throws HttpStatusException {
        ArrayList<Anime> animeList = new ArrayList<>();

        if (elements.select("li").size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }
        for (Element e : elements.select("li")) {
            Anime anime = getAnime(e);
            if (callback != null)
                callback.onLoaded(anime);
            animeList.add(anime);
        }
        return animeList;
    }

    @Override
    public String getSource(String videoSrcUrl) {
        Element document = null;
        try {
            document = getDocument(videoSrcUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null)
            return null;
        return document.select("div[class=play-video]").select("iframe").attr("src");
    }

    /**
     * Same loading rules as getSource, but returns the data-video attribute of the vidcdn server
     * link instead of the iframe source.
     */
    public String getNewSource(String videoSrcUrl) {
        Element document = null;
        try {
            document = getDocument(videoSrcUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null)
            return null;
        return document.select("li[class=vidcdn]").select("a").attr("data-video");
    }

    @Override
    public Anime getInformation(String url) throws IOException {
        Element doc = getDocument(url);
        Elements info = doc.select("div[class=anime_info_body_bg]");
        Anime anime = new Anime();
        anime.setArtUrl(info.select("img").attr("src"));
        anime.setName(info.select("h1").text());
        anime.setType(info.select("p").eq(1).text());
        anime.setPlot(info.select("p").eq(2).text());
        anime.setGenres(info.select("p").eq(3).text());
        anime.setReleased(info.select("p").eq(4).text());
        anime.setAiringStatus(info.select("p").eq(5).text());
        anime.setOtherName(info.select("p").eq(6).text());
        anime.setLink(url);

        // The movie id, alias and default episode from hidden inputs are the values the episode
        // ajax endpoint needs.
        String id = doc.select("input[class=movie_id]")
                .attr("value");
        anime.setId(id);
        String alias = doc.select("input[class=alias_anime]")
                .attr("value");
        String defaultEpisode = doc.select("input[class=default_ep]")
                .attr("value");
        Element episodeDoc;
        // Each li in episode_page is one range tab carrying ep_start and ep_end; every tab costs a
        // separate request to the ajax host.
        int episodeSize = doc.select("ul[id=episode_page]")
                .select("li").size();
        for (int i = 0; i < episodeSize; i++) {
            String epStart = doc.select("ul[id=episode_page]").select("li").eq(i).select("a").attr("ep_start");
            String epEnd = doc.select("ul[id=episode_page]").select("li").eq(i).select("a").attr("ep_end");
            String epEpisodeUrl = getEpisodeCdnUrl(epStart, epEnd, anime.getId(), defaultEpisode, alias);
            episodeDoc = Jsoup.connect(epEpisodeUrl).get();
            Elements episodes = episodeDoc.select("ul");
            int reversedSize = episodes.select("li").size() - 1;
            // Items are walked from the last li to the first, so episodes are added to the anime
            // in the reverse of the fragment's order.
            for (int reversed = reversedSize; reversed >= 0; reversed--) {
                Elements episodeItem = episodes.select("li").eq(reversed);
                String episodeUrl = episodeItem.select("a").attr("href");
                // Every slash is removed from the href before it is joined to BASE_URL, so
                // "/foo-episode-1" becomes BASE_URL + "foo-episode-1".
                String episodeId = episodeUrl.trim().replace("/", "");
                String episodeLink = BASE_URL + episodeId;
                Episode episode = new Episode(episodeItem.select("a").text(), episodeLink);
                // The episode's anime id is set from the anime's name, not from the movie id read
                // above.
                episode.setAnimeId(anime.getName());
                anime.setEpisode(episode);
            }
        }
        return anime;
    }

    /**
     * Reads one li according to the list type; Java matches switch cases by value, so the default
     * branch written before case 7, -99, 2 and 3 does not catch those types. Every branch marks an
     * anime as dub from "(Dub)" in its name, except the recent-release branch.
     */
    private Anime getAnime(Element e) {
        Anime anime = new Anime();
        String name;
        switch (type) {
            case 0:
            case 19:
                // the title attribute holds an HTML tooltip with the anime details
                Element doc = Jsoup.parse(e.attr("title"));
                anime.setLink(BASE_URL + e.select("a").attr("href"));
                anime.setArtUrl(doc.select("div[class=thumnail_tool]").select("img").attr("src"));
                Elements info = doc.select("div[style=float: left; width: 300px]");
                anime.setName(info.select("a[class=bigChar]").text());
                anime.setGenres(info.select("p").eq(0).text());
                anime.setReleased(info.select("p").eq(1).text());
                anime.setAiringStatus(info.select("p").eq(2).text());

                anime.setAnimeType(type);
                anime.setDub(anime.getName().contains("(Dub)"));
                return anime;
            default:
                anime.setName(e.select("p[class=name]").select("a").text());
                anime.setArtUrl(e.select("img").attr("src"));
                anime.setReleased(e.select("p[class=released]").text());
                anime.setLink(BASE_URL + e.select("a").attr("href"));
                anime.setAnimeType(type);
                anime.setDub(anime.getName().contains("(Dub)"));
                return anime;
            case 7:
                anime.setName(e.select("a").attr("title"));
                // The art URL is embedded in an inline style: "background: url('x.jpg');" loses
                // its quotes, the "background: url(" prefix and the ");" suffix, leaving "x.jpg".
                anime.setArtUrl(e.select("div[class=thumbnail-popular]").attr("style")
                        .replaceAll("\'", "")
                        .replace("background: url(", "")
                        .replace(");", ""));
                anime.setLink(BASE_URL + e.select("a").attr("href"));
                String onGoingGenres = "";
                for (int i = 0; i < e.select("p").eq(0).select("a").size(); i++) {
                    // The genre link texts are joined with nothing between them.
                    onGoingGenres += e.select("p").eq(0).select("a").eq(i).text();
                }
                anime.setGenres(onGoingGenres);
                anime.setCurrentEpisodeNum(e.select("p").eq(1).select("a").text());
                anime.setCurrentEpisodeLink(BASE_URL + e.select("p").eq(1).select("a").attr("href"));
                anime.setAnimeType(type);
                anime.setDub(anime.getName().contains("(Dub)"));
                return anime;
            case -99:
            case 2:
            case 3:
                name = e.select("p[class=name]").select("a").text();
                // Names containing that placeholder text have it replaced with the replacement
                // title.
                if (name.contains("[email protected]"))
                    name = name.replace("[email protected]", "IDOLM@STER");
                anime.setName(name);
                anime.setArtUrl(e.select("div[class=img]").select("a").select("img").attr("src"));
                anime.setCurrentEpisodeNum(e.select("p[class=episode]").text());
                anime.setCurrentEpisodeLink(BASE_URL + e.select("p[class=name]").select("a").attr("href"));
                String episodePath = e.select("p[class=name]").select("a").attr("href");
                // The recent-release link points at an episode; removing "-episode" and everything
                // after it yields the series path, so "/foo-episode-12" gives BASE_URL +
                // "category/foo".
                String replacedLink = episodePath.replaceFirst("-episode.*", "");
                anime.setLink(BASE_URL + "category" + replacedLink);
                // Dub status follows the list type here: only the recent dub list (type 3) marks
                // its items as dubbed.
                anime.setDub(type == 3);
                anime.setAnimeType(type);
                return anime;
        }
    }
}
