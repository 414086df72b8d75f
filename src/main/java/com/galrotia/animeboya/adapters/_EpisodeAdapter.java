/*
 * Shows the episodes of one Anime in a RecyclerView and reacts to row actions: opening,
 * downloading, playing in a web view and toggling watched. A click or toggle changes the Anime
 * object, sets its local status to WATCHING and calls AniViewModel.saveOrUpdate. It then submits
 * an EpisodeTask that pushes position + 1 to each service the anime is synced with. All reads and
 * writes go to the Anime's own episode list, so reverseList and updateEpisode change that object
 * directly.
 */
package com.galrotia.animeboya.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.download.VideoQualityFetcherUI;
import com.galrotia.animeboya.library.AutoSync;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.util.Collections;
import java.util.List;

public class _EpisodeAdapter
        extends RecyclerView.Adapter<_EpisodeAdapter.EpisodeViewHolder>  {

    /**
     * Source of the item count, names and watched flags, all read from its episodes.
     */
    private final Anime anime;
    /**
     * May be null; row clicks then do nothing, while the download and web player buttons still
     * work.
     */
    private final OnClick onClick;
    private final Activity context;
    private final AniViewModel aniViewModel;
    /**
     * Starts false, so the web player button stays hidden; a new value applies on the next bind.
     */
    private boolean enableWebPlayerBtn;

    public _EpisodeAdapter(Anime anime, OnClick onClick, Activity context) {
        this.aniViewModel = AniViewModel.getInstance(context.getApplication());
        this.anime = anime;
        this.onClick = onClick;
        this.context = context;
    }

    /**
     * Redraws only the changed row, saves, then submits the sync to the background executor so the
     * click returns without waiting for it.
     */
    private void epClicked(int index){
        anime.getEpisode(index).setWatched(true);
        notifyItemChanged(index);
        anime.setLocalStatus(AnimeWatchStatus.WATCHING);
        aniViewModel.saveOrUpdate(anime);
        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .submit(new EpisodeTask(this, index, 0));
    }

    /**
     * Position 0 is sent to AutoSync as 1.
     */
    void syncNextEpisode(int index) {
        sync(index + 1);
    }

    void fetchDownloadLinks(int position, View v) {
        Episode episode = anime.getEpisode(position);
        VideoQualityFetcherUI downloader = new VideoQualityFetcherUI
                (context, episode.getAnimeId(), episode.getName());
        downloader.getDownloadLinks(episode.getUrl());
    }

    /**
     * The position follows the current list order, so after reverseList it counts from the other
     * end.
     */
    void playInWebView(int position, View v) {
        epClicked(position);
        BaseActivity.startWebViewActivity(null, position);
    }

    void onEpisodeClick(int position, View v) {
        // Without an OnClick callback the click is ignored entirely, including the watched mark
        // and the sync.
        if (onClick != null) {
            epClicked(position);
            onClick.onClick(position, anime.getEpisode(position));
        }
    }

    void syncNextEpisodeOnToggle(int index) {
        sync(index + 1);
    }

    /**
     * Unlike epClicked, this can clear the watched flag, yet it still sets WATCHING and still
     * syncs position + 1.
     */
    boolean toggleWatched(int position, View v) {
        anime.getEpisode(position).setWatched(!anime.getEpisode(position).isWatched());
        anime.setLocalStatus(AnimeWatchStatus.WATCHING);
        aniViewModel.saveOrUpdate(anime);
        notifyItemChanged(position);
        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .submit(new EpisodeTask(this, position, 1));
        BaseActivity.showToast("episode status toggled");
        // Returning true consumes the long press, so no row click follows it.
        return true;
    }

    /**
     * Nothing happens unless isSynced; then each linked service is updated separately, so an anime
     * linked to two services gets two calls.
     */
    private void sync(int index){
        AutoSync sync = new AutoSync(anime.getSyncData(), context, index);
        if (anime.isSynced()){
            if (anime.isMALSynced()) sync.syncMal();
            if (anime.isAniListSynced()) sync.syncAniList();
            if (anime.isSimklSynced()) sync.syncSimkl(anime.getName(), anime.getReleased());
        }
    }

    @Override
    public int getItemCount() {
        return anime.getEpisodeCount();
    }

    @Override
    public void onBindViewHolder(_EpisodeAdapter.EpisodeViewHolder holder, int position) {
        holder.setEpisodeName(anime.getEpisode(position).getName());
        holder.setBackground(context, anime.getEpisode(position).isWatched());
        holder.setWebPlayerBtn(enableWebPlayerBtn);

        // Kinds 0, 1 and 2 match EpisodeClickListener's switch: download, web player and episode
        // click.
        holder.downloadButton.setOnClickListener(new EpisodeClickListener(this, position, 0));
        holder.webPlayerButton.setOnClickListener(new EpisodeClickListener(this, position, 1));
        holder.parent.setOnClickListener(new EpisodeClickListener(this, position, 2));
        holder.parent.setOnLongClickListener(new EpisodeLongClickListener(this, position));
    }


    @NonNull
    @Override
    public _EpisodeAdapter.EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ep_list_item, parent, false);
        return new EpisodeViewHolder(v);
    }

    /**
     * Reverses the Anime's list in place, so getEpisode and every position refer to the new order;
     * with 0 or 1 episodes reversing changes nothing.
     */
    public void reverseList() {
        if (anime.getEpisodeCount()>1){
            Collections.reverse(anime.getEpisodes());
            notifyDataSetChanged();
        }
    }

    public void setEnableWebPlayerBtn(boolean enableWebPlayerBtn) {
        this.enableWebPlayerBtn = enableWebPlayerBtn;
    }

    /**
     * Replaces the list on the Anime itself and redraws every row.
     */
    public void updateEpisode(List<Episode> episodes){
        anime.setEpisodes(episodes);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once at creation, so binding only sets values.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public ImageView downloadButton;
        public ImageView webPlayerButton;
        private final TextView episodeName;
        private final TextView watchedText;

        public EpisodeViewHolder(View v) {
            super(v);
            parent = v;
            episodeName = v.findViewById(R.id.episode_name);
            watchedText = v.findViewById(R.id.watched_text);
            downloadButton = v.findViewById(R.id.download_btn);
            webPlayerButton = v.findViewById(R.id.webplayer_btn);
        }

        public void setBackground(Context context, boolean state) {
            parent.setBackground(context.getDrawable(state? R.drawable.ep_bg_clicked_drawable : R.drawable.ep_bg_drawable));
        }

        public void setEpisodeName(String text) {
            episodeName.setText(text);
        }


        public void setWebPlayerBtn(boolean b) {
            webPlayerButton.setVisibility(b? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the position and the Episode, which epClicked has already marked watched.
     */
    public interface OnClick {
        void onClick(int index, Episode episode);
    }
}
