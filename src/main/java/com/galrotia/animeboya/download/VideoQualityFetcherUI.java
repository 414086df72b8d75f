/*
 * Lets the user pick a video quality for an episode from a bottom sheet, then plays, opens or
 * downloads the chosen stream. Construction shows the sheet in a loading state. getDownloadLinks
 * scrapes on a background executor, and the scraper callbacks fill the shared qualities list that
 * item positions index into. A click routes the chosen URL according to the externalPlayer and
 * externalDownloader flags. Any dismissal cancels an unfinished scrape and shows an interstitial
 * ad.
 */
package com.galrotia.animeboya.download;

import android.app.Activity;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.scrapers.anime.VideoScraperCallback;
import com.galrotia.animeboya.scrapers.anime.sources.AnimeSeries;
import com.galrotia.animeboya.scrapers.anime.sources.FourAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GenoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime;
import com.galrotia.animeboya.scrapers.anime.sources.GogoAnime2;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.Scraper;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.VideoScraper_;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class VideoQualityFetcherUI implements VideoScraperCallback, OnItemClickListener {

    /**
     * Holds the qualities in the order the sheet shows them, so a clicked position indexes
     * straight into this list.
     */
    private final ArrayList<Quality> qualities = new ArrayList<>();
    private final Activity activity;
    private BottomSheet bottomSheet;
    private Ads ads;
    private boolean externalDownloader;
    private boolean externalPlayer;
    private Future<?> videoFetcher;
    /**
     * Page URL reported by the scraper, passed along with the chosen quality URL to internal
     * downloads.
     */
    private String src;
    private String animeName;
    private String epName;
    /**
     * Source index read from the cache in init and used by getDownloadLinks.
     */
    private int source;

    /**
     * Player-only mode: a click always opens the external player, and the anime and episode names
     * stay null.
     */
    public VideoQualityFetcherUI(Activity activity) {
        // for external player
        this.activity = activity;
        this.externalPlayer = true;
        init();
    }

    public VideoQualityFetcherUI(Activity activity, String animeName, String epName) {
        this.activity = activity;
        this.animeName = animeName;
        this.epName = epName;
        init();
    }

    public void dismiss() {
        bottomSheet.dismiss();
    }

    public void getDownloadLinks(final String url) {
        // The Future is kept so that onDismiss can interrupt a scrape that is still running.
        videoFetcher =
                DefaultExecutorSupplier
                        .getInstance()
                        .forBackgroundTasks()
                        .submit(
                                new PriorityRunnable(Priority.IMMEDIATE) {

                                    @Override
                                    public void run() {
                                        VideoScraper_ scraper =
                                                new VideoScraper_(
                                                        url, VideoQualityFetcherUI.this, ABConstants.Scrapers.OPTION_1_2);
                                        scraper.fetch(source);
                                    }
                                });
    }

    /**
     * Each index from 0 to 4 picks one source scraper; any other index returns an empty string.
     */
    public String getSrcUrl(String episodeUrl, int source) {
        String url = "";
        switch (source) {
            case 0:
                url = new GogoAnime().getNewSource(episodeUrl);
                break;
            case 1:
                url = new AnimeSeries().getNewSource(episodeUrl);
                break;
            case 2:
                url = new FourAnime().getSource(episodeUrl);
                break;
            case 3:
                url = new GogoAnime2().getNewSource(episodeUrl);
                break;
            case 4:
                url = new GenoAnime().getSource(episodeUrl);
                break;
        }
        return url;
    }

    public void hideProgress() {
        bottomSheet.setLoading(false);
    }

    /**
     * Called from both constructors. The activity must be a BaseActivity for the cast to its
     * fragment manager, and the sheet appears at once with no items and a spinner.
     */
    public void init() {
        source = ABCache.getInstance().getSource();
        externalDownloader = ABCache.getInstance().getSettingsBool("external_downloader");
        ads = new Ads(activity);
        ads.initInterstitialAd(false);
        bottomSheet =
                new BottomSheet.Builder(new ArrayList<BottomSheetItem>(), this)
                        .setHeader(new BottomSheetItem(R.drawable.ic_file_download, "Please wait"))
                        .setAutoClose(true)
                        .showLoading(true)
                        .build();
        bottomSheet.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    public void initList(ArrayList<BottomSheetItem> data) {
        hideProgress();
        setTitle("Select Quality");
        bottomSheet.addNewItems(data);
    }

    @Override
    public void onDismiss() {
        Future<?> future = videoFetcher;
        // cancel(true) interrupts the scraping task if it is still running; the ad below is shown
        // on every dismissal, whatever caused it.
        if (future != null && !future.isDone()) {
            videoFetcher.cancel(true);
        }
        ads.showInterstitial();
    }

    @Override
    public void onFallback(String url) {
        dismiss();
    }

    @Override
    public void onItemClick(int position) {
        // externalPlayer takes priority over the external_downloader setting, and the internal
        // download runs only when both are off.
        if (externalPlayer) {
            BaseActivity.startExternalPlayer(this.qualities.get(position).getQualityUrl());
        } else if (externalDownloader) {
            BaseActivity.launchBrowser(this.qualities.get(position).getQualityUrl());
        } else {
            String qUrl = this.qualities.get(position).getQualityUrl();
            // src is the url passed to onScraperSuccess; it goes along with the chosen quality
            // URL.
            DownloadUtil.download(activity, qUrl, src, epName, animeName);
            BaseActivity.showToast("Download will be started shortly");
        }
        dismiss();
    }

    @Override
    public void onRetry(byte backupSourceServer) {
        BaseActivity.showToast("Something went wrong please try again");
        dismiss();
    }

    @Override
    public void onScraperFailed(byte backupSourceServer) {
        dismiss();
    }

    @Override
    public void onScraperSuccess(ArrayList<Scraper> scrapers, String url) {
        src = url;
        // After each scraper, its qualities are appended and the full item list is rebuilt for
        // initList; for example, scrapers with 2 and 3 qualities give calls with 2 and then 5
        // items.
        Iterator<Scraper> it = scrapers.iterator();
        while (it.hasNext()) {
            qualities.addAll(it.next().getQualityUrls());
            ArrayList<BottomSheetItem> qualityList = new ArrayList<>();
            for (int i = 0; i < this.qualities.size(); i++) {
                qualityList.add(new BottomSheetItem(this.qualities.get(i).getQuality()));
            }
            initList(qualityList);
        }
    }

    public void setTitle(String title) {
        bottomSheet.setHeader(new BottomSheetItem(R.drawable.ic_file_download, title));
    }

    /**
     * Shows the sheet that init built.
     */
    public void show() {
        bottomSheet.show(((BaseActivity) activity).getSupportFragmentManager(), null);
    }

    public void showProgress() {
        bottomSheet.setLoading(true);
    }
}
