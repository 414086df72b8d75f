/*
 * Scrapes a second anime site into the same Anime, Episode and Genre models, using jsoup and the
 * same SourceBase methods. start maps the list type to a browse URL, applies getUrl, fetches the
 * page and passes its card blocks to getList. Type 6 instead posts the keyword and page to a
 * search endpoint and parses the reply with the same getList. Site-relative links start with "./",
 * which is stripped before BASE_URL is put in front. getRandomAnime follows a menu link and reuses
 * getInformation.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import android.text.TextUtils;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.Log;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

public class GenoAnime extends SourceBase{

   /**
    * Ends with "/" so that the constants and stripped relative links join without adding a slash.
    */
   public static final String BASE_URL ="https://genoanime.com/";
    private static final String POPULAR_ANIME =  BASE_URL + "browse?sort=top_rated";
    private static final String RECENT_SUB  =  BASE_URL + "browse?sort=latest&genre=subbed";
    private static final String RECENT_DUB  =  BASE_URL + "browse?sort=latest&genre=dubbed";
    private static final String ANIME_LIST_ALL  =  BASE_URL + "browse?sort=a-z";
    private static final String ANIME_MOVIES  =  BASE_URL + "browse?&genre=Movie";
    private static final String GENRE_URL  =  BASE_URL + "browse?genre=";
    private static final String ONGOING = BASE_URL + "browse?sort=latest";
    private static final String SEARCH_URL = "https://genoanime.com/data/searchdata.php";

    public GenoAnime(AnimeScraperCallback callback, byte type, int limit){
        super(callback, type, limit);

    }
    public GenoAnime(AnimeScraperCallback callback, byte type, String keyword){
        super(callback, type, keyword);

    }
    public GenoAnime(){}

    @Override
    public ArrayList<Anime> getList(Elements elements) throws HttpStatusException {
        ArrayList<Anime> list = new ArrayList<>();
        // An empty or null card set throws a 404 HttpStatusException, so callers get an exception
        // rather than an empty list.
        if(elements == null || elements.size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }
        for(int i=0; i< elements.size(); i++){
            // limit counts cards; a positive limit stops the loop at that index, and zero or a
            // negative limit keeps every card.
            if(limit > 0 && limit == i)
                break;
            Element item = elements.get(i);
            final Anime anime = new Anime();
            String link = item.selectFirst("a").attr("href");
            // "./a/b" becomes BASE_URL + "a/b".
            anime.setLink(BASE_URL + link.replace("./", ""));
            // The art path is held in the data-setbg attribute rather than an img src.
            String artUrl = item.select("div[class=product__item__pic set-bg]").attr("data-setbg");
            anime.setArtUrl(BASE_URL + artUrl.replace("./", ""));
            anime.setCurrentEpisodeNum(item.select("div[class=ep]").text());
            // Only the exact text "Dub" marks a dub; any other text, including an empty one,
            // counts as not dubbed.
            boolean dub = TextUtils.equals(item.select("div[class=lang]").text(),"Dub");
            anime.setDub(dub);
            anime.setGenres(item.select("li").text());
            anime.setName(item.select("h5").text());
            if (callback != null)
                callback.onLoaded(anime);
            list.add(anime);
            Log.log(i+":"+anime.getName());
        }
        return list;
    }

    @Override
    public ArrayList<Genre> getGenres() throws IOException {
        ArrayList<Genre> list = new ArrayList<>();
        Element document = getDocument(BASE_URL + "browse");
        if(document == null)
            return list;

        // The browse page's filter form is split into lists: list 0 gives the first group of
        // entries, list 2 gives the genres, and list 1 is not read.
        Elements section = document.select("ul[class=ab-form-list]");
        Element firstSection = section.get(0);
        Elements lang = firstSection.select("li[class=ab-form-list__item]").select("input");

        for(Element element : lang) {
            String val = element.attr("value");
            if(val != null && !val.isEmpty()) {
                Genre genre = new Genre();
                genre.setUrl(GENRE_URL + val);
                genre.setName(element.attr("name"));
                // Type 9 is one of the types that start treats as a ready-made URL in keyword.
                genre.setType((byte) 9);
                list.add(genre);
            }
            // Because the list starts empty here, this caps the first group at 10 entries.
            if(list.size() == 10)
                break;
        }

        Element thirdSection = section.get(2);
        Elements genres = thirdSection.select("li[class=ab-form-list__item]").select("input");
        for(Element element : genres) {
            String val = element.attr("value");
            if(val != null && !val.isEmpty()) {
                Genre genre = new Genre();
                genre.setUrl(GENRE_URL + val);
                genre.setName(element.attr("name"));
                genre.setType(ListType.TYPE_GENRE);
                list.add(genre);
            }
        }
        return list;
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        ArrayList<Genre> list = new ArrayList<>();
        Element document = getDocument(BASE_URL + "browse");
        if(document == null)
            return list;
        // Each sort option becomes a browse?sort= URL with type 23.
        Elements category = document.select("select[class=selection]").select("option");
        for(Element element : category) {
            String val = element.attr("value");
            if(val != null && !val.isEmpty()) {
                Genre genre = new Genre();
                genre.setUrl(BASE_URL + "browse?sort=" + val);
                genre.setName(element.text());
                genre.setType((byte) 23);
                list.add(genre);
            }
        }
        return list;
    }

    @Override
    public Anime getInformation(String url) throws IOException {
        Anime anime = new Anime();
        Element document = getDocument(url);
        if(document == null)
            return anime;
        anime.setLink(url);
        // The cover path is held in data-setbg, joined to BASE_URL like the listing art.
        String artUrl = document.select("div[class=anime__details__pic set-bg]").attr("data-setbg");
        anime.setArtUrl(BASE_URL + artUrl.replace("./", ""));
        anime.setName(document.select("div[class=anime__details__title]").select("h3").text());
        anime.setOtherName(document.select("div[class=anime__details__title]").select("span").text());
        anime.setPlot(document.select("p[style=font-size:15px]").text());
        // The first detail column's list gives type, release and genres at positions 0 to 2, and
        // the second column's item 1 gives the airing status; each text keeps its label.
        Element details = document.select("div[class=col-lg-6 col-md-6]").get(0);
        details = details.selectFirst("ul");
        anime.setType(details.select("li").get(0).text());
        anime.setReleased(details.select("li").get(1).text());
        anime.setGenres(details.select("li").get(2).text());
        anime.setAiringStatus(document.select("div[class=col-lg-6 col-md-6]").get(1)
                .selectFirst("ul").select("li").get(1).text());
        Elements eps = document.select("a[class=episode]");
        for(Element ep : eps){
            // jsoup's select also matches the element itself, so each episode anchor yields one
            // episode.
            Elements elm = ep.select("a");
            for(Element epi : elm){
                String link = epi.attr("href");
                link = BASE_URL + link.replace("./", "");
                Episode episode = new Episode(epi.text(), link);
                episode.setAnimeId(anime.getName());
                anime.setEpisode(episode);
            }
        }
        anime.setSource(Sources.SOURCE_GENO_ANIME);
        return anime;
    }

    @Override
    public Anime getRandomAnime() throws Exception {
        Anime anime = new Anime();
        Element document = getDocument(BASE_URL);
        if(document == null)
            return anime;
        Elements elements = document.select("nav[class=header__menu mobile-menu]").select("ul");
        // The fifth menu entry supplies the link that getInformation then loads.
        String url = elements.select("li").get(4).select("a").attr("href");
        anime = getInformation(BASE_URL + url.replace("./", ""));
        // Episodes are cleared, so the random result carries only the detail fields.
        anime.setEpisodes(new ArrayList<>());
        return anime;
    }

    @Override
    public String getSource(String url) {
         Element document = null;
        try {
            document = getDocument(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(document == null)
            return null;
        // Returns the embed iframe's address, and jsoup returns an empty string when no such
        // iframe exists; null means only that the fetch failed.
        String source = document.select("iframe[id=iframe-to-load]").attr("src");
        Log.log("src:"+ source);
        return source;
    }

    @Override
    public String getSearchUrl(String keyword, int page) {
        // Searching goes through search, which posts a form instead of building a URL.
        return null;
    }

    public ArrayList<Anime> search(String keyword, int page) throws IOException {
        // Posts the keyword and page as form fields, and ignoreContentType lets jsoup parse a
        // reply that is not served as HTML.
        Document document = Jsoup.connect(SEARCH_URL)
                .method(Connection.Method.POST)
                .data("anime", keyword)
                .data("page", String.valueOf(page))
                .ignoreContentType(true).execute().parse();
        // The reply uses the same card markup as the listing pages, so getList reads both.
        return getList(document.select("div[class=col-lg-3 col-6]"));
    }

    @Override
    public String getAnimeListBy(String url, int page){
        // Appends the page as a page query parameter, e.g. page 2 gives url + "?page=2".
        return url + "?page=" + page;
    }
    @Override
    public ArrayList<Anime> start(int page) throws Exception {
        String url;
        // Here type 3 lists recent dubs and type 4 is unsupported; types 8, 9 and 19 use keyword
        // as a full URL.
        switch (type){
            case 0:
                url = ANIME_LIST_ALL;
                break;
            case 1:
                url = ANIME_MOVIES;
                break;
            case 2:
                url = RECENT_SUB;
                break;
            case 3:
                url = RECENT_DUB;
                break;
            case 5:
                url = POPULAR_ANIME;
                break;
            case 6:
                return search(keyword, page);
            case 7:
                url = ONGOING;
                break;
            case 8:
            case 9:
            case 19:
                url = keyword;
                break;
            case 4:
            case 20:
            case -99:
                throw new UnsupportedOperationException("This function is not available in selected source");
            default:
                url = BASE_URL;
                break;
        }
        // Paging is added for every branch except search, which returns earlier.
        url = getUrl(url, page);
        Log.log("url:"+ url);
        Element document = getDocument(url);
        if(document == null)
            return new ArrayList<>();
        return getList(document.select("div[class=col-lg-3 col-6]"));
    }
}
