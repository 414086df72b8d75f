/*
 * Wraps one ExoPlayer instance bound to a PlayerView and turns its events into the four
 * VideoPlayerListener callbacks. The constructor builds the player, attaches it to the view, and
 * registers this object as both the player listener and the controller-visibility listener.
 * Callers load a stream with setMedia, steer it with setVideoPause and seekTo, and finish with
 * releasePlayer, after which the player field is null. Most Player.Listener methods are empty;
 * only playback-state changes, player errors and controller visibility reach the callback.
 */
package com.galrotia.animeboya.exoplayer;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.galrotia.animeboya.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayer implements PlayerControlView.VisibilityListener, Player.Listener {
    private final PlayerView playerView;
    private final Activity act;
    /**
     * Null before initializePlayer runs and after releasePlayer; getCurrentPosition, getDuration
     * and setMedia read it without a null check, so they assume a live player.
     */
    private SimpleExoPlayer player;
    /**
     * Always this object; kept so initializePlayer can hand it to the PlayerView.
     */
    private final PlayerControlView.VisibilityListener uiControllersListener;
    /**
     * Last state requested through setVideoPause, stored even when there is no player to apply it
     * to.
     */
    private boolean isVideoPause;
    /**
     * May be null; every use below checks it first.
     */
    private final VideoPlayerListener callback;

    public VideoPlayer(Activity activity, VideoPlayerListener callback, PlayerView playerView) {
        act = activity;

        this.playerView = playerView;
        uiControllersListener = this;

        this.callback = callback;

        // Runs last, so playerView and callback are already assigned when the player is built and
        // bound to the view.
        initializePlayer();
    }

    private MediaSource buildMediaSource(String url) {

        DataSource.Factory dataSourceFactory = dataSourceFactory();
        return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(url));
    }

    private DataSource.Factory dataSourceFactory() {
        return new DefaultDataSourceFactory(act, Util.getUserAgent(act, "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_8; en-US) AppleWebKit/532.5 (KHTML, like Gecko) Chrome/4.0.249.0 Safari/532.5"));
    }

    private void initializePlayer() {
        setPlayer(new SimpleExoPlayer.Builder(act).build());
        // Set before any media is loaded, so playback begins as soon as the prepare call in
        // setMedia brings the player to the ready state.
        getPlayer().setPlayWhenReady(true);
        playerView.setControllerVisibilityListener(uiControllersListener);
        playerView.requestFocus();
        // Binding the player to the view lets the view's built-in controller drive this same
        // instance.
        playerView.setPlayer(getPlayer());
        // Without this registration, onPlaybackStateChanged and onPlayerError would never fire and
        // the callback would get no buffering, end or error reports.
        getPlayer().addListener(this);
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    private void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    private void startPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Both dereference the player directly, so calling them after releasePlayer throws.
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public boolean isVideoPause() {
        return isVideoPause;
    }

    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {

    }

    public void onAudioSessionIdChanged(int audioSessionId) {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }

    @Override
    public void onCues(List<Cue> cues) {

    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Deprecated
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    public void onMaxSeekToPreviousPositionChanged(int maxSeekToPreviousPositionMs) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Reports from both the new state and the play-when-ready flag. While playback is requested,
     * BUFFERING gives onBuffering(true), READY gives onBuffering(false), ENDED gives onFinished,
     * and IDLE reports nothing. While paused, only onBuffering is sent, true for BUFFERING and
     * false otherwise, so reaching ENDED while paused never calls onFinished.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        if (callback != null) {
            if (getPlayer().getPlayWhenReady()) {
                switch (state) {
                    case Player.STATE_BUFFERING:
                        callback.onBuffering(true);
                        break;
                    case Player.STATE_READY:
                        callback.onBuffering(false);
                        break;
                    case Player.STATE_ENDED:
                        callback.onFinished();
                        break;
                }
            } else {
                callback.onBuffering(state == Player.STATE_BUFFERING);
            }
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    /**
     * Any playback error is forwarded as a bare onError; the exception itself is not passed on.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        if (callback != null) {
            callback.onError();
        }
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {

    }

    @Deprecated
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Deprecated
    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

    }

    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

    }

    @Deprecated
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }

    @Deprecated
    public void onStaticMetadataChanged(List<Metadata> metadataList) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Deprecated
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {

    }

    /**
     * VISIBLE and INVISIBLE both count as visible; only GONE reports false.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (callback != null) {
            callback.onUIVisibilityChanged(visibility != View.GONE);
        }
    }

    @Override
    public void onVolumeChanged(float volume) {

    }

    /**
     * A second call finds the field already null and does nothing.
     */
    public void releasePlayer() {
        if (getPlayer() != null) {
            getPlayer().release();
            // Clearing the field lets the null checks in seekTo, pausePlayer and startPlayer skip
            // their work after release.
            setPlayer(null);
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            // Seeks to an absolute millisecond position within the current window; for example,
            // 90000 jumps to 1:30.
            player.seekTo(player.getCurrentWindowIndex(), positionMs);
        }
    }

    /**
     * Chooses a source by URL suffix and then prepares the player; because play-when-ready was set
     * in initializePlayer, playback starts once the player is ready. Must run before
     * releasePlayer, since it uses the player without a null check.
     */
    public void setMedia(String videoUrl, String host) {
        // The match is case-sensitive and tests the whole string, so ".../index.m3u8?token=1" does
        // not end with the suffix and takes the second branch.
        if(videoUrl.endsWith(".m3u8")) {
            Log.log("Playing:" + videoUrl);
            String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.88 Safari/537.36";
            // These headers go on every request the HLS source makes through this factory,
            // playlists and segments alike; Referer carries the caller's host argument.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "*/*");
            headers.put("Accept-Encoding", "gzip,deflate,br");
            headers.put("Accept-Language", "en-IN,en;q=0.9,ur-IN;q=0.8,ur;q=0.7,en-GB;q=0.6,en-US;q=0.5");
            headers.put("Connection", "keep-alive");
            headers.put("Referer", host);
            headers.put("Sec-Fetch-Mode", "cors");
            headers.put("Sec-Fetch-Site", "cross-site");
            headers.put("User-Agent", userAgent);
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setDefaultRequestProperties(headers);
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUrl));
            getPlayer().setMediaSource(hlsMediaSource);
        }
        else{
            Log.log("Playing:" + videoUrl);
            // Other URLs go through the player's default media source; passing true resets
            // playback to the start of the new item.
            getPlayer().setMediaItems(Collections.singletonList(MediaItem.fromUri(videoUrl)), true);
        }
        // Both branches need this call before anything is loaded.
        getPlayer().prepare();
    }

    /**
     * The flag is stored first, so isVideoPause reflects the request even when the player has
     * already been released.
     */
    public void setVideoPause(boolean videoPause) {
        isVideoPause = videoPause;
        if (videoPause) {
            pausePlayer();
        } else {
            startPlayer();
        }
    }
}
