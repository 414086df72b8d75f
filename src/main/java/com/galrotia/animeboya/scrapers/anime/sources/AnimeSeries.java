/*
 * Scrapes animeseries.so pages with jsoup into Anime, Episode and Genre objects. start maps the
 * list code in the inherited type field to a page URL, fetches it and hands the "ul.items" list to
 * getList, which builds one Anime per item, honours the inherited limit and reports each item to
 * the callback. getInformation and getRandomAnime read the "div.info" block by paragraph position.
 * getGenres and getAnimeListFilter turn site menus into Genre entries whose URLs come back through
 * getAnimeListBy. getSource and getNewSource pull a player link from an episode page.
 */
package com.galrotia.animeboya.scrapers.anime.sources;


import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;

import org.jsoup.HttpStatusException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

public class AnimeSeries extends SourceBase {

    public AnimeSeries(AnimeScraperCallback callback, byte type, int limit) {
        super(callback, type, limit);
    }

    public AnimeSeries(AnimeScraperCallback callback, byte type, String keyword) {
        super(callback, type, keyword);
    }

    public AnimeSeries(){
        super();
    }

    @Override
    public ArrayList<Anime> start(int page) throws Exception {
        String url;
        // Codes without a case fall back to the home page, and 9 has no page on this site, so it
        // throws. Codes 19, 20 and 21 treat keyword as either a full URL or a character filter.
        switch (type) {
            case 9:
                throw new UnsupportedOperationException("This operation is not supported in this source");
            case 6:
                url = getSearchUrl(keyword, page);
                break;
            case 0:
                url = getUrl(ANIME_LIST_ALL, page);
                break;
            case 2:
                url = getUrl(RECENT_SUB, page);
                break;
            case 3:
                url = getUrl(RECENT_DUB, page);
                break;
            case 5:
                url = getUrl(POPULAR_ANIME, page);
                break;
            case 4:
                url = getUrl(NEW_SEASON, page);
                break;
            case 1:
                url = getUrl(ANIME_MOVIES, page);
                break;
            case 7:
                url = getUrl(ONGOING, page);
                break;
            case -99:
                url = getUrl(RECENT_CHINESE, page);
                break;
            case 19:
            case 21:
                url = getAnimeListBy(keyword, page);
                break;
            case 20:
                url = getAnimeListBy(keyword, page);
                break;
            default:
                url = BASE_URL;
                break;
        }
        Element document = getDocument(url);
        // A null document gives an empty list, whereas a page whose list has no items throws from
        // getList.
        return document != null ? getList(document.select("ul[class=items]")) : new ArrayList<Anime>();
    }

    @Override
    public ArrayList<Anime> getList(Elements container) throws HttpStatusException {
        ArrayList<Anime> animes = new ArrayList<>();
        // An empty list is reported as a 404 HttpStatusException rather than an empty result. The
        // "url" argument is a literal, not the page address.
        if (container.select("li").size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }
        ArrayList<Element> items = container.select("li");
        for (int i = 0; i < items.size(); i++) {
            // A limit of zero or less means no cap. With limit 5, items 0 to 4 are kept and the
            // loop stops when i reaches 5.
            if (limit > 0 && limit == i) {
                break;
            }
            Element item = items.get(i);
            String episodeURL = new StringBuilder(BASE_URL)
                    .append(item.select("a").attr("href"))
                    .toString();
            String animeURL = new StringBuilder(BASE_URL)
                    .append(item.select("a").attr("href").replace("/watch/", "anime/").replaceAll("-episode-.*", ".html"))
                    .toString();
            // Takes the image address from an inline style: "background: url('x.jpg');" loses its
            // quotes, then its "background: url(" prefix and ");" suffix, leaving "x.jpg".
            String thumbnail = item.select("div[class=thumb_anime]").attr("style")
                    .replaceAll("'", "")
                    .replace("background: url(", "")
                    .replace(");", "");
            // Cuts "Episode " and everything after it, so "One Piece Episode 1000" keeps only the
            // title before it.
            String name = item.select("div[class=name]").text().replaceAll("Episode .*", "");
            String number = item.select("div[class=episode]").text();
            String date = item.select("span[class=time_ago]").text();
            Anime anime = new Anime();
            anime.setName(name);
            anime.setArtUrl(thumbnail);
            anime.setReleased(date);
            anime.setCurrentEpisodeNum(number);
            anime.setLink(animeURL);
            anime.setCurrentEpisodeLink(episodeURL);
            anime.setAnimeType(type);
            anime.setSource(Sources.SOURCE_ANIME_SERIES);
            animes.add(anime);
            // Each item is reported as soon as it is built, before the whole list is returned.
            if (callback != null) callback.onLoaded(anime);
        }
        return animes;
    }

