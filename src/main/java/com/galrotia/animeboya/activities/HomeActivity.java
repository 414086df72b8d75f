/*
 * Main screen: a bottom navigation bar drives a NavController, and a showcase panel on top shows
 * one randomly fetched anime, but only on the recent-anime destination. Each random fetch runs on
 * the shared background executor, and any unfinished earlier fetch is cancelled first. Its
 * callback fills the showcase and wires the play and add-to-list buttons; add-to-list opens a
 * watch-status sheet that saves through AniViewModel. Picking a new source stores it in ABCache,
 * navigates back to recent-anime and rebuilds the showcase. When the cached "ver" string differs
 * from the app's version name, a changelog sheet opens once.
 */
package com.galrotia.animeboya.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.models.HomeShowcase;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.scrapers.anime.RandomAnimeScraper_;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.galrotia.updatechecker.UpdateUtil;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class HomeActivity extends BaseActivity {

    private BottomNavigationView bottomNavigationView;
    ABCache cache;
    /**
     * Set to false when a random fetch fails and back to true on success; while it is false,
     * initWatchList opens nothing.
     */
    boolean showShowcase = true;
    HomeShowcase showcase;
    /**
     * Future of the latest random-anime fetch, kept so a new request can cancel one that has not
     * finished.
     */
    private Future<?> randomAnimeFetcher;
    /**
     * Holds only the most recently built sheet (source, watch status or changelog); onPause and
     * onStop dismiss just that one.
     */
    private BottomSheet bottomSheet;
    private BottomSheetItem header;
    private NavController navController;
    /**
     * Last watch-status index chosen, preselected the next time the sheet opens; it is shared
     * across all anime and starts at 0.
     */
    private int selected = 0;

    /**
     * Runs on every destination change: the showcase is visible only on recent-anime, and any
     * other destination hides it and restores the bottom bar if it was GONE.
     */
    void checkLayout(int destId) {
        if (destId == R.id.navigation_recent_anime) {
            showcase.show();
        } else {
            showcase.hide();
            if (bottomNavigationView.getVisibility() == View.GONE)
                bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    static void reloadRandomAnime(HomeActivity activity, View view) {
        activity.loadRandomAnime();
    }

    /**
     * Builds a fresh HomeShowcase on each call, including after a source change, so its listeners
     * are bound again and a new random fetch starts.
     */
    private void initShowcase() {
        View view = findViewById(R.id.showcase);
        showcase = new HomeShowcase(view, getSupportFragmentManager());
        showcase.setSourceBtnListener(v->initSourceList());
        loadRandomAnime();
        showcase.setRandomButtonListener(v->reloadRandomAnime(this, v));
    }

    void initSourceList() {
        // This local shadows the field and captures the source index when the sheet opens; with
        // cached source 2, tapping 2 does nothing, while tapping 0 saves 0, navigates and rebuilds
        // the showcase.
        int selected = cache.getSource();
        ArrayList<BottomSheetItem> sources = new ArrayList<>();
        for (String source : getResources().getStringArray(R.array.sources)
        ) {
            sources.add(new BottomSheetItem(source));
        }
        bottomSheet = new BottomSheet.Builder(sources, new OnItemClickListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(int index) {
                if (selected != index) {
                    cache.setSource(index);
                    // Navigating to recent-anime first makes checkLayout show the showcase before
                    // initShowcase fills it for the new source.
                    navController.navigate(R.id.navigation_recent_anime, null, null);
                    initShowcase();
                }
            }
        })
                .setHeader(new BottomSheetItem(getDrawable(R.drawable.ic_infinity), "Select Source"))
                .setAutoClose(true)
                .setSelectedIndex(selected)
                .build();
        bottomSheet.show(getSupportFragmentManager(), "source");
    }

    final void initWatchList(Anime anime) {
        if (!showShowcase)
            return;

        bottomSheet = new BottomSheet.Builder(R.menu.watching_status_menu
                , new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // The tapped menu position doubles as the status code, so the order of items in
                // watching_status_menu must follow the AnimeWatchStatus codes.
                AnimeWatchStatus newStatus = AnimeWatchStatus.getByCode(index);
                anime.setLocalStatus(newStatus);
                AniViewModel.getInstance(getApplication()).saveOrUpdate(anime);
                selected = index;
                showToast("Saving changes");
            }

            @Override
            public void onDismiss() {

            }
        })
                .setHeader(new BottomSheetItem("Watch Status"))
                .setAutoClose(true)
                .setSelectedIndex(selected)
                .build();
        bottomSheet.show(getSupportFragmentManager(), "Watch status");
    }

    private void loadRandomAnime() {
        showToast("Loading random anime");
        showcase.toggleRandomButton(false);
        // cancel(true) may interrupt the previous task if it is still running; only the newest
        // future is stored.
        if (randomAnimeFetcher != null && !randomAnimeFetcher.isDone()) {
            randomAnimeFetcher.cancel(true);
        }
        randomAnimeFetcher = DefaultExecutorSupplier.getInstance()
                .forBackgroundTasks()
                .submit(new PriorityRunnable(Priority.HIGH) {
                    @Override
                    public void run() {
                        new RandomAnimeScraper_(new Anime.Callback() {
                            @Override
                            public void onCompleted(Anime anime) {
                                showShowcase = true;
                                showcase.toggleRandomButton(true);
                                Glide.with(BaseActivity.getActivity())
                                        .load(anime.getArtUrl())
                                        .placeholder(R.drawable.place_holder)
                                        .into(showcase.getCover());
                                showcase.setTitle(anime.getName());
                                // For "Released: Spring" and "Status: Ongoing", the two
                                // replacements give " Spring" and " Ongoing"; joined as " Spring |
                                // Ongoing", the trim on setSubtitle turns that into "Spring |
                                // Ongoing".
                                String subtitle = anime
                                        .getReleased().replace("Released:", "");
                                subtitle += " | " + anime.getAiringStatus().replace("Status:", "");
                                showcase.setPlayButtonListener(v -> BaseActivity.startAnimeActivity(anime));
                                showcase.setSubtitle(subtitle.trim());
                                showcase.setGenres(anime.getGenres());
                                showcase.setAddToListListener(v -> initWatchList(anime));
                                showcase.toggleAddToListButton(true);
                            }

                            @Override
                            public void onError(Exception e) {
                                showToast("Failed to load random anime");
                                // On failure the random button is enabled again so the user can
                                // retry, while add-to-list is turned off.
                                showShowcase = false;
                                showcase.toggleRandomButton(true);
                                showcase.toggleAddToListButton(false);
                            }
                        }).fetch(cache.getSource());
                    }
                });
    }

    private void openChangeLog() {
        // The changelog is loaded from a bundled asset into a WebView inside a full-width layout,
        // then shown as a sheet.
        header = new BottomSheetItem(R.drawable.ic_baseline_change_history_24, "ChangeLog");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParams);
        WebView webView = new WebView(this);
        webView.loadUrl("file:///android_asset/changelog.html");
        linearLayout.addView(webView);

        bottomSheet = new BottomSheet.Builder(linearLayout).setHeader(header).build();
        bottomSheet.show(getSupportFragmentManager(), "Changelog");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // cache must be assigned before initShowcase, because loadRandomAnime reads the selected
        // source from it.
        cache = ABCache.getInstance();
        bottomNavigationView = findViewById(R.id.bottom_navigation_view);
        initShowcase();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        navController.addOnDestinationChangedListener((navController, destination, arguments)
                -> checkLayout(destination.getId()));

        // On a first run, or after the version name changes, the changelog opens and the current
        // version is saved, so it does not open again until the next change.
        if (!TextUtils.equals(ABCache.getInstance().getString("ver"),
                UpdateUtil.getVersionName(this))) {
            getCacheDir().delete();
            openChangeLog();
            cache.saveString("ver",UpdateUtil.getVersionName(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.download_menuitem:
                intent = new Intent(this, DownloadActivity.class);
                startActivity(intent);
                break;
            case R.id.search_menuitem:
                intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_exit:
                Toast.makeText(this, "exit app", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        // Handled items still reach the superclass; on exit, finish() has already been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Closes any open sheet before the activity pauses, so a sheet is not left open when the
        // screen returns.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests SAF permission only when write permission is granted and the "picked" flag is
        // not yet set in ABCache.
        if (isWritePermissionGranted() && !ABCache.getInstance().getBool("picked")) {
            RequestSAFPermission(true);
        }
    }


    @Override
    public void onStop() {
        // Dismisses the last sheet again on stop; a null check covers screens where no sheet was
        // ever opened.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onStop();
    }
}
