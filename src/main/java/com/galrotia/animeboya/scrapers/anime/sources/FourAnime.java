/*
 * Scrapes one anime site's listing, search, detail, genre and episode pages with jsoup and turns
 * them into Anime, Episode and Genre models. start picks a URL from the list type held by
 * SourceBase, adds the page through getUrl or getAnimeListBy, fetches it with getDocument and
 * passes the listing container to getList. getList builds one Anime per card, stops at limit when
 * limit is positive, and hands each one to the callback as soon as it is built. getInformation and
 * getRandomAnime read the same detail-page layout, and getSource pulls the video address from an
 * episode page.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.scrapers.anime.URLHelper;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;

import org.jsoup.HttpStatusException;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads type, limit, keyword and callback from SourceBase; the no-argument constructor sets none
 * of them here, so it suits the URL-taking methods rather than start.
 */
public class FourAnime extends SourceBase{

    public static final String BASE_URL = "https://4anime.to";
    private static final String POPULAR_ANIME = "https://4anime.to/popular-this-week";
    private static final String NEW_SEASON = "https://4anime.to/browse?_sft_year=2020";
    private static final String RECENT_ANIME = "https://4anime.to/recently-added";
    private static final String ONGOING_ANIME = "https://4anime.to/browse?_sft_status=airing";
    /**
     * Listing URLs that already carry a query string; getUrl pages these with the sf_paged
     * parameter instead of a /page/ path.
     */
    private static final String ANIME_LIST = "https://4anime.to/browse?sort_order=title+asc";
    private static final String ANIME_MOVIES = "https://4anime.to/browse?sort_order=title+asc&_sft_type=movie";
    /**
     * Prefixes only; getGenres appends an option value to each to form a genre or season listing
     * URL.
     */
    private static final String ANIME_GENRE = "https://4anime.to/browse?_sft_genre=";
    private static final String ANIME_SEASON = "https://4anime.to/browse?_sft_season=";
    private static final String RANDOM_URL = "https://4anime.to/random";

    public FourAnime(AnimeScraperCallback callback, byte type, int limit){
        super(callback, type, limit);

    }
    public FourAnime(AnimeScraperCallback callback, byte type, String keyword){
        super(callback, type, keyword);

    }
    public FourAnime(){}

    @Override
    public ArrayList<Anime> getList(Elements elements) throws HttpStatusException {
        ArrayList<Anime> list = new ArrayList<>();
        // search results (type 6) use a different page layout
        if(type != 6) {
            ArrayList<Element> items = elements.select("div[id=headerDIV_4]");
            for (int i = 0; i < items.size(); i++) {
                // limit counts cards, so with limit 3 the cards at indices 0 to 2 are kept and the
                // loop breaks at i == 3; zero or a negative limit keeps every card.
                if (limit > 0 && limit == i)
                    break;
                Element item = items.get(i);
                Anime anime = new Anime();
                String name = item.getElementById("headerA_7").attr("alt");
                // The name comes from the first non-empty of three places: the link's alt, then
                // the image's alt, then the link text.
                if(name.isEmpty()) {
                    name = item.getElementById("headerIMG_6").attr("alt");

                    if(name.isEmpty())
                        name = item.getElementById("headerA_7").text();
                }
                anime.setName(name);
                String artUrl = item.getElementById("headerIMG_6").attr("src");
                if(artUrl.startsWith("http://")) {
                    artUrl = artUrl.substring(artUrl.lastIndexOf("/"));
                    artUrl = BASE_URL+"/image/"+artUrl;
                }

                else if(!artUrl.startsWith("https://4anime.to"))
                    artUrl = BASE_URL + artUrl;
                anime.setArtUrl(artUrl);

                String link;
                // Type 2 cards carry the latest episode in headerA_8, so the anime link is rebuilt
                // from the name with URLHelper.toSlug; every other type reads that slot as release
                // info and takes the card's own link.
                if(type == 2){
                    anime.setCurrentEpisodeNum(item.getElementById("headerA_8").text());
                    anime.setCurrentEpisodeLink(item.getElementById("headerA_8").attr("href"));
                    link =  BASE_URL +"/anime/"+ URLHelper.toSlug(anime.getName());
                } else{
                    anime.setReleased(item.getElementById("headerA_8").text());
                    link = item.getElementById("headerA_5").attr("href");
                    if(!link.startsWith("https://4anime.to"))
                        link = BASE_URL +(!link.startsWith("/anime/") ? "/anime" + link : link);
                }
                anime.setLink(link);
                // The dub flag comes only from "(Dub)" appearing in the name.
                anime.setDub(anime.getName().contains("(Dub)"));
                anime.setSource(Sources.SOURCE_FOUR_ANIME);
                anime.setAnimeType(type);
                if (callback != null)
                    callback.onLoaded(anime);
                list.add(anime);
            }
        } else{
            // Search results use a different card block, and fields here are read by tag instead
            // of by id.
            ArrayList<Element> items = elements.select("div[id=headerDIV_95]");
            for (int i = 0; i < items.size(); i++) {
                if (limit > 0 && limit == i)
                    break;
                Element item = items.get(i);
                Anime anime = new Anime();
                // The href of the first anchor in the card, which attr reads from the first
                // matched element.
                String link = item.select("a").attr("href");
                if(!link.startsWith("https://4anime.to"))
                    link = BASE_URL + link;
                anime.setLink(link);
                String artUrl = item.select("a[class=bookmarklist1]").attr("src");
                if(artUrl.startsWith("http://")) {
                    artUrl = artUrl.substring(artUrl.lastIndexOf("/"));
                    artUrl = BASE_URL + "/image/" + artUrl;
                }

                if(!artUrl.startsWith("https://4anime.to"))
                    artUrl = BASE_URL +(!artUrl.startsWith("/anime/") ? "/anime" + artUrl : artUrl);

                anime.setArtUrl(artUrl);
                String name = item.select("div").text();
                // The name is the div text before its first "/".
                anime.setName(name.substring(0, name.indexOf("/")));
                // The first span gives the release info and the last span gives the airing status.
                anime.setReleased(item.select("span").first().text());
                anime.setAiringStatus(item.select("span").last().text());
                anime.setDub(anime.getName().contains("(Dub)"));
                anime.setSource(Sources.SOURCE_FOUR_ANIME);
                anime.setAnimeType(type);
                if (callback != null)
                    callback.onLoaded(anime);
                list.add(anime);
            }
        }
        return list;
    }