    @Override
    public Anime getInformation(String url) throws IOException {
        Anime anime = new Anime();
        anime.setLink(url);
        Element document = getDocument(url);
        if (document == null) return anime;

        Element body = document.selectFirst("div[class=info]");
        String thumbnail = body.select("img").attr("src");
        String name = body.select("img").attr("alt");

        body = body.selectFirst("div[class=right]");
        // The six fields come purely from paragraph order in "div.right", from index 0 (synopsis)
        // to 5 (genres). A missing paragraph yields empty text, and a reordered page shifts every
        // field.
        String synopsis = body.select("p").eq(0).text();
        String otherName = body.select("p").eq(1).text();
        String type = body.select("p").eq(2).text();
        String status = body.select("p").eq(3).text();
        String date = body.select("p").eq(4).text();
        String genres = body.select("p").eq(5).text();

        anime.setName(name);
        anime.setArtUrl(thumbnail);
        anime.setPlot(synopsis);
        anime.setOtherName(otherName);
        anime.setType(type);
        anime.setAiringStatus(status);
        anime.setReleased(date);
        anime.setGenres(genres);
        anime.setSource(Sources.SOURCE_ANIME_SERIES);

        ArrayList<Element> episodeList = document.select("div[class=list_episode]").select("ul").select("li");
        ArrayList<Episode> episodes = new ArrayList<>();
        for (int i = 0; i < episodeList.size(); i++) {
            Element item = episodeList.get(i);
            String episodeNumber = item.getElementsByClass("sub").text();
            String episodeTitle = item.getElementsByClass("name").text();
            String episodeURL = new StringBuilder(BASE_URL)
                    .append(item.select("a").attr("href"))
                    .toString();
            // Joins the number and title with a space, then removes every occurrence of the anime
            // name. For example, "5" and "One Piece Episode 5" under the name "One Piece" give "5
            // Episode 5".
            String eNumber = episodeNumber + " " + episodeTitle;
            eNumber = eNumber.replace(anime.getName(), "");
            Episode episode = new Episode(eNumber, episodeURL);
            episode.setAnimeId(anime.getName());
            episodes.add(episode);
        }
        // Reversed so the result runs opposite to the page order.
        Collections.reverse(episodes);
        anime.setEpisodes(episodes);
        return anime;
    }

    @Override
    public String getAnimeListBy(String keyword, int page) {
        // Genre and list filter entries pass full URLs as the keyword. Otherwise the keyword is a
        // letter or "special" appended to the character search.
        if (keyword.startsWith("http")) {
            // this is url
            return getUrl(keyword, page);
        } else {
            return getUrl(ANIME_LIST_BY_CHARACTER + keyword, page);
        }
    }

    @Override
    public String getSearchUrl(String keyword, int page) {
        return SEARCH + keyword + "&page=" + page;
    }

    @Override
    public Anime getRandomAnime() throws Exception {
        // Picks one of 27 labels, "special" or a letter, by the index getRandomNumber(0, 26)
        // returns. It stores the label in the shared keyword field, so a later start call for a
        // search or list-by type sees this value.
        keyword = "special,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",")[getRandomNumber(0, 26)];
        String url = getAnimeListBy(keyword, 1);
        Element document = getDocument(url);
        // Unlike getInformation, a page that is not fetched throws here instead of yielding a
        // partial Anime.
        if (document == null)
            throw new IllegalStateException("Empty document");
        Elements container = document.select("ul[class=items]");
        if (container.select("li").size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }
        ArrayList<Element> items = container.select("li");
        // A random item from page 1 of that letter's list; its anime page URL is derived as in
        // getList, and the detail page is then parsed like getInformation but without episodes.
        Element item = items.get(getRandomNumber(0, items.size() - 1));
        url = new StringBuilder(BASE_URL)
                .append(item.select("a").attr("href").replace("/watch/", "anime/").replaceAll("-episode-.*", ".html"))
                .toString();
        Anime anime = new Anime();
        document = getDocument(url);
        if (document == null)
            throw new IllegalStateException("Empty document");

        Element body = document.selectFirst("div[class=info]");
        String thumbnail = body.select("img").attr("src");
        String name = body.select("img").attr("alt");

        body = body.selectFirst("div[class=right]");
        String synopsis = body.select("p").eq(0).text();
        String otherName = body.select("p").eq(1).text();
        String type = body.select("p").eq(2).text();
        String status = body.select("p").eq(3).text();
        String date = body.select("p").eq(4).text();
        String genres = body.select("p").eq(5).text();

        anime.setName(name);
        anime.setLink(url);
        anime.setArtUrl(thumbnail);
        anime.setPlot(synopsis);
        anime.setOtherName(otherName);
        anime.setType(type);
        anime.setAiringStatus(status);
        anime.setReleased(date);
        anime.setGenres(genres);
        anime.setSource(Sources.SOURCE_ANIME_SERIES);
        anime.setAnimeType(ListType.RANDOM);
        return anime;
    }

