/*
 * Scrapes one video site's listing pages, detail pages and player pages into Anime and Episode
 * models for the SourceBase framework. start builds a listing URL from the inherited type code and
 * the page number. It fetches the page through getDocument and hands the listing container to
 * getList, which turns each li into an Anime. getInformation and getSource each fetch one page
 * themselves. When that fetch fails they return an empty Anime or null. Site-relative hrefs are
 * made absolute by prefixing BASE_URL.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.Episode;

import org.jsoup.HttpStatusException;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

/**
 * Scrap infromation from the vidstreaming.io
 */
public class VidstreamingScraper extends SourceBase {
    /**
     * Host prefix for the relative hrefs read from list items, and the base of the search URL.
     */
    private static final String BASE_URL = "https://vidstreaming.io";
    private static final String ANIME_MOVIES = "https://vidstreaming.io/movies";
    private static final String NEW_SEASON = "https://vidstreaming.io/new-season";
    private static final String ONGOING = "https://vidstreaming.io/ongoing-series";
    private static final String RECENT_DUB = "https://vidstreaming.io/recently-added-dub";
    private static final String RECENT_RAW = "https://vidstreaming.io/recently-added-raw";
    /**
     * Equal to BASE_URL: recently added subbed episodes are read from the home page itself.
     */
    private static final String RECENT_SUB = "https://vidstreaming.io";
    private static final String POPULAR_ANIME = "https://vidstreaming.io/popular";

    /**
     * The constructors only forward to SourceBase, which holds the callback, the type code that
     * start switches on and the keyword that the search case uses.
     */
    public VidstreamingScraper(){
        super();
    }

    public VidstreamingScraper(byte type,String keyword){
        super(type,keyword);
    }

    public VidstreamingScraper(byte type){
        super(type);
    }

    public VidstreamingScraper(AnimeScraperCallback callback, byte type,String keyword){
        super(callback, type,keyword);
    }

    public VidstreamingScraper(AnimeScraperCallback callback, byte type){
        super(callback, type);
    }

    @Override
    public ArrayList<Anime> getList(Elements html) throws HttpStatusException {
        ArrayList<Anime> list = new ArrayList<>();

        // An empty listing is thrown as a 404 HttpStatusException rather than returned as an empty
        // list, so an empty page reaches callers the same way as a missing one.
        if (html.select("li").size() == 0) {
            System.err.println("No Items");
            throw new HttpStatusException("No Items", 404, "url");
        }

        for (Element element : html.select("li")) {
            Anime anime = new Anime();
            // The href is site-relative, so "/videos/x-episode-1" becomes BASE_URL +
            // "/videos/x-episode-1".
            String animeLink = BASE_URL + element.select("a").attr("href");
            String imageLink = element.select("img").attr("src");
            // The title is the image's alt text and the episode label is the div.name text; a
            // missing element gives "" because Jsoup's attr and text return empty strings on empty
            // selections.
            String name = element.select("img").attr("alt");
            String episode = element.select("div[class=name]").text();
            String time = element.select("span[class=date]").text();

            anime.setName(name);
            anime.setArtUrl(imageLink);
            anime.setReleased(time);
            anime.setCurrentEpisodeNum(episode);
            anime.setLink(animeLink);
            // The same absolute URL is stored as both the anime link and the current-episode link.
            anime.setCurrentEpisodeLink(animeLink);

            list.add(anime);

            System.out.println("------------------------------------------------");
            System.out.println("Name:" + name);
            System.out.println("Link:" + animeLink);
            System.out.println("ImageLink:" + imageLink);
            System.out.println("Episode:" + episode);
            System.out.println("Time:" + time);
            System.out.println("------------------------------------------------");
        }
        return list;
    }

    @Override
    public Anime getInformation(String link) {
        Anime anime = new Anime();

        // document stays null when getDocument throws, and the check below then returns the Anime
        // with no fields set.
        Element document = null;
        try {
            document = getDocument(link);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (document == null) {
            return anime;
        }

        String name = document.selectFirst("span[class=date]").text();
        String summary = document.select("div[class=content-more-js]").text();

        anime.setName(name);
        anime.setPlot(summary);
        anime.setLink(link);

        System.out.println("Name:" + name);
        System.out.println("Summary:" + summary);

        System.out.println("Episode List:");
        // [class=...] compares the whole class attribute, so only a ul whose class is exactly
        // "listing items lists", in that order, supplies episode items.
        Elements episodesHtml = document.select("ul[class=listing items lists]").select("li");
        for (Element ep : episodesHtml) {
            String episodeLink = BASE_URL + ep.select("a").attr("href");
            String episodeNumber = ep.select("div[class=name]").text();
            String episodeTime = ep.select("span[class=date]").text();
            // One Episode is built per li from the anime name and the absolute episode link,
            // tagged with the anime's name as its id, and passed to setEpisode.
            Episode epInfo = new Episode(name, episodeLink);
            epInfo.setAnimeId(anime.getName());
            anime.setEpisode(epInfo);

            System.out.println("------------------------------------------------");
            System.out.println("Link:" + episodeLink);
            System.out.println("Episode:" + episodeNumber);
            System.out.println("Time:" + episodeTime);
            System.out.println("------------------------------------------------");
        }
        return anime;
    }

    @Override
    public ArrayList<Anime> start(int page) throws IOException {
        // url stays BASE_URL when the type code has no case, so the home page is fetched with no
        // page number.
        String url = BASE_URL;
        Element document;

        // Type codes: 1 movies, 2 recent sub, 3 recent dub, 4 new season, 5 popular, 6 search with
        // the keyword, 7 ongoing, 20 recent raw; getUrl comes from SourceBase.
        switch (type){
            case 1:{url=getUrl(ANIME_MOVIES,page);break;}
            case 4:{url=getUrl(NEW_SEASON,page);break;}
            case 5:{url=getUrl(POPULAR_ANIME,page);break;}
            case 6:{url=getSearchUrl(keyword,page);break;}
            case 2:{url=getUrl(RECENT_SUB,page);break;}
            case 7:{url=getUrl(ONGOING,page);break;}
            case 3:{url=getUrl(RECENT_DUB,page);break;}
            case 20:{url=getUrl(RECENT_RAW,page);break;}
            default:break;
        }
        document = getDocument(url);
        if(document==null)
            return new ArrayList<>();
        return getList(document.getElementsByClass("listing items"));
    }

    @Override
    public String getSource(String link) {
        String source = null;

        Element document = null;
        try {
            document = getDocument(link);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (document == null) {
            return source;
        }

        // The source is the src of the first iframe inside the first div.play-video.
        source = document.selectFirst("div[class=play-video]").selectFirst("iframe").attr("src");

        System.out.println("Source:" + source);

        return source;
    }

    @Override
    public ArrayList<Genre> getGenres() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getAnimeListBy(String genre, int page) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<Genre> getAnimeListFilter() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Anime getRandomAnime() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getSearchUrl(String query, int page){
        // The query is appended as is, without URL encoding; for "naruto" and page 2 this gives
        // BASE_URL + "/search.html?keyword=naruto&page=2".
        return BASE_URL+"/search.html?keyword="+query+"&page="+page;
    }

}