    @Override
    public ArrayList<Genre> getGenres() throws IOException {
        ArrayList<Genre> list = new ArrayList<>();
        // Genres and seasons both come from the filter form on the browse page; a null document
        // yields an empty list.
        Element document = getDocument(BASE_URL + "/browse");
        if(document == null)
            return list;
        Elements genres = document.select("li[class=sf-field-taxonomy-genre]")
                .select("select[class=sf-input-select]").select("option");
        for(Element element : genres){
            String val = element.attr("value");
            // Options with an empty value are skipped, so only real filter choices become entries.
            if(val != null && !val.isEmpty()) {
                Genre genre = new Genre();
                genre.setUrl(ANIME_GENRE + val);
                genre.setName(element.text());
                genre.setType(ListType.TYPE_GENRE);
                list.add(genre);
            }
        }

        // Season options are appended after all genres, and the two kinds are told apart by their
        // type.
        Elements season = document.select("li[class=sf-field-taxonomy-season]")
                .select("select[class=sf-input-select]").select("option");
        for(Element element : season){
            String val = element.attr("value");
            if(val != null && !val.isEmpty()) {
                Genre genre = new Genre();
                genre.setUrl(ANIME_SEASON + val);
                genre.setName(element.text());
                genre.setType(ListType.TYPE_SEASON);
                list.add(genre);
            }
        }
        return list;
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        throw new UnsupportedOperationException("This function is not supported by this source");
    }

    @Override
    public Anime getInformation(String url) throws IOException {
        Anime anime = new Anime();
        Element document = getDocument(url);
        if(document == null)
            return anime;
        // The cover src is treated as a site-relative path and prefixed with BASE_URL.
        String artUrl = BASE_URL + document.getElementsByClass("cover").select("img").attr("src");
        String name = document.getElementsByClass("titlemobile1").text();
        anime.setName(name);
        anime.setArtUrl(artUrl);
        anime.setLink(url);
        // The result starts with "Genres: " and every name is followed by ", ", the last one
        // included.
        StringBuilder genres = new StringBuilder("Genres: ");
        // Only the second tags-mobile block (index 1) holds the genre links.
        ArrayList<Element> elements = document.getElementsByClass("tags-mobile").eq(1).select("a");
        for(Element element: elements ){
            genres.append(element.text());
            genres.append(", ");
        }

        anime.setGenres(genres.toString());
        StringBuilder desc = new StringBuilder();
        for(Element element : document.select("div[id=description-mob]").select("p")){
            // The paragraph that reads exactly "Description" is skipped, and each other paragraph
            // is appended after a space, so the plot begins with a space.
            if(element.text().equals("Description"))
                continue;
            desc.append(" ").append(element.text());
        }
        anime.setPlot(desc.toString());
        Elements detail = document.select("div[class=details flat-panel]");
        // Detail rows are read by position: row 0 gives the type, the second link of row 2 the
        // release, and row 3 the status.
        anime.setType("Type: " + detail.select("div[class=detail]").eq(0).select("a").text());
        anime.setReleased("Released: " + detail.select("div[class=detail]").eq(2).select("a").eq(1).text());
        anime.setAiringStatus("Status: " + detail.select("div[class=detail]").eq(3).select("a").text());
        anime.setDub(name.contains("(Dub)"));

        // Only the episode range list marked active is read.
        Elements items = document.select("ul[class=episodes range active]");
        for(Element element : items.select("li")){
            Episode episode = new Episode(element.select("a").text(), element.select("a").attr("href"));
            // Episodes are tied to their anime by the anime's name.
            episode.setAnimeId(anime.getName());
            anime.setEpisode(episode);
        }
        anime.setSource(Sources.SOURCE_FOUR_ANIME);
        return anime;
    }

