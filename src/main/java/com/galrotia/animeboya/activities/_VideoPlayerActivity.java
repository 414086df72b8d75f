/*
 * Plays one episode of the active anime. onCreate reads the episode index from the intent, builds
 * the controls and the episode list, and scrapes stream links on a background executor. The
 * scraper reports back through VideoScraperCallback: onScraperSuccess gathers every scraper's
 * quality URLs, wires the control buttons and starts streaming. onScraperFailed and onRetry
 * rescrape under a shared retry counter, and onFallback hands the fallback URL to the web player
 * activity. The playback position is saved in ABCache under the anime and episode names whenever
 * the player pauses, and read back when a stream starts; changing episode launches a fresh
 * activity instead of reusing the player.
 */
package com.galrotia.animeboya.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters._EpisodeAdapter;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.exoplayer.VideoPlayer;
import com.galrotia.animeboya.exoplayer.VideoPlayerControls;
import com.galrotia.animeboya.exoplayer.VideoPlayerListener;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.scrapers.anime.VideoScraperCallback;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.Scraper;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.VideoScraper_;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class _VideoPlayerActivity extends BaseActivity implements VideoPlayerListener, VideoScraperCallback {

    private Anime anime;
    /**
     * onScraperSuccess appends to this list, and selectedQuality indexes into it, both for the
     * current stream and in the quality sheet.
     */
    private final ArrayList<Quality> qualities = new ArrayList<>();
    /**
     * Index of the playing episode in the anime's episode list, taken from the "current_episode"
     * extra, which defaults to 0.
     */
    private int currentEpisode;
    private PlayerView playerView;
    private VideoPlayer videoPlayer;
    private Quality currentQuality;
    private VideoPlayerControls videoControls;
    private View progress;
    /**
     * Starts at 1, and both onScraperFailed and onRetry stop once it exceeds 3. For example, after
     * the first scrape, three further failures raise it to 2, 3 and 4, and the fourth failure
     * gives up.
     */
    private int retries = 1;
    /**
     * Set from the last successful scrape and given to the web view activity whenever direct
     * playback is abandoned.
     */
    private String fallbackUrl;
    private View controls;
    private BottomSheet bottomSheet;
    /**
     * Index into qualities of the playing stream, which is also the row highlighted when the
     * quality sheet opens.
     */
    private int selectedQuality = 0;
    /**
     * Active row of the playback-speed menu. Row 1 is normal speed, per the switch in
     * showPlaybackSpeedMenu.
     */
    private int selectedPlayback = 1;
    /**
     * Source id read from the cache in onCreate. It is passed to the scraper and compared with
     * SOURCE_FOUR_ANIME to refuse the web player.
     */
    private int source;

    private ABCache cache;

    private Ads ads;
    /**
     * Set only in onScraperSuccess and cleared by the failure, fallback and retry callbacks.
     * onDestroy shows the interstitial only while it is true.
     */
    private boolean canShowAd;
    /**
     * Handle to the current background scrape. The callbacks check isCancelled on it to ignore
     * results that arrive after stopScraper cancelled the task.
     */
    private Future<?> videoFetcher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = ABCache.getInstance();
        // Source must be read before the scrape at the end of onCreate, which passes it to the
        // scraper.
        source = cache.getSource();

        initAds();

        setContentView(R.layout.activity_video_player);
        enableFullScreen(true);

        // The anime and episode index are needed before the controls are named and the scrape
        // starts, since both read the episode list.
        anime = getActiveAnime();
        currentEpisode = getIntent().getIntExtra("current_episode", 0);

        playerView = findViewById(R.id.exoPlayer);
        progress = findViewById(R.id.buffering_progress);
        controls = playerView.findViewById(R.id.video_player_controls);

        videoControls = new VideoPlayerControls(controls);

        videoControls.setName(anime.getName(), anime.getEpisode(currentEpisode).getName());

        _EpisodeAdapter episodeAdapter = new _EpisodeAdapter(
                getActiveAnime(),
                new MultiTargetListener(this),
                getActivity()
        );

        videoControls.setEpisodes(episodeAdapter);

        // Episodes observed through AniViewModel for this anime's name feed the same adapter. The
        // observer follows this activity's lifecycle.
        AniViewModel
                .getInstance(getApplication())
                .getEpisodes(anime.getName())
                .observe(this, new EpisodeListObserver(episodeAdapter, 1));

        // The first attempt uses OPTION_1_2. Each failure moves on to the next scraper id.
        scrapeVideoLink(ABConstants.Scrapers.OPTION_1_2);
    }

    /**
     * Prepares an interstitial ad now so that onDestroy can show it if canShowAd allows.
     */
    private void initAds(){
        ads = new Ads(this);
        ads.initInterstitialAd(false);
    }

    /**
     * Runs after each successful scrape and gives every control button a VideoPlayerClickListener
     * whose index selects the action.
     */
    private void initAfterSuccess(){
        videoControls.setQualityBtnListener(new VideoPlayerClickListener(this, 0));
        videoControls.setSkipOpBtnListener(new VideoPlayerClickListener(this, 1));
        videoControls.setPlayBackSpeedListener(new VideoPlayerClickListener(this, 2));
        videoControls.setWebplayerBtnListener(new VideoPlayerClickListener(this, 3));
        videoControls.setBackBtnListener(new VideoPlayerClickListener(this, 4));
        videoControls.setNextEpBtnListener(new VideoPlayerClickListener(this, 5));
        videoControls.setPreEpBtnListener(new VideoPlayerClickListener(this, 6));
    }

    private void initBottomSheet(){
        // The sheet is rebuilt from the current qualities list each time it opens.
        ArrayList<BottomSheetItem> itemList = new ArrayList<>(qualities.size());

        for(Quality q: qualities){
            itemList.add(new BottomSheetItem(q.getQuality()));
        }

        bottomSheet = new BottomSheet.Builder(
                itemList,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Picking the current row does nothing. Otherwise the stream restarts on
                        // the chosen URL, and because the player still exists, startVideoStream
                        // resumes from the position that its pause saves.
                        if (index == selectedQuality) {
                            return;
                        }
                        selectedQuality = index;
                        currentQuality = qualities.get(selectedQuality);
                        startVideoStream(currentQuality.getQualityUrl());
                        showToast("Changing quality to " + currentQuality.getQuality());
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        )
                .setHeader(new BottomSheetItem(getDrawable(R.drawable.ic_baseline_settings_24), "Select Quality"))
                .setAutoClose(true)
                .setSelectedIndex(selectedQuality)
                .build();
    }


    /**
     * Stopping first saves the position of the current episode. A new player activity is then
     * launched for the chosen episode, and this one finishes.
     */
    private void open(int currentEpisode, Episode episode) {
        stopVideoPlayer();

        startVideoPlayerActivity(currentEpisode, episode.getUrl());
        finish();
    }

    // Entry points for the listener classes that forward clicks to this activity
    public static void openEpisode(_VideoPlayerActivity activity, int episodeIndex, Episode episode) {
        activity.open(episodeIndex, episode);
    }

    public static void onPreviousEpisodeClick(_VideoPlayerActivity activity, View view) {
        activity.playPreviousEpisode(view);
    }

    public static void onNextEpisodeClick(_VideoPlayerActivity activity, View view) {
        activity.playNextEpisode(view);
    }

    public static void onSkipOpeningClick(_VideoPlayerActivity activity, View view) {
        activity.skipOpening(view);
    }

    public static void onQualityClick(_VideoPlayerActivity activity, View view) {
        activity.showQualityMenu(view);
    }

    public static void onBackClick(_VideoPlayerActivity activity, View view) {
        activity.closeActivity(view);
    }

    public static void onPlaybackSpeedClick(_VideoPlayerActivity activity, View view) {
        activity.showPlaybackSpeedMenu(view);
    }


    private void closeActivity(View view) {
        finish();
    }

    private void playNextEpisode(View v1) {
        playEpisode(currentEpisode + 1);
    }

    private void playPreviousEpisode(View v1){
        playEpisode(currentEpisode - 1);
    }

    private void playEpisode(int episode){
        // Valid indices run from 0 to getEpisodeCount() - 1. For example, with 12 episodes,
        // pressing next on index 11 asks for 12 and only shows a toast.
        if(episode >= 0 && episode <= anime.getEpisodeCount() - 1){
            open(episode, anime.getEpisode(episode));
        }else{
            showToast("No episodes to play");
        }
    }

    /**
     * Saves the position before pausing, so every pause, including those in stopVideoPlayer and
     * onPause, records where playback was.
     */
    private void pauseVideoPlayer(){
        if(videoPlayer != null){
            saveLastPosition();
            if(!videoPlayer.isVideoPause()){
                videoPlayer.setVideoPause(true);
            }
        }
    }

    /**
     * Releases the player and nulls the field. That null is what makes startVideoStream build a
     * fresh player next time.
     */
    private void stopVideoPlayer(){
        if(videoPlayer != null){
            pauseVideoPlayer();
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }
    }

    private String getEpisodeSaveKey(){
        if(anime == null){
            return "";
        }

        // The key is the anime name directly followed by the episode name, with no separator.
        return anime.getName()
                + anime
                .getEpisode(currentEpisode)
                .getName();
    }

    private long getLastPlayedPosition(){
        // Returns the saved position only when the "resume_video_auto" setting is on, with a toast
        // if there is anything to resume; otherwise playback starts at 0.
        if(cache.getSettingsBool("resume_video_auto")){
            long position = getLastPosition();
            if(position > 0){
                showToast("Resuming from last point");
            }

            return position;
        }else{
            return 0;
        }
    }

    private long getLastPosition(){
        return cache.getLong(getEpisodeSaveKey());
    }

    private void saveLastPosition(){
        // Nothing is saved when getPlayer returns null.
        if(videoPlayer.getPlayer() == null){
            return;
        }

        cache.saveLong(getEpisodeSaveKey(), videoPlayer.getCurrentPosition());
    }

    /**
     * Shows the buffering spinner, cancels any running scrape and drops the player, then submits a
     * new scrape at IMMEDIATE priority. The scraper answers through one of the
     * VideoScraperCallback methods on this activity.
     */
    private void scrapeVideoLink(byte scraper) {
        onBuffering(true);
        stopScraper();
        stopVideoPlayer();

        videoFetcher = DefaultExecutorSupplier
                .getInstance()
                .forBackgroundTasks()
                .submit(new PriorityRunnable(Priority.IMMEDIATE) {
                    @Override
                    public void run() {
                        // The episode URL is read when the task runs, not when it is submitted.
                        new VideoScraper_(
                                anime.getEpisode(currentEpisode).getUrl(),
                                _VideoPlayerActivity.this,
                                scraper
                        ).fetch(source);
                    }
                });
    }

    /**
     * Cancels the scrape and frees the player before handing fallbackUrl and the episode index to
     * the web view activity.
     */
    public void startWebPlayer(View view) {
        showToast("Starting web player");
        stopScraper();
        stopVideoPlayer();
        startWebViewActivity(fallbackUrl, currentEpisode);
        finish();
    }

    private void showQualityMenu(View view) {
        initBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), "quality selection");
    }

    private void skipOpening(View view) {
        if(videoPlayer != null){
            if(videoPlayer.getPlayer() != null){
                // Jumps 90 seconds (90 * 1000 ms) ahead. For example, at 30000 ms it seeks to
                // 120000 ms. Nothing happens without a player.
                long skipTo = videoPlayer.getCurrentPosition() + 90 * 1000;
                videoPlayer.seekTo(skipTo);

                showToast("Opening Skipped");
            }
        }
    }

    private void showPlaybackSpeedMenu(View view) {
        // Built fresh on every open from the playback_speeds menu resource, replacing any quality
        // sheet held in bottomSheet.
        bottomSheet = new BottomSheet.Builder(
                R.menu.playback_speeds,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        if(index == selectedPlayback){
                            return;
                        }

                        // selectedPlayback changes only when a player exists, so a choice made
                        // without one is not remembered.
                        if(videoPlayer != null){
                            if(videoPlayer.getPlayer() != null){
                                selectedPlayback = index;

                                float speed = 1;

                                // Rows 0, 2 and 3 map to 0.5, 1.5 and 2, and any other row keeps
                                // 1. The second PlaybackParameters argument holds pitch at 1.
                                switch (index) {
                                    case 0:
                                        speed = 0.5f;
                                        break;
                                    case 2:
                                        speed = 1.5f;
                                        break;
                                    case 3:
                                        speed = 2;
                                        break;
                                }

                                PlaybackParameters params = new PlaybackParameters(speed, 1f);
                                videoPlayer.getPlayer().setPlaybackParameters(params);
                                showToast("Playback Speed changed");
                            }
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        )
                .setHeader(new BottomSheetItem("Playback Speed"))
                .setSelectedIndex(selectedPlayback)
                .setAutoClose(true)
                .build();

        bottomSheet.show(getSupportFragmentManager(), "Playback Speed");
    }

    @Override
    public void onPause() {
        // Only the most recently built sheet is dismissed, since bottomSheet holds one at a time.
        if(bottomSheet != null){
            bottomSheet.dismiss();
        }
        pauseVideoPlayer();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        stopScraper();
        stopVideoPlayer();
        // The interstitial appears only if the last scrape succeeded and no failure, fallback or
        // retry callback came after it.
        showAds();

        super.onDestroy();
    }

    private void showAds(){
        if(ads != null && canShowAd){
            ads.showInterstitial();
        }
    }

    private void startVideoStream(String videoUrl) {
        // An empty or null URL means no usable quality, so playback falls back to the web player.
        if(TextUtils.isEmpty(videoUrl)){
            onFallback(fallbackUrl);
            stopVideoPlayer();

            return;
        }

        // A cancelled scrape means stopScraper ran, so no stream is started.
        if(videoFetcher != null && videoFetcher.isCancelled()){
            return;
        }

        Log.log("final_url:" + videoUrl);

        long startFrom = getLastPosition();

        // A new player starts from getLastPlayedPosition, which honours the auto-resume setting.
        // An existing player, as on a quality switch, continues from the position its pause saves.
        if (videoPlayer == null){
            startFrom = getLastPlayedPosition();
            videoPlayer = new VideoPlayer(this, this, playerView);
        }else{
            pauseVideoPlayer();
            startFrom = getLastPosition();
        }

        // Seeking comes after setMedia so the position applies to the stream just set.
        videoPlayer.setMedia(videoUrl, fallbackUrl);
        videoPlayer.seekTo(startFrom);
    }

    private void stopScraper(){
        // Cancels, with interruption, only a task that has not finished. A finished future is left
        // alone, so isCancelled stays false for it.
        if(videoFetcher != null && !videoFetcher.isDone()){
            videoFetcher.cancel(true);
        }
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        progress.setVisibility(isBuffering ? View.VISIBLE : View.GONE);

        // While the controls are locked, buffering changes only the spinner, not the centre
        // controls.
        if(!videoControls.isLocked()){
            videoControls.setCenterControlsVisibility(isBuffering ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onFinished() {
        showToast("Episode " + anime.getEpisode(currentEpisode).getName() + " Completed");

        // Auto-advance goes through playEpisode, so on the last episode it only shows a toast.
        if(cache.getSettingsBool("auto_play_next")){
            playEpisode(currentEpisode + 1);
        }
    }

    @Override
    public void onError() {
        Log.log("Video player error");

        // SOURCE_FOUR_ANIME cannot use the web player, so the activity just closes. Other sources
        // move to the web player unless the scrape was cancelled.
        if(source == ABConstants.Sources.SOURCE_FOUR_ANIME){
            showToast("WEBPLAYER is not supported in Source 3");
            finish();
            return;
        }

        showToast("something went wrong starting web player");

        stopVideoPlayer();

        if(videoFetcher != null && videoFetcher.isCancelled()){
            return;
        }

        startWebViewActivity(fallbackUrl, currentEpisode);
        finish();
    }

    @Override
    public void onUIVisibilityChanged(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onScraperSuccess(ArrayList<Scraper> scrapers, String fallbackUrl) {
        // Ignored if stopScraper cancelled the task.
        if(videoFetcher != null && videoFetcher.isCancelled()){
            return;
        }

        controls.setVisibility(View.VISIBLE);

        this.fallbackUrl = fallbackUrl;
        // Qualities from all scrapers are concatenated in order. The entry at selectedQuality, 0
        // at first, becomes current; if none came back, startVideoStream receives null and falls
        // back.
        for (Scraper s : scrapers) {
            this.qualities.addAll(s.getQualityUrls());
        }

        if (qualities.size() > 0) {
            currentQuality = qualities.get(selectedQuality);
        }

        initAfterSuccess();
        // Allowed before the stream starts, so the web player fallback can clear it again.
        canShowAd = true;
        startVideoStream(currentQuality != null ? currentQuality.getQualityUrl() : null);
    }

    @Override
    public void onScraperFailed(byte scraper) {
        // Retries with the next scraper id. For example, a failure of scraper 3 while retries is 2
        // raises it to 3 and scrapes with 4. Once retries is past 3, only a toast is shown.
        canShowAd = false;

        if (retries > 3) {
            showToast("Something went wrong! please try again later");
            return;
        }
        retries++;
        scrapeVideoLink((byte) (scraper + 1));
    }

    @Override
    public void onFallback(String fallbackUrl) {
        // Called by the scraper and also by startVideoStream when the URL is empty. canShowAd is
        // cleared before any early return.
        canShowAd = false;

        if(videoFetcher != null && videoFetcher.isCancelled()){
            return;
        }

        if(source == ABConstants.Sources.SOURCE_FOUR_ANIME){
            showToast("WEBPLAYER is not supported in Source 3");
            finish();
            return;
        }

        stopVideoPlayer();

        startWebViewActivity(fallbackUrl, currentEpisode);
        finish();
    }

    @Override
    public void onRetry(byte scraper) {
        // Retries the same scraper id. Past three retries it calls onFallback with the last known
        // fallbackUrl instead, and the counter is raised after the new scrape is submitted.
        canShowAd = false;

        if(videoFetcher != null && videoFetcher.isCancelled()){
            return;
        }

        if (retries > 3) {
            showToast("Something went wrong! please try again later");
            onFallback(fallbackUrl);
            return;
        }
        scrapeVideoLink(scraper);
        retries++;
    }

}
