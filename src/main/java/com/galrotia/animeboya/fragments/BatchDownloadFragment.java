/*
 * Resolves direct video links for a batch of episodes of the active anime and queues them for
 * download. getLinks picks up to 12 episodes, from the start or from a custom 1-based range, and
 * starts one BatchLinkScraper per episode on a background executor. Every scraper callback adds
 * one to the shared finishedCount and appends a status row to the list; successful ones also put a
 * rewritten episode into downloadableEpisodes. When finishedCount equals batchSize, completed()
 * hides the spinner and enables the download button, and downloadEpisodes then hands the collected
 * episodes to DownloadUtil unless the external downloader setting is on.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.scrapers.anime.VideoScraperCallback;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.Scraper;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.VideoScraper_;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants.Scrapers;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class BatchDownloadFragment extends BottomSheetDialogFragment {
    /**
     * selectedQuality is a position in R.array.preferred_quality, so that array's first three
     * entries map onto these cases in this order.
     */
    private static final int HIGHEST = 0, MEDIUM = 1, LOWEST = 2;
    /**
     * Kept so onDestroy can cancel pending fetches and retryItem can find a scraper by its episode
     * name.
     */
    private final ArrayList<BatchLinkScraper> scrapers = new ArrayList<>();
    /**
     * Filled only by onScraperSuccess; completed() and downloadEpisodes read it.
     */
    private final ArrayList<Episode> downloadableEpisodes = new ArrayList<>();
    /**
     * Row texts in display order; each finished scrape appends one, and a retry removes the old
     * one first.
     */
    private final ArrayList<String> valueList = new ArrayList<>();
    private static final String TAG = "Batch Download";
    private Button downloadBtn;
    private int batchSize;
    private boolean externalDownloader;
    private ListView listView;
    private View progressCircular;
    private Anime anime;
    /**
     * range becomes true only when custom_radio is checked; downloadDefault starts true, so the
     * first available quality is used when the preferred one is missing.
     */
    private boolean range, downloadDefault = true;
    private BottomSheet bottomSheet;
    private int selectedQuality = 0;
    /**
     * finishedCount counts finished scrapes and batchSize the number expected. completed() runs
     * when they match and resets both to zero.
     */
    private int finishedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from BaseActivity's static active anime; onViewCreated dereferences it without a
        // null check.
        anime = BaseActivity.getActiveAnime();
        externalDownloader = ABCache.getInstance().getSettingsBool("external_downloader");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_batch_download, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes the quality sheet and cancels every fetch that is not yet done, so that no scrape
        // work is left running past the fragment.
        if (this.bottomSheet != null && this.bottomSheet.isVisible())
            this.bottomSheet.dismiss();
        for (BatchLinkScraper scraper : scrapers)
            if (scraper != null)
                scraper.cancel();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Ads ads = new Ads(getActivity(), view.findViewById(R.id.ad_container));
        ads.initBanner();
        // The interstitial is prepared here and shown only after downloads are queued.
        ads.initInterstitialAd(false);

        View getLinksProgress = view.findViewById(R.id.progress);
        listView = view.findViewById(R.id.progress_list);
        progressCircular = view.findViewById(R.id.progress_circular);
        downloadBtn = view.findViewById(R.id.start_download_btn);
        if (externalDownloader) {
            // In external mode this button does not download; taps on list rows open the links
            // instead.
            downloadBtn.setText("Click on each episode to download using external downloader");
        }
        downloadBtn.setOnClickListener(v -> downloadEpisodes(ads, v));
        LinearLayout rangeInputGroup = view.findViewById(R.id.range_input_group);
        rangeInputGroup.setVisibility(View.GONE);
        EditText startVal = view.findViewById(R.id.range_start_edit_text);
        EditText endVal = view.findViewById(R.id.range_end_edit_text);

        // Prefills a range of 1 to episode count; an anime with no episodes leaves both fields
        // empty, which parseInt turns into 0.
        if (anime.getEpisodeCount() > 0) {
            startVal.setText("1");
            endVal.setText(anime.getEpisodeCount() + "");
        }
        ((RadioGroup) view.findViewById(R.id.range_radio_group)).setOnCheckedChangeListener((radioGroup, checkedId) ->
        {
            applyRangeVisibility(rangeInputGroup, checkedId);

        });
        ArrayList<BottomSheetItem> qualities = new ArrayList<>();
        String[] list = getActivity().getResources().getStringArray(R.array.preferred_quality);

        for (String quality : list) qualities.add(new BottomSheetItem(quality));

        final Button qualityBtn = view.findViewById(R.id.quality_spinner);
        // Quality 0 is the first array entry, which the HIGHEST case handles.
        qualityBtn.setText(qualities.get(selectedQuality).getTitle());
        qualityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is rebuilt on each click with the current choice highlighted.
                // selectedQuality is read when each scrape succeeds, so a change mid-batch affects
                // the results that are still pending.
                bottomSheet = new BottomSheet.Builder(qualities, new OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        selectedQuality = pos;
                        qualityBtn.setText(qualities.get(selectedQuality).getTitle());
                    }

                    @Override
                    public void onDismiss() {

                    }
                }).setSelectedIndex(selectedQuality)
                        .setHeader(new BottomSheetItem(getActivity().getString(R.string.quality_selection)))
                        .setAutoClose(true)
                        .build();
                bottomSheet.show(getChildFragmentManager(), "quality");
            }
        });

        CheckBox defaultCheckBox = view.findViewById(R.id.default_quality_checkbox);
        defaultCheckBox.setOnCheckedChangeListener(((compoundButton, b) -> {
            setDownloadDefault(compoundButton, b);
        }));


        Button getLinks = view.findViewById(R.id.get_links);
        getLinks.setOnClickListener(v -> getLinks(startVal, endVal, getLinksProgress, v));

    }

    /**
     * Each episode carries the chosen quality URL, the quality-prefixed name and the source URL as
     * anime id, all written by onScraperSuccess.
     */
    private void downloadEpisodes(Ads ads, View view) {
        if (externalDownloader) {
            BaseActivity.showToast("Click on each episode to download using external downloader");
            return;
        }
        for (Episode episode : downloadableEpisodes) {
            DownloadUtil.download(getActivity(), episode.getUrl(), episode.getAnimeId(), episode.getName(), anime.getName());
        }
        ads.showInterstitial();
        dismiss();
    }

    void applyRangeVisibility(LinearLayout rangeInputGroup, int checkedId) {
        // Any choice other than all_radio shows the inputs, but only custom_radio makes getLinks
        // use them.
        rangeInputGroup.setVisibility(checkedId == R.id.all_radio ? View.GONE : View.VISIBLE);
        range = checkedId == R.id.custom_radio;
    }

    void setDownloadDefault(CompoundButton compoundButton, boolean checked) {
        this.downloadDefault = checked;
    }

    /**
     * rows is the array the adapter was built from, so position indexes a displayed row. Stripping
     * the status suffix from the row text recovers the scraper name.
     */
    void retryItem(String[] rows, AdapterView<?> adapterView, View view, int position, long id) {
        // rows and position come from the adapter built in updateListView. A successful row reads,
        // for example, "(720)Ep 1 [success]", and stripping the suffix gives "(720)Ep 1", which
        // matches getName because onScraperSuccess renamed the episode.
        for (BatchLinkScraper scraper : scrapers) {
            String cleanedItemName = rows[position].replace(" [failed]", "");
            cleanedItemName = cleanedItemName.replace(" [success]", "");
            if (TextUtils.equals(scraper.getName(), cleanedItemName)) {
                if (scraper.isSuccess()) {
                    // For a successful scraper, episode URL is already the chosen quality link, so
                    // it can go straight to the browser.
                    if (externalDownloader) {
                        BaseActivity.launchBrowser(scraper.episode.getUrl());
                    } else {

                        BaseActivity.showToast("Successful:" + scraper.getName());
                    }
                } else {
                    // Retry path: the old row text is dropped so the new result is appended once.
                    // batchSize is raised so the counter waits for this extra callback. After
                    // completed() has reset both counters, batchSize becomes 1 and finishedCount 0,
                    // so the retry's single callback completes the batch again.
                    view.setVisibility(View.GONE);
                    this.valueList.remove(rows[position]);
                    batchSize++;
                    progressCircular.setVisibility(View.VISIBLE);
                    downloadBtn.setEnabled(false);
                    scraper.getLink();
                    BaseActivity.showToast("Retrying:" + scraper.getName());
                }
            }
        }
    }

    /**
     * In custom mode, start 3 and end 7 give start index 2, and the loop runs i = 2 to 6 for
     * episodes 3 to 7. The check rejects end minus start of 12 or more, so 1 to 12 still yields 12
     * episodes. In "all" mode with 30 episodes, end = 12 and indices 0 to 11 are fetched.
     */
    private void getLinks(EditText startVal, EditText endVal, View getLinksProgress, View v) {
        int startValue = 0, endValue = 0, start = 0, end = 0;
        boolean isValid = true;
        if (range) {
            startValue = parseInt(startVal.getText().toString());
            endValue = parseInt(endVal.getText().toString());
            if (startValue < 0 || startValue > anime.getEpisodeCount()) {
                BaseActivity.showToast("Starting range is invalid");
                isValid = false;

            } else if (endValue < startValue || endValue > anime.getEpisodeCount()) {
                BaseActivity.showToast("Ending range is invalid");
                isValid = false;
            } else if (Math.abs(endValue - startValue) >= 12) {
                BaseActivity.showToast("MAX download limit is 12 per batch");
                isValid = false;
            }
            // Converts the 1-based start to a 0-based index; endValue is used unchanged as the
            // exclusive bound, so the last requested episode is included.
            if (startValue>0)
                start = startValue - 1;
        } else {
            end = Math.min(anime.getEpisodeCount(), 12);
        }
        if (isValid) {
            ArrayList<Episode> episodes = new ArrayList<>();
            for (int i = start; i < (range ? endValue : end); i++) {
                episodes.add(anime.getEpisode(i));
                Log.d(TAG, anime.getEpisode(i).getName());
            }
            BaseActivity.showToast("Getting download links");
            // batchSize is set before any scraper is started, so no callback can compare
            // finishedCount against a stale size.
            batchSize = episodes.size();
            // The get-links button stays disabled after a valid request, so each fragment runs one
            // batch from it; failed rows are retried one at a time.
            v.setEnabled(false);
            getLinksProgress.setVisibility(View.VISIBLE);
            for (Episode episode : episodes) {
                BatchLinkScraper scraper = new BatchLinkScraper(episode);
                // Each scrape starts as soon as it is created; callbacks may therefore arrive
                // before the loop ends, which is why batchSize is set beforehand.
                scraper.getLink();
                scrapers.add(scraper);
            }
        }
    }

    /**
     * Empty or non-numeric text returns 0, which the start check accepts and which leaves start at
     * index 0.
     */
    private int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void completed() {
        Log.d(TAG, "completed: " + finishedCount);
        batchSize = 0;
        finishedCount = 0;
        progressCircular.setVisibility(View.GONE);
        // Downloads are possible only if at least one scrape produced a usable link.
        downloadBtn.setEnabled(downloadableEpisodes.size() > 0);
    }

    /**
     * A new array of all earlier rows plus this one backs a fresh adapter each call. The click
     * listener captures that same array, so positions passed to retryItem index exactly the rows
     * on screen. If building the adapter fails, the error is printed and the row remains only in
     * valueList.
     */
    private void updateListView(Episode episode, boolean success) {
        String[] values = new String[valueList.size() + 1];
        for (int i = 0; i < valueList.size(); i++)
            values[i] = valueList.get(i);
        values[valueList.size()] = episode.getName() + (success ? " [success]" : " [failed]");
        valueList.add(values[valueList.size()]);
        try {
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(getContext(), R.layout.text_view_item, values);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((adapterView, view, i, l) -> retryItem(values, adapterView, view, i, l));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per episode, holding its fetch future for cancellation and a success flag that
     * retryItem reads.
     */
    public class BatchLinkScraper implements VideoScraperCallback {
        private final Episode episode;
        private final ArrayList<Quality> qualities = new ArrayList<>();
        private Future<?> videoFetcher;
        private boolean success;

        public BatchLinkScraper(Episode episode) {
            this.episode = episode;
        }

        public void cancel() {
            if (this.videoFetcher != null && !this.videoFetcher.isDone())
                this.videoFetcher.cancel(true);
        }

        /**
         * Each call, including a retry, replaces videoFetcher with a new IMMEDIATE-priority
         * background task, so cancel() only reaches the latest fetch. The task scrapes the episode
         * page with the cached source and reports back through this object's callbacks.
         */
        public void getLink() {
            this.videoFetcher = DefaultExecutorSupplier.getInstance()
                    .forBackgroundTasks()
                    .submit(new PriorityRunnable(Priority.IMMEDIATE) {
                        @Override
                        public void run() {
                            new VideoScraper_(BatchLinkScraper.this.episode.getUrl(), BatchLinkScraper.this, Scrapers.OPTION_1_2)
                                    .fetch(ABCache.getInstance().getSource());
                        }
                    });
        }

        public String getName() {
            return this.episode.getName();
        }

        public boolean isSuccess() {
            return this.success;
        }

        /**
         * onFallback, onRetry and onScraperFailed all count as one failed finish. The counter is
         * checked before the row is added, so completed() can run just before the last row
         * appears.
         */
        @Override
        public void onFallback(String url) {
            finishedCount += 1;
            if (finishedCount == batchSize)
                completed();
            this.success = false;
            updateListView(this.episode, false);
        }

        @Override
        public void onRetry(byte next) {
            finishedCount += 1;
            if (finishedCount == batchSize)
                completed();
            this.success = false;
            updateListView(this.episode, false);
        }

        @Override
        public void onScraperFailed(byte fallbackNumber) {
            finishedCount += 1;
            if (finishedCount == batchSize)
                completed();
            this.success = false;
            updateListView(this.episode, false);
        }

        @Override
        public void onScraperSuccess(ArrayList<Scraper> scrapers, String originalUrl) {
            // Quality links from every scraper are pooled before one is chosen.
            for (Scraper scraper : scrapers) {
                this.qualities.addAll(scraper.getQualityUrls());
            }
            Quality preferred = null;
            // Preference matching runs only with two or more qualities; a single quality can be
            // picked only through the downloadDefault rule below.
            if (this.qualities.size() > 1) {
                switch (selectedQuality) {
                    case HIGHEST:
                        // The loops do not break, so the last match wins. With "360", "720",
                        // "1080" HIGHEST picks "1080"; with "720", "480" it falls through to
                        // "720".
                        for (Quality q : this.qualities) {
                            if (q.getQuality().contains("1080") || q.getQuality().contains("HD"))
                                preferred = q;
                        }
                        if (preferred == null) {
                            for (Quality q : this.qualities) {
                                if (q.getQuality().contains("720"))
                                    preferred = q;
                            }
                        }
                        if (preferred == null) {
                            for (Quality q : this.qualities) {
                                if (q.getQuality().contains("480"))
                                    preferred = q;
                            }
                        }
                        break;
                    // MEDIUM looks only for "480"; with no match, preferred stays null and only
                    // the default rule can fill it.
                    case MEDIUM:
                        for (Quality q : this.qualities) {
                            if (q.getQuality().contains("480"))
                                preferred = q;
                        }
                        break;
                    case LOWEST:
                        for (Quality q : this.qualities) {
                            if (q.getQuality().contains("240"))
                                preferred = q;
                        }
                        if (preferred == null) {
                            for (Quality q : this.qualities) {
                                if (q.getQuality().contains("360"))
                                    preferred = q;
                            }
                        }
                        break;
                }
            }
            // Without a preference match and with the default checkbox on, the first pooled
            // quality is used.
            if ((preferred == null) && (this.qualities.size() > 0) && downloadDefault) {
                BaseActivity.showToast("Default quality found");
                preferred = this.qualities.get(0);
            }

            this.success = (preferred != null);
            if (this.success) {
                // The episode object is renamed in place, for example "(720)Ep 1", so getName and
                // the success row then show the new name.
                String name = "(" + preferred.getQuality() + ")" + this.episode.getName();
                episode.setAnimeId(originalUrl);
                episode.setName(name);
                episode.setUrl(preferred.getQualityUrl());
                downloadableEpisodes.add(episode);
            } else {
                BaseActivity.showToast("Preferred quality for " + this.episode.getName() + " not found");
            }
            // The counter rises after the episode is added, so completed() sees it when it enables
            // the download button.
            finishedCount += 1;
            if (finishedCount == batchSize)
                completed();
            updateListView(this.episode, this.success);
        }
    }
}