    @Override
    public ArrayList<Genre> getGenres() throws IOException {
        // A page that is not fetched gives an empty list. Each menu link becomes a Genre whose URL
        // is BASE_URL plus its href.
        Element document = getDocument(BASE_URL);
        if (document == null)
            return new ArrayList<>();
        ArrayList<Genre> genres = new ArrayList<>();
        ArrayList<Element> items = document
                .select("div[class=main_body_black right genres]")
                .select("div[class=series]")
                .select("nav[class=menu_series]")
                .select("ul")
                .select("li");
        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            Genre genre = new Genre();
            genre.setName(item.select("a").text());
            genre.setUrl(BASE_URL + item.select("a").attr("href"));
            genre.setType(ListType.TYPE_GENRE_ANIME_SERIES);
            genres.add(genre);
        }
        return genres;
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        Element document = getDocument(BASE_URL);
        // Returns null, not an empty list, when the page is not fetched, so callers must check for
        // null.
        if (document == null)
            return null;
        ArrayList<Genre> genres = new ArrayList<>();
        ArrayList<Element> items = document.select("div[class=header]")
                .select("div[class=list_search]")
                .select("ul")
                .select("li");
        for (int i = 0; i < items.size(); i++) {
            Element item = items.get(i);
            String name = item.select("a").text();
            String url = new StringBuilder(BASE_URL)
                    .append(item.select("a").attr("href"))
                    .toString();
            Genre genre = new Genre();
            genre.setName(name);
            genre.setUrl(url);
            // Type 20 sends a chosen entry back through start's case 20, where getAnimeListBy sees
            // a full URL beginning with "http" and uses it directly.
            genre.setType((byte) 20);
            genres.add(genre);
        }
        return genres;
    }

    /**
     * Fetch errors are printed and swallowed, giving null. Otherwise it returns the data-video
     * attribute of the "play-video vidcdn" link, which jsoup gives as empty text when absent.
     */
    public String getNewSource(String url) {
        Element document = null;
        try {
            document = getDocument(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null)
            return null;
        return document.select("a[class=play-video vidcdn]").attr("data-video");
    }

    /**
     * Takes the second ul in "div.plugins", its fifth li, and that link's href with "download"
     * turned into "streaming.php", so ".../download?id=7" becomes ".../streaming.php?id=7". It
     * returns null when the page is not fetched and an empty string when the link is absent.
     */
    @Override
    public String getSource(String animeURL) {
        Element document = null;
        try {
            document = getDocument(animeURL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document == null)
            return null;
        return document.select("div[class=plugins]")
                .select("ul")
                .eq(1)
                .select("li")
                .eq(4)
                .select("a")
                .attr("href")
                .replace("download", "streaming.php");
    }

    public static final String BASE_URL = "https://animeseries.so/";
    private static final String RECENT_SUB = "https://animeseries.so/recently-added.html";
    private static final String RECENT_POPULAR = "https://animeseries.so/popular.html";
    private static final String RECENT_DUB = "https://animeseries.so/recently-added-dub.html";
    private static final String ONGOING = "https://animeseries.so/ongoing.html";
    private static final String NEW_SEASON = "https://animeseries.so/summer-2020-anime.html";
    private static final String POPULAR_ANIME = "https://animeseries.so/popular-anime";
    private static final String ANIME_MOVIES = "https://animeseries.so/anime-movies";
    private static final String RECENT_CHINESE = "https://animeseries.so/recently-chinese.html";
    private static final String ANIME_LIST_ALL = "https://animeseries.so/list.html";
    private static final String ANIME_LIST_BY_CHARACTER = "https://animeseries.so/search/character=";
    private static final String SEARCH = "https://animeseries.so/search?keyword=";
}
