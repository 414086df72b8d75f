package com.galrotia.animeboya.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters._EpisodeAdapter;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.Episode;

/**
 * Plays an episode page of the active anime in a WebView. It is opened with the "url" to play, or
 * with a null url, in which case the page of the episode at "current_episode" is played. The
 * floating button shows or hides the episode list, and a tap in that list plays that episode here.
 */
public class WebPlayerActivity extends BaseActivity {

    private WebView webView;
    private RecyclerView epList;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_player);
        enableFullScreen(true);

        Anime anime = getActiveAnime();
        int currentEpisode = getIntent().getIntExtra("current_episode", 0);
        String url = getIntent().getStringExtra("url");

        webView = findViewById(R.id.web_view);
        epList = findViewById(R.id.ep_list);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        _EpisodeAdapter episodeAdapter = new _EpisodeAdapter(
                anime,
                new MultiTargetListener(this),
                this
        );
        epList.setLayoutManager(new GridLayoutManager(this, 2));
        epList.setAdapter(episodeAdapter);

        findViewById(R.id.fab).setOnClickListener(new AnimeActionClickListener(this));

        AniViewModel
                .getInstance(getApplication())
                .getEpisodes(anime.getName())
                .observe(this, new EpisodeListObserver(episodeAdapter, 1));

        // The episode list passes no url, so the episode's own page is played.
        webView.loadUrl(url != null ? url : anime.getEpisode(currentEpisode).getUrl());
    }

    // Called by the listener classes that forward clicks to this activity
    void openEpisodeFor(int episodeIndex, Episode episode) {
        webView.loadUrl(episode.getUrl());
    }

    void toggleViewsOnFabClick(View view) {
        toggleCustomViewVisibility(epList);
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
