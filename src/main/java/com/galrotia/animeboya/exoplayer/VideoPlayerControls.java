/*
 * Binds the player overlay's views and keeps their visibility consistent across two modes. In one,
 * the episode list replaces the center controls. In the other, a lock hides the center and bottom
 * controls and shows an unlock button. The episode-list, lock and unlock buttons are wired here;
 * the other buttons only receive click listeners handed in by the caller.
 */
package com.galrotia.animeboya.exoplayer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters._EpisodeAdapter;

public class VideoPlayerControls {
    private final View main, bottomControls, centerControls;
    private final TextView title, subtitle;
    private final View backBtn, qualityBtn, lockBtn, unlockBtn, playBackSpeed, skipOpBtn, preEpBtn, nextEpBtn, webplayerBtn, epiListBtn;
    private final RecyclerView epList;
    /**
     * Starts false and changes only through lock(boolean).
     */
    private boolean lock;

    public VideoPlayerControls(View main) {
        this.main = main;

        title = main.findViewById(R.id.title);
        subtitle = main.findViewById(R.id.subtitle);

        backBtn = main.findViewById(R.id.video_player_exit_buton);
        webplayerBtn = main.findViewById(R.id.video_player_webplayer_button);

        lockBtn = main.findViewById(R.id.video_player_lock_button);
        unlockBtn = main.findViewById(R.id.video_player_unlock_button);
        epiListBtn = main.findViewById(R.id.video_player_eplist_button);

        playBackSpeed = main.findViewById(R.id.video_player_playback_button);
        qualityBtn = main.findViewById(R.id.video_player_quality_button);

        skipOpBtn = main.findViewById(R.id.video_player_op_skip_button);

        nextEpBtn = main.findViewById(R.id.video_player_next_button);
        preEpBtn = main.findViewById(R.id.video_player_pre_button);

        epList = main.findViewById(R.id.ep_list);

        centerControls = main.findViewById(R.id.controls_center);
        bottomControls = main.findViewById(R.id.controls_bottom);

        // If any of these three views is missing from the layout, findViewById yields null and the
        // constructor fails here.
        epiListBtn.setOnClickListener(v -> toggleEpisodeList(main, v));
        lockBtn.setOnClickListener(this::engageLock);
        unlockBtn.setOnClickListener(this::releaseLock);
    }

    /**
     * Decides from the list's current visibility: if it is GONE or INVISIBLE, the list is shown,
     * the center controls are hidden and the button gets the highlight drawable. Otherwise the
     * list is hidden, the center controls return and the background is cleared.
     */
    private void toggleEpisodeList(View main, View v) {
        boolean show = this.epList.getVisibility() != View.VISIBLE;
        this.epList.setVisibility(show ? View.VISIBLE : View.GONE);
        centerControls.setVisibility(show ? View.GONE : View.VISIBLE);
        epiListBtn.setBackground(show ? main.getContext().getDrawable(R.drawable.text_button) : null);
    }

    private void engageLock(View v) {
        lock(true);
    }

    private void releaseLock(View v) {
        lock(false);
    }

    public boolean isLocked() {
        return lock;
    }

    /**
     * True shows the unlock button and hides both control groups; false does the reverse. The flag
     * is written after the views, so isLocked reports the state last applied. Being public, it
     * also lets callers lock or unlock without a click.
     */
    public void lock(boolean lock) {
        unlockBtn.setVisibility(lock ? View.VISIBLE : View.GONE);
        centerControls.setVisibility(lock ? View.GONE : View.VISIBLE);
        bottomControls.setVisibility(lock ? View.GONE : View.VISIBLE);
        this.lock = lock;
    }

    public void setBackBtnListener(View.OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    public void setCenterControlsVisibility(int visibility) {
        centerControls.setVisibility(visibility);
    }

    /**
     * Lays the episodes out in a two-column grid; each call replaces both the layout manager and
     * the adapter.
     */
    public void setEpisodes(_EpisodeAdapter episodes) {
        GridLayoutManager manager = new GridLayoutManager(main.getContext(), 2);
        epList.setLayoutManager(manager);
        epList.setAdapter(episodes);
    }

    public void setName(String name, String subname) {
        title.setText(name);
        // Marks each text view as selected, which a TextView needs before marquee scrolling can
        // run when its layout enables it.
        title.setSelected(true);
        subtitle.setText(subname);
        subtitle.setSelected(true);
    }

    public void setNextEpBtnListener(View.OnClickListener listener) {
        nextEpBtn.setOnClickListener(listener);
    }

    public void setPlayBackSpeedListener(View.OnClickListener listener) {
        playBackSpeed.setOnClickListener(listener);
    }

    public void setPreEpBtnListener(View.OnClickListener listener) {
        preEpBtn.setOnClickListener(listener);
    }

    public void setQualityBtnListener(View.OnClickListener listener) {
        qualityBtn.setOnClickListener(listener);
    }

    public void setSkipOpBtnListener(View.OnClickListener listener) {
        skipOpBtn.setOnClickListener(listener);
    }

    public void setWebplayerBtnListener(View.OnClickListener listener) {
        webplayerBtn.setOnClickListener(listener);
    }
}
