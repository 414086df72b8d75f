/*
 * Turns an episode page URL into playable video links. fetch gets the embed URL from the chosen
 * source class and repairs it into a valid URL. It then builds Scraper instances for scraperNumber
 * and keeps only those that return qualities. handleResult then runs on the main thread. It
 * reports success with that list, a fallback with the bare embed URL, or a retry or failure with
 * scraperNumber. srcUrl, scraperNumber and exception are written during fetch and read by
 * handleResult.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import android.webkit.URLUtil;

import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.scrapers.Option1_2;
import com.galrotia.animeboya.scrapers.anime.VideoScraperCallback;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.utils.constants.ABConstants.Scrapers;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

/**
 * class to scrap video link
 * */
public class VideoScraper_{
    /**
     * Embed URL found by fetch; it is also passed to the success and fallback callbacks.
     */
    private String srcUrl;
    private final String url;
    private byte scraperNumber;
    private final VideoScraperCallback callback;
    /**
     * Set in fetch's catch; handleResult reads it to choose between the success and failure paths.
     */
    private Exception exception;

    public VideoScraper_(String url, VideoScraperCallback callback, byte scraperNumber){
        this.url=url;
        this.callback=callback;
        this.scraperNumber=scraperNumber;
    }

    /**
     * The source parameter picks the source page in the first switch. The scraperNumber field
     * picks the link scraper in the second switch, and it is the value the retry and failure
     * callbacks report.
     */
    public void fetch(int source){
        // Declared outside the try so the finally block can hand it over even after an exception.
        ArrayList<Scraper> scrapers=new ArrayList<>();

        try {
            // newSrc stays empty for the FourAnime and GenoAnime cases; OPTION_1_2 uses it only
            // when it is non-empty.
            String newSrc="";//used for some special case
            boolean isGenoAnime=false;
            switch (source){
                case Sources.SOURCE_GOGO:
                    srcUrl=new GogoAnime().getSource(url);
                    newSrc=new GogoAnime().getNewSource(this.url);
                    break;
                case Sources.SOURCE_ANIME_SERIES:
                    srcUrl=new AnimeSeries().getSource(url);
                    newSrc=new AnimeSeries().getNewSource(this.url);
                    break;
                case Sources.SOURCE_FOUR_ANIME:
                    srcUrl=new FourAnime().getSource(url);
                    newSrc="";
                    // Unless a Scrapers constant equals -1, the second switch takes its default
                    // case and wraps srcUrl as a single quality; this -1 is also what retry and
                    // failure report.
                    this.scraperNumber=-1;
                    break;
                case Sources.SOURCE_GOGO_2:
                    srcUrl=new GogoAnime2().getSource(url);
                    newSrc=new GogoAnime2().getNewSource(this.url);
                    break;
                case Sources.SOURCE_GENO_ANIME:
                    srcUrl=new GenoAnime().getSource(url);
                    // isGenoAnime is true unless the URL contains that host, and each option case
                    // below then uses OptionGenoAnime instead of its usual scraper.
                    isGenoAnime=!srcUrl.contains("streamani.net");
                    break;
            }

            //sometimes the link return is malformed
            //it will convert it to a valid url
            if(!URLUtil.isValidUrl(srcUrl)){
                srcUrl=srcUrl.startsWith("//")?"https:"+srcUrl:"http://"+srcUrl;
            }
            //sometimes the link return is malformed
            //it will convert it to a valid url
            if(!newSrc.isEmpty()&&!URLUtil.isValidUrl(newSrc)){
                newSrc=newSrc.startsWith("//")?"https:"+newSrc:"http://"+newSrc;
            }

            Log.log("VideoScraper:src:"+srcUrl);
            Log.log("VideoScraper:newSrc:"+newSrc);

            Scraper scraper=null;

            // Each option case ends with one primary scraper, dropped when it has no qualities;
            // some cases first add extra scrapers, so extras come first in the list and the
            // primary last.
            switch (this.scraperNumber){
                case Scrapers.OPTION_1: {
                    //gogoanime source
                    if (isGenoAnime) {
                        scraper = new OptionGenoAnime(srcUrl);
                    } else {
                        scraper = new _Option1(srcUrl);
                    }
                    // For OptionGenoAnime and XtremeCDN this call does the fetch and caches the
                    // entries for later calls.
                    if (scraper.getQualityUrls().size() <= 0) {
                        scraper = null;
                    }
                    break;
                }
                case Scrapers.OPTION_2:{
                    //animeseries source
                    if(isGenoAnime){
                        scraper=new OptionGenoAnime(srcUrl);
                    }else {
                        scraper = new Option1_2(srcUrl);
                    }
                    if (scraper.getQualityUrls().size() <= 0) {
                        scraper = null;
                    }
                    break;
                }
                case Scrapers.OPTION_3:{
                    if(isGenoAnime){
                        scraper=new OptionGenoAnime(srcUrl);
                    }else {
                        scraper = new XtremeCDN(srcUrl);
                    }
                    if (scraper.getQualityUrls().size() <= 0) {
                        scraper = null;
                    }
                    break;
                }
                case Scrapers.OPTION_1_2:{
                    if(isGenoAnime){
                        scraper=new OptionGenoAnime(srcUrl);
                    }else {
                        //xtremeCdn source
                        if (!newSrc.equals("")) {
                            Option1_2 option2 = new Option1_2(newSrc);

                            if (option2.getQualityUrls().size() > 0) {
                                scrapers.add(option2);
                            }
                        }
                        XtremeCDN xtremeCDN = new XtremeCDN(srcUrl);
                        if (xtremeCDN.getQualityUrls().size() > 0) {
                            scrapers.add(xtremeCDN);
                        }
                        scraper = new _Option1(srcUrl);
                    }
                    if (scraper.getQualityUrls().size() <= 0) {
                        scraper = null;
                    }
                    break;
                }
                case Scrapers.OPTION_1_2_3:{
                    if(isGenoAnime){
                        scraper=new OptionGenoAnime(srcUrl);
                    }else {
                        // OPTION_1_2_3 tries _Option1 and Option1_2 on srcUrl, with XtremeCDN on
                        // srcUrl as the primary.
                        _Option1 option1 = new _Option1(srcUrl);
                        if (option1.getQualityUrls().size() > 0) {
                            scrapers.add(option1);
                        }
                        Option1_2 option2 = new Option1_2(srcUrl);
                        if (option2.getQualityUrls().size() > 0) {
                            scrapers.add(option2);
                        }
                        scraper = new XtremeCDN(srcUrl);
                    }
                    if (scraper.getQualityUrls().size() <= 0) {
                        scraper = null;
                    }
                    break;
                }

                default:
                    // Any other number wraps srcUrl unchanged as an "HD" entry with no network
                    // call, so this scraper is always added.
                    scraper=new DefScraper(new Quality("HD",srcUrl));
                    break;
            }

            if(scraper!=null)
                scrapers.add(scraper);

        } catch (Exception e) {
            // Scrapers added before the exception stay in the list, but handleResult ignores them
            // once exception is set.
            e.printStackTrace();
            exception=e;
        }finally {
            // finally posts handleResult to the main thread, so the callback runs there once per
            // fetch, whether or not an exception occurred.
            DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> handleResult(scrapers));
        }
    }

    private void handleResult(ArrayList<Scraper> scrapers){
        if(exception==null){
            if(scrapers.size()>0){
                callback.onScraperSuccess(scrapers,srcUrl);
            }else {
                //fallback scraper
                callback.onFallback(srcUrl);
            }
        }else {
            // TLS handshake failures and socket timeouts lead to onRetry with the same
            // scraperNumber; any other exception leads to onScraperFailed.
            if(exception instanceof SSLHandshakeException||exception instanceof SocketTimeoutException){
                callback.onRetry(scraperNumber);
            }else {
                callback.onScraperFailed(scraperNumber);
            }
        }
    }
}