    @Override
    public Anime getRandomAnime() throws Exception {
        Anime anime = new Anime();
        Document document = getDocument(RANDOM_URL);
        if(document == null)
            return anime;
        String artUrl = BASE_URL + document.getElementsByClass("cover").select("img").attr("src");
        anime.setArtUrl(artUrl);
        anime.setName(document.getElementsByClass("titlemobile1").text());
        // location() stores the fetched page's own URL, not RANDOM_URL, as the link.
        anime.setLink(document.location());
        StringBuilder genres = new StringBuilder("Genres: ");
        ArrayList<Element> elements = document.getElementsByClass("tags-mobile").eq(1).select("a");
        for(Element element: elements ){
            genres.append(element.text());
            genres.append(", ");
        }

        anime.setGenres(genres.toString());
        StringBuilder desc = new StringBuilder();
        for(Element element : document.select("div[id=description-mob]").select("p")){
            if(element.text().equals("Description"))
                continue;
            desc.append(" ").append(element.text());
        }
        anime.setPlot(desc.toString());
        Elements detail = document.select("div[class=details flat-panel]");
        anime.setType("Type: " + detail.select("div[class=detail]").eq(0).select("a").text());
        anime.setReleased("Released: " + detail.select("div[class=detail]").eq(2).select("a").eq(1).text());
        anime.setAiringStatus("Status: " + detail.select("div[class=detail]").eq(3).select("a").text());
        anime.setAnimeType(ListType.RANDOM);
        return anime;
    }

    @Override
    public String getSource(String url) {
        Element document = null;
        try {
            // An IOException is printed and swallowed, so a failed fetch and a null document both
            // return null.
            document = getDocument(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(document == null)
            return null;
        String source = document.select("source").attr("src");
        // For this host the host part is swapped for a longer storage path, and everything from
        // the first "?" on is cut.
        if(source.startsWith("https://v1.4animu.me")){
            source = source.replace("v1.4animu.me", "storage.googleapis.com/justawesome-183319.appspot.com/v1.4animu.me");
            source = source.substring(0, source.indexOf("?"));
        }
        return source;
    }

    @Override
    public String getUrl(String url, int page) {
        // Browse URLs already have a query, so the page becomes a parameter; others get a path,
        // e.g. RECENT_ANIME with page 3 gives RECENT_ANIME + "/page/3".
        if(url.contains("/browse?"))
            return  getAnimeListBy(url, page);
        else
            return url + "/page/" + page;
    }

    @Override
    public String getAnimeListBy(String url, int page){
        return url + "&sf_paged=" + page;
    }

    @Override
    public String getSearchUrl(String keyword, int page) {
        // The page argument is not used, so each search builds the same single URL.
        return BASE_URL + "/?s=" + keyword;
    }

    @Override
    public ArrayList<Anime> start(int page) throws Exception {
        String url;
        // Types 8, 9 and 19 treat keyword as a full browse URL, such as one built by getGenres;
        // types 3, 20 and -99 throw; any other unlisted type pages the home page.
        switch (type){
            case 0:
                url = getUrl(ANIME_LIST, page);
                break;
            case 1:
                url = getUrl(ANIME_MOVIES, page);
                break;
            case 2:
                url = getUrl(RECENT_ANIME, page);
                break;
            case 4:
                url = getUrl(NEW_SEASON, page);
                break;
            case 5:
                url = getUrl(POPULAR_ANIME, page);
                break;
            case 6:
                url = getSearchUrl(keyword, page);
                break;
            case 7:
                url = getUrl(ONGOING_ANIME, page);
                break;
            case 8:
            case 9:
            case 19:
                url = getAnimeListBy(keyword, page);
                break;
            case 3:
            case 20:
            case -99:
                throw new UnsupportedOperationException("This function is not available in selected source");
            default:
                url = getUrl(BASE_URL, page);
                break;
        }
        System.err.println(url);
        Element document = getDocument(url);
        if(document == null)
            return new ArrayList<>();
        // Only the listing container is passed on, and getList then looks for the cards inside it.
        return getList(document.select("div[id=headerDIV_2]"));
    }
}
