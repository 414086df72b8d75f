/*
 * Scrapes one anime website with jsoup into Anime, Episode and Genre models. The inherited type
 * field picks which listing start fetches and also how getAnime reads each list item, so the two
 * switches must stay in step. start builds a paged URL, fetches it through getDocument, selects
 * the list container and hands it to getList. getList turns each li into an Anime and, when a
 * callback is set, posts it to the main-thread executor. getInformation loads a detail page and
 * then one ajax episode list per range, while getSource and getNewSource resolve an episode page
 * to its player iframe.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

public class GogoAnime2 extends SourceBase {

    /**
     * Relative hrefs from every page are joined to this prefix; it ends with a slash, so paths
     * built as "category" + href depend on href starting with a slash.
     */
    public static final String BASE_URL = "https://ww1.gogoanimes.org/";
    public static final String BASE_ART_CDN_URL = "https://cdnimg.xyz/cover/";

    /**
     * Host for the ajax endpoints that serve recent releases, ongoing series and episode ranges,
     * which are fetched from here rather than from BASE_URL.
     */
    private static final String BASE_CDN_URL = "https://ajax.apimovie.xyz/";
    /**
     * These already carry a query string, so getUrl appends the page with '&' instead of '?'.
     */
    private static final String RECENT_SUB = BASE_CDN_URL + "ajax/page-recent-release.html?type=1";
    private static final String RECENT_DUB = BASE_CDN_URL + "ajax/page-recent-release.html?type=2";
    private static final String RECENT_CHINESE = BASE_CDN_URL + "ajax/page-recent-release.html?type=3";
    private static final String NEW_SEASON = BASE_URL + "new-season";
    private static final String POPULAR_ANIME = BASE_URL + "popular";
    private static final String ONGOING = BASE_CDN_URL + "ajax/page-recent-release-ongoing.html";
    private static final String ANIME_LIST_ALL = BASE_URL + "anime-list";
    private static final String ANIME_LIST_BY_CHARACTER = BASE_URL + "anime-list-";
    private static final String ANIME_MOVIES = BASE_URL + "anime-movies";
    private static final String SEARCH_URL = BASE_URL + "search?keyword=";

    /**
     * Leaves type 0 and keyword and callback null, so getList posts no notifications; useful for
     * calls that ignore type, such as getSource or getInformation.
     */
    public GogoAnime2(){
    }

    public GogoAnime2(AnimeScraperCallback callback, byte type, String search) {
        super(callback, type, search);
    }

    public GogoAnime2(AnimeScraperCallback callback, byte type, int limit){
        super(callback, type, limit);
    }

    /**
     * Maps one li element to an Anime; the selectors depend on type and must match the markup of
     * the page start fetched for that same type.
     */
    private Anime getAnime(Element element) {
        Anime anime = new Anime();
        switch (type) {
            // Recent releases
            case -99:
            case 2:
            case 3:
                // Recent-release items, from the feeds start uses for types -99, 2 and 3.
                anime.setName(element.select("p[class=name]").select("a").text());
                anime.setArtUrl(element.select("div[class=img]").select("a").select("img").attr("src"));
                anime.setCurrentEpisodeNum(element.select("p[class=episode]").text());
                anime.setCurrentEpisodeLink(BASE_URL + element.select("p[class=name]").select("a").attr("href"));

                // The detail link is derived from the episode href: "/one-piece-episode-1000"
                // loses everything from the first "-episode", giving "/one-piece", stored as
                // BASE_URL + "category/one-piece".
                String detailUrl = element.select("p[class=name]").select("a").attr("href");
                detailUrl = detailUrl.replaceFirst("-episode.*", "");
                anime.setLink(BASE_URL + "category"+detailUrl);

                // Only type 3, the RECENT_DUB feed, is marked dubbed; names are not checked for a
                // dub marker here.
                anime.setDub(this.type == 3);
                anime.setAnimeType(this.type);

                // A title containing the first literal gets it replaced with the second, and the
                // result overwrites the name set above.
                String title = anime.getName();
                if(title.contains("[email protected]")){
                    title = title.replace("[email protected]", "IDOLM@STER");
                }
                anime.setName(title);
                break;
            // List entries carry their details as HTML in the title attribute
            case 0:
            case 19:
                // The title attribute holds an HTML tooltip parsed as its own document; its first
                // three p elements are read by position as genres, release and status, so a
                // reordered tooltip shifts the fields.
                Element animeInfoDoc = Jsoup.parse(element.attr("title"));
                anime.setLink(BASE_URL + element.select("a").attr("href"));
                anime.setArtUrl(animeInfoDoc.select("div[class=thumnail_tool]").select("img").attr("src"));
                Elements content = animeInfoDoc.select("div[style=float: left; width: 300px]");
                anime.setName(content.select("a[class=bigChar]").text());
                anime.setGenres(content.select("p").eq(0).text());
                anime.setReleased(content.select("p").eq(1).text());
                anime.setAiringStatus(content.select("p").eq(2).text());

                anime.setAnimeType(this.type);
                anime.setDub(anime.getName().contains("(Dub)"));
                break;
            // Ongoing series
            case 7:
                anime.setName(element.select("a").attr("title"));
                // The art URL sits in an inline style such as "background: url('x.png');": quotes
                // are removed, then the prefix and the ");" suffix, leaving x.png.
                anime.setArtUrl(element.select("div[class=thumbnail-popular]").attr("style").replaceAll("'", "").replace("background: url(", "").replace(");", ""));
                anime.setLink(BASE_URL + element.select("a").attr("href"));
                StringBuilder genres = new StringBuilder();
                // Genre link texts are appended one after another with nothing between them.
                for(int i=0; i < element.select("p").eq(0).select("a").size(); i++){
                    genres.append(element.select("p").eq(0).select("a").eq(i).text());
                }
                anime.setGenres(genres.toString());
                anime.setCurrentEpisodeNum(element.select("p").eq(1).select("a").text());
                anime.setCurrentEpisodeLink(BASE_URL + element.select("p").eq(1).select("a").attr("href"));
                anime.setAnimeType(this.type);
                anime.setDub(anime.getName().contains("(Dub)"));
                break;
            // Covers the types start reads from ul.items without a case here, including 1, 4, 5,
            // 6, 8 and 9.
            default:
                anime.setName(element.select("p[class=name]").select("a").text());
                anime.setArtUrl(element.select("img").attr("src"));
                // Search results (type 6) read p.released; the other default types put p.episode
                // text into the released field.
                anime.setReleased(element.select("p[class=" + (this.type == 6 ? "released]" : "episode]")).text());
                anime.setLink(BASE_URL + element.select("a").attr("href"));
                anime.setAnimeType(this.type);
                anime.setDub(anime.getName().contains("(Dub)"));
                break;
        }


        return anime;
    }

    @Override
    public String getSearchUrl(String keyword, int nextPage) {
        // Keyword and page are concatenated as given, e.g. "naruto" page 2 gives SEARCH_URL +
        // "naruto&page=2".
        return SEARCH_URL + keyword + "&page=" + nextPage;
    }

    @Override
    public String getUrl(String url, int nextPage) {
        // Same rule as SourceBase.getUrl: ANIME_MOVIES page 3 ends in "anime-movies?page=3",
        // RECENT_SUB page 3 ends in "type=1&page=3".
        if (url.contains("?")) {
            return url + "&page=" + nextPage;
        }
        return url + "?page=" + nextPage;
    }

    @Override
    public ArrayList<Anime> getList(Elements element) throws HttpStatusException {
        ArrayList<Anime> list = new ArrayList<>();
        // A container with no li is reported as an HttpStatusException with status 404 rather than
        // as an empty list.
        if(element.select("li").size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }

        for (Element el : element.select("li")) {
            Anime anime = getAnime(el);
            if(callback != null) {
                // Items are posted to the main-thread executor as they are parsed, so the callback
                // may run after this method returns; the list is built whether or not a callback
                // is set.
                DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> notifyLoaded(anime));
            }
            list.add(anime);
        }
        return list;
    }

    @Override
    public ArrayList<Anime> start(int page) throws Exception {
        String url = "";
        Elements element = null;
        switch (type) {
            // Types -99, 2, 3 and 7 read the ajax feeds on BASE_CDN_URL; the others read pages on
            // BASE_URL.
            case -99:
                url = getUrl(RECENT_CHINESE, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 6:
                url = getSearchUrl(keyword, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 3:
                url = getUrl(RECENT_DUB, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 1:
                url = getUrl(ANIME_MOVIES, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 0:
                url = getUrl(ANIME_LIST_ALL, page);
                // List pages (types 0 and 19) wrap their items in ul.listing inside
                // anime_list_body, which getAnime's tooltip case expects.
                element = getDocument(url).select("div[class=anime_list_body]").select("ul[class=listing]");
                break;
            case 2:
                url = getUrl(RECENT_SUB, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 4:
                url = getUrl(NEW_SEASON, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 5:
                url = getUrl(POPULAR_ANIME, page);
                element = getDocument(url).select("ul[class=items]");
                break;
            case 19:
                url = getAnimeListBy(keyword, page);
                element = getDocument(url).select("div[class=anime_list_body]").select("ul[class=listing]");
                break;
            case 7:
                url = getUrl(ONGOING, page);
                Document doc = getDocument(url);

                // The ongoing block's inner HTML is parsed again as a fresh document and its ul
                // taken, giving getList the li items that getAnime's type 7 case reads.
                element = Jsoup.parse(doc.select("div[class=added_series_body popular]").html()).select("ul");
                break;

            // Like 19 these take keyword through getAnimeListBy, so it may be a full URL or a list
            // suffix, but they read ul.items and so go to getAnime's default case.
            case 8:
            case 9:
                url = getAnimeListBy(keyword, page);
                element = getDocument(url).select("ul[class=items]");
                break;

            default:
                // No page number is added, so every page value fetches the same home page.
                url = BASE_URL;
                element = getDocument(url).select("ul[class=items]");
                break;
        }
        return getList(element);
    }

    /**
     * Runs on the main-thread executor; callback is non-null here because getList checks it before
     * posting.
     */
    private void notifyLoaded(Anime anime) {
        callback.onLoaded(anime);
    }

    @Override
    public String getSource(String link) {
        Element document = null;
        try {
            document = getDocument(link);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(document == null) {
            return null;
        }

        String source = document.select("div[class=play-video]").select("iframe").attr("src");

        // Protocol-relative iframe sources need a scheme
        if (!source.startsWith("http")) {
            source = "https:" + source;
        }
        return source;
    }

    /**
     * Resolves the iframe like getSource, then loads the iframe page and returns the data-video of
     * the first server li whose text contains "Multiquality"; if none matches it returns the
     * iframe URL itself.
     */
    public String getNewSource(String link) {
        Element wrapper = null;
        String iframe = "";

        try {
            wrapper = getDocument(link);
            if (wrapper == null) return null;
            iframe = wrapper.select("div[class=play-video]").select("iframe").attr("src");
            if (!iframe.startsWith("http")) {
                iframe = "https:" + iframe;
            }
            // wrapper now holds the embed page, and the server list below is read from it.
            wrapper = getDocument(iframe);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(wrapper == null) {
            return null;
        }

        Elements servers = wrapper.select("ul[class=list-server-items]").select("li");
        for(Element el: servers) {
            if(el.text().contains("Multiquality")) {
                return el.attr("data-video");
            }
        }
        return iframe;
    }

    @Override
    public Anime getInformation(String link) throws IOException {

        Element detail = getDocument(link);
        Elements content = detail.select("div[class=anime_info_body_bg]");
        Anime anime = new Anime();

        anime.setArtUrl(content.select("img").attr("src"));
        anime.setName(content.select("h1").text());
        anime.setType(content.select("p").eq(0).text());
        anime.setPlot(content.select("p").eq(1).text());
        anime.setGenres(content.select("p").eq(2).text());
        anime.setReleased(content.select("p").eq(3).text());
        anime.setAiringStatus(content.select("p").eq(4).text());
        anime.setOtherName(content.select("p").eq(5).text());
        anime.setLink(link);

        // The id, alias and default episode come from hidden inputs and feed getEpisodeCdnUrl; the
        // id must be set before the loop, which reads it back with anime.getId().
        anime.setId(detail.select("input[class=movie_id]").attr("value"));
        String alias = detail.select("input[class=alias_anime]").attr("value");
        String defaultEpisode = detail.select("input[class=default_ep]").attr("value");

        // Each li of episode_page is one range of episodes bounded by ep_start and ep_end; each
        // range costs one request made with Jsoup.connect directly, without getDocument's status
        // handling.
        int size = detail.select("ul[id=episode_page]").select("li").size();
        for (int i = 0; i < size; i++) {

            String epStart = detail.select("ul[id=episode_page]").select("li").eq(i).select("a").attr("ep_start");
            String epEnd = detail.select("ul[id=episode_page]").select("li").eq(i).select("a").attr("ep_end");

            Document episodePage = Jsoup.connect(getEpisodeCdnUrl(epStart, epEnd, anime.getId(), defaultEpisode, alias)).get();

            Elements elements = episodePage.select("ul");
            // Episodes are listed newest first
            for (int j = elements.select("li").size()-1; j >= 0; j--) {
                String eTitle = elements.select("li").eq(j).select("a").text();
                String eLink = elements.select("li").eq(j).select("a").attr("href");
                // trim drops whitespace around the href before it is joined to BASE_URL.
                eLink = BASE_URL + eLink.trim();
                Episode episode = new Episode(eTitle, eLink);
                // The episode's anime id is the anime's name, not the movie_id value.
                episode.setAnimeId(anime.getName());
                anime.setEpisode(episode);
            }
        }
        return anime;
    }

    /**
     * Builds the episode-range request, e.g. start 0 and end 100 give
     * "ajax/load-list-episode?ep_start=0&ep_end=100&id=…&default_ep=…&alias=…"; values are
     * concatenated as given.
     */
    public String getEpisodeCdnUrl(String epStart, String epEnd, String id, String defaultEpisode, String alias) {
         return BASE_CDN_URL +  "ajax/load-list-episode?ep_start="+epStart+"&ep_end="+epEnd+"&id="+id+"&default_ep="+defaultEpisode+"&alias="+alias;
    }

    @Override
    public Anime getRandomAnime() throws IOException {
        Anime anime = new Anime();

        String url = getUrl(ANIME_LIST_ALL, getRandomNumber(1,55));
        Element element = getDocument(url);
        Elements ulElement = element.select("div[class=anime_list_body]").select("ul[class=listing]").select("li");
        // getRandomNumber is inclusive, so with 40 items this picks index 0 to 39; an empty page
        // gives max -1 and a bound of 0, which Random.nextInt rejects with
        // IllegalArgumentException.
        int random = getRandomNumber(0 , ulElement.size() - 1);

        Elements animeInfo = ulElement.eq(random);
        Element animeInfoDoc = Jsoup.parse(animeInfo.attr("title"));

        anime.setLink(BASE_URL + animeInfo.select("a").attr("href"));
        anime.setArtUrl(animeInfoDoc.select("div[class=thumnail_tool]").select("img").attr("src"));
        Elements content = animeInfoDoc.select("div[style=float: left; width: 300px]");
        anime.setName(content.select("a[class=bigChar]").text());
        anime.setGenres(content.select("p").eq(0).text());
        anime.setReleased(content.select("p").eq(1).text());
        anime.setAiringStatus(content.select("p").eq(2).text());
        anime.setPlot(content.select("p").eq(3).text());
        anime.setAnimeType(ListType.RANDOM);
        return anime;
    }

    @Override
    public String getAnimeListBy(String character, int nextPage) {
        if (character.startsWith("http")){
            return getUrl(character, nextPage);
        }
        return getUrl(ANIME_LIST_BY_CHARACTER + character, nextPage);
    }

    @Override
    public ArrayList<Genre> getGenres() throws IOException {
        // The home page is fetched with Jsoup.connect rather than getDocument, so its status code
        // is not checked here.
        Element element = Jsoup.connect(BASE_URL).get();
        ArrayList<Genre> arrayList = new ArrayList<>();

        // Links in the hidden genre menu become TYPE_GENRE entries named by their title attribute;
        // then the second menu_series nav (index 1) yields TYPE_SEASON entries, so genres always
        // precede seasons in the result.
        int genreSize = element.select("li[class=movie genre hide]")
                .select("ul").select("li")
                .size();
        for (int i = 0; i < genreSize; i++) {
            Genre genre = new Genre();
            genre.setType(ListType.TYPE_GENRE);
            genre.setName(element.select("li[class=movie genre hide]")
                    .select("ul").select("li")
                    .select("a").eq(i).attr("title"));
            genre.setUrl(BASE_URL+ element.select("li[class=movie genre hide]")
                    .select("ul").select("li")
                    .select("a").eq(i).attr("href"));
            arrayList.add(genre);
        }

        int typeSize = element.select("nav[class=menu_series cron]").eq(1)
                .select("ul").select("li")
                .size();
        for (int i = 0; i < typeSize; i++) {
            Genre genre = new Genre();
            genre.setType(ListType.TYPE_SEASON);
            genre.setName(element.select("nav[class=menu_series cron]").eq(1)
                    .select("ul").select("li")
                    .select("a").eq(i).attr("title"));
            genre.setUrl(BASE_URL+ element.select("nav[class=menu_series cron]").eq(1).select("ul")
                    .select("li")
                    .select("a").eq(i).attr("href"));
            arrayList.add(genre);
        }

        return arrayList;
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        // Null is returned when the list page does not answer with status 200.
        Element doc = getDocument(ANIME_LIST_ALL);
        if (doc == null) return null;

        ArrayList<Genre> arrayList = new ArrayList<>();

        // Each first-char li becomes an ANIME_LIST_BY entry whose URL is BASE_URL + href, so it
        // starts with "http" and getAnimeListBy pages it as it is.
        Elements elements = doc.select("li[class=first-char]");
        for (Element element : elements) {
            Genre genre = new Genre();
            genre.setName(element.text());
            genre.setUrl(BASE_URL+ element.select("a").attr("href"));
            genre.setType(ListType.ANIME_LIST_BY);
            arrayList.add(genre);
        }

        return arrayList;
    }
}
