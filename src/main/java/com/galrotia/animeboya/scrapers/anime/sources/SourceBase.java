/*
 * Base for site scrapers: its constructors set the request settings (type, keyword, limit,
 * callback), and it fetches pages with getDocument and builds paged URLs. Subclasses implement the
 * listing, detail, search and genre operations declared abstract here, reading those settings.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.jsoup.nodes.Document;

import org.jsoup.select.Elements;

public abstract class SourceBase {

    /**
     * Selects the listing a subclass fetches in start; constructors that omit it leave it 0.
     */
    public byte type;
    public String keyword;
    /**
     * Stays -1 unless a limit constructor sets it; nothing in this class reads it.
     */
    public int limit = -1;
    /**
     * May be null; GogoAnime2.getList only notifies when it is set.
     */
    public AnimeScraperCallback callback;

    public SourceBase() {

    }

    public SourceBase(byte type) {
        this.type = type;
    }

    public SourceBase(AnimeScraperCallback callback, byte type) {
        this.callback = callback;
        this.type = type;
    }

    public SourceBase(byte type, String search) {
        this.type = type;
        this.keyword = search;
    }

    public SourceBase(byte type, int limit) {
        this.type = type;
        this.limit = limit;
    }

    public SourceBase(AnimeScraperCallback callback, byte type, String search) {
        this.callback = callback;
        this.type = type;
        this.keyword = search;
    }

    public SourceBase(AnimeScraperCallback callback, byte type, int limit) {
        this.callback = callback;
        this.type = type;
        this.limit = limit;
    }

    public SourceBase(AnimeScraperCallback callback, int limit) {
        this.callback = callback;
        this.limit = limit;
    }

    /**
     * Inclusive on both ends: min 1 and max 55 give nextInt(55) + 1, i.e. 1 to 55; max must be at
     * least min, or nextInt receives a bound of 0 or less and throws.
     */
    public static int getRandomNumber(int min,int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Returns the parsed page only for status 200; any other status yields null, with an extra
     * message for 404, so callers must check for null. The status is printed on every call.
     */
    public Document getDocument(String url) throws IOException {

        Connection connection = Jsoup.connect(url);

        Connection.Response response = connection.execute();

        System.out.println("Status:" + response.statusCode());

        if(response.statusCode() == 200) {
            return response.parse();
        } else if (response.statusCode() == 404) {
            System.err.println("404 Page Not Found");
        }
        return null;

    }

    /**
     * Appends the page with '&' when the url already carries a query string, otherwise with '?'.
     */
    public String getUrl(String url,int nextPage){
        return url+(url.contains("?") ? "&page=" : "?page=")+nextPage;
    }

    /**
     * Implementations fetch page nextPage of the listing chosen by type.
     */
    public abstract ArrayList<Anime> start(int nextPage) throws Exception;

    public abstract Anime getInformation(String url) throws IOException;

    public abstract Anime getRandomAnime() throws Exception;

    public abstract String getSearchUrl(String keyword,int nextPage);

    public abstract String getAnimeListBy(String character, int nextPage);

    public abstract ArrayList<Genre> getGenres() throws IOException;

    public abstract String getSource(String providerUrl);

    public abstract ArrayList<Genre> getAnimeListFilter() throws IOException;

    /**
     * Turns a selected list container into Anime items.
     */
    public abstract ArrayList<Anime> getList(Elements element) throws HttpStatusException;

}
