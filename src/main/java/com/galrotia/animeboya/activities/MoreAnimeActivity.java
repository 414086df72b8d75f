/*
 * Shows a paged list of anime whose kind is chosen by a byte list type from the intent: site
 * listings, genre or season pages given by url, or locally stored bookmark lists. onCreate gets
 * the title and the local flag from getName, builds the AnimeListView, and sets the floating
 * button either as a filter picker for ANIME_LIST or as a clear-all button for local lists. Pages
 * load when AnimeListView reports reaching the end of the list. Each page is scraped on a
 * background executor by AnimeScraper_, and the Future is kept so the lifecycle callbacks can
 * cancel it. The filter picker fetches genres through AnimeFilterScraper into a bottom sheet and
 * keeps them for later opens; choosing one reloads the list from that filter's url.
 */
package com.galrotia.animeboya.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.scrapers.anime.AnimeFilterScraper;
import com.galrotia.animeboya.scrapers.anime.AnimeScraper_;
import com.galrotia.animeboya.utils.AnimeListView;
import com.galrotia.animeboya.utils.RecyclerViewHelper;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class MoreAnimeActivity extends BaseActivity implements
        RecyclerViewHelper.Listener, AnimeFilterScraper.AFSCallback, OnItemClickListener {

    //common
    private AnimeListView animeListView;
    /**
     * Starts from the intent and is switched to ANIME_LIST_BY once a filter is picked, which
     * changes how loadAnimeAsync builds its scraper.
     */
    private byte listType;
    /**
     * The most recent page task; cancel() interrupts it if it has not finished.
     */
    private Future animeFetcher;
    /**
     * Set only by getName for bookmark types, so getName must run before the AnimeListView builder
     * reads it.
     */
    private boolean isLocal;
    /**
     * Read once at creation; passed to both scrapers and checked before offering filters.
     */
    private int source;

    //from filters
    private final ArrayList<Genre> filters = new ArrayList<>();
    /**
     * Holds one entry per filter, in the same order as filters, so a sheet position indexes
     * straight into filters.
     */
    private final ArrayList<BottomSheetItem> items = new ArrayList<>();
    private BottomSheet bottomSheet;
    private Future filtersFetcher;
    /**
     * Comes from the intent for genre and season types, or from the chosen filter; used only for
     * the url-based types in loadAnimeAsync.
     */
    private String url;
    /**
     * Remembered so the sheet highlights the last chosen filter when it is reopened.
     */
    private int selectedIndex = 0;
    private Menu menu;

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_anime);

        source = ABCache.getInstance().getSource();

        new Ads(this,
                findViewById(R.id.ad_container))
                    .initBanner();
        // A missing extra falls back to recent subbed releases.
        listType = getIntent().getByteExtra("data", ABConstants.ListType.RECENT_ANIME_SUB);
        // Besides the title, this call may set isLocal and url as side effects, which the builder
        // and later loads depend on.
        String name = getName(listType);

        initActionbar(name);

        animeListView = new AnimeListView.ListFragmentBuilder()
                .rootView(findViewById(R.id.more_anime_activity))
                .activity(this)
                .loadFromDB(isLocal, listType)
                .recyclerViewHelperListener(this)
                .build();
        animeListView.init();

        FloatingActionButton fab = findViewById(R.id.fab);

        View.OnClickListener onClickListener;
        // ANIME_LIST gets a filter button, local bookmark lists get a clear-all button, and every
        // other type returns before any listener is set.
        if (listType == ABConstants.ListType.ANIME_LIST){
            fab.setVisibility(View.VISIBLE);
            fab.setImageDrawable(getDrawable(R.drawable.ic_baseline_filter_list_24));
            onClickListener = this::onFilterButtonClick;
        }else {
            if (isLocal && animeListView != null){
                fab.setVisibility(View.VISIBLE);
                fab.setImageDrawable(getDrawable(R.drawable.ic_delete_small));
                onClickListener = view -> onClearButtonClick(fab, view);
            }else {
                return;
            }
        }
        fab.setOnClickListener(onClickListener);
    }

    /**
     * Maps a list type to the action bar title; genre and season types take their title from the
     * "genre_name" extra, and bookmark types also mark the list as local.
     */
    private String getName(byte listType){
        switch (listType) {
            case ABConstants.ListType.RECENT_ANIME_CHINESE:
                // Chinese anime
                return "Chinese Anime (SUB)";
            case ABConstants.ListType.ANIME_LIST:
                return "AnimeList";
            case ABConstants.ListType.MOVIE_LIST:
                // Movie
                return "Movies";
            case ABConstants.ListType.RECENT_ANIME_SUB:
                // Recent release
                return "Recent Release (SUB)";
            case ABConstants.ListType.RECENT_ANIME_DUB:
                // Recent DUB
                return "Recent Release (DUB)";
            case ABConstants.ListType.NEW_ANIME_SEASON:
                // Just added
                return "New Season";
            case ABConstants.ListType.POPULAR_ANIME_LIST:
                // Popular
                return "Popular Anime";
            case ABConstants.ListType.SEARCH:
                // Search
                return "Search";
            case ABConstants.ListType.RECENT_RELEASE_ONGOING:
                // Ongoing
                return "Ongoing";
            case ABConstants.ListType.TYPE_GENRE:
            case ABConstants.ListType.TYPE_SEASON:
            case ABConstants.ListType.TYPE_GENRE_ANIME_SERIES:
                String name = getIntent().getStringExtra("genre_name");
                url = getIntent().getStringExtra("url");
                return name;
            case ABConstants.Bookmarks.TYPE_WATCHING:
                isLocal = true;
                return "Watching";
            case ABConstants.Bookmarks.TYPE_PAUSED:
                isLocal = true;
                return "Paused";
            case ABConstants.Bookmarks.TYPE_WATCHED:
                isLocal = true;
                return "Completed";
            case ABConstants.Bookmarks.TYPE_DROPPED:
                isLocal = true;
                return "Dropped";
            case ABConstants.Bookmarks.TYPE_WATCH_LATER:
                isLocal = true;
                return "Planning";
            case ABConstants.Bookmarks.TYPE_FAVOURITE:
                isLocal = true;
                return "Favorites";
            case ABConstants.Bookmarks.TYPE_HISTORY:
                isLocal = true;
                return "History";
            default:
                return "More Anime";
        }
    }

    /**
     * The four url-based types pass url to AnimeScraper_, and every other type lets the scraper
     * work from the list type alone; page and source are passed through unchanged in both cases.
     */
    private void loadAnimeAsync(int page){
        byte type = listType;
        ThreadPoolExecutor forBackgroundTasks =
                DefaultExecutorSupplier.getInstance().forBackgroundTasks();
        // these list types are fetched from a url
        if (type == ABConstants.ListType.TYPE_GENRE || type == ABConstants.ListType.TYPE_GENRE_ANIME_SERIES
                || type == ABConstants.ListType.TYPE_SEASON || type == ABConstants.ListType.ANIME_LIST_BY)
           {
               animeFetcher = forBackgroundTasks.submit(new PriorityRunnable(Priority.IMMEDIATE) {
                @Override
                public void run() {
                    new AnimeScraper_(animeListView, animeListView, listType, url)
                            .fetch(page, source);
                }
            });
        }else {
               animeFetcher = forBackgroundTasks.submit(new PriorityRunnable(Priority.IMMEDIATE) {
                @Override
                public void run() {
                    new AnimeScraper_(animeListView, animeListView, listType)
                            .fetch(page, source);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // onStop has already cancelled the same work; repeating it here is harmless because both
        // cancel helpers skip tasks that are finished or absent.
        closeBottomSheet();
        cancel();
        cancelFilterFetching();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        closeBottomSheet();
        cancel();
        cancelFilterFetching();
        super.onStop();
    }

    @Override
    public void onPause() {
        // Only the sheet is closed on pause; page and filter fetches keep running until onStop.
        closeBottomSheet();
        super.onPause();
    }

    /**
     * cancel(true) interrupts a running task, and does nothing if no fetch was started or it has
     * already completed.
     */
    private void cancel(){
        if (animeFetcher != null)
            if (!animeFetcher.isDone()){
                animeFetcher.cancel(true);
            }
    }

    private void cancelFilterFetching(){
        if (filtersFetcher != null)
            if (!filtersFetcher.isDone()){
                filtersFetcher.cancel(true);
            }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.more_anime_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id =  item.getItemId();
        switch (id){
            case R.id.search_menuitem:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.listview_menuitem:
            case R.id.gridview_menuitem:
                item.setVisible(false);
                // Same toggle as the library screen: the tapped item is hidden and the one at
                // index 2 (list tapped) or 1 (grid tapped) is shown, so it relies on the item
                // order in more_anime_menu.
                menu.getItem((id == R.id.listview_menuitem) ? 2 : 1).setVisible(true);
                animeListView.onViewTypeChange();
                break;
            case android.R.id.home :
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEndReach(int page) {
        loadAnimeAsync(page);
    }

    @Override
    public void onError(Exception e) {
        showToast("Something went wrong!");
        closeBottomSheet();
    }

    void onFilterButtonClick(View view){
        loadFilterList();
    }

    void onClearButtonClick(FloatingActionButton fab, View view){
        if (animeListView != null){
            // The confirmation is offered only when there is something to clear.
            if (animeListView.getListSize() > 0){
                new IonAlert(this, IonAlert.WARNING_TYPE)
                        .setTitleText("Warning!!")
                        .setContentText("Are you sure you want to clear all these items from database?")
                        .showCancelButton(true)
                        .setConfirmClickListener(ionAlert -> onClearDatabaseConfirmed(fab, ionAlert))
                        .show();
            }
        }
    }

    private void onClearDatabaseConfirmed(FloatingActionButton fab, IonAlert ionAlert){
        // The clearing itself is delegated to AnimeListView; the button is then hidden, since the
        // list is empty.
        animeListView.onFabClick();
        fab.hide();
        // The same alert is turned into a success message rather than a new dialog being opened.
        ionAlert.setTitleText("Success")
                .setContentText("Successfully deleted all the items from database.")
                .showCancelButton(false)
                .setConfirmClickListener(Dialog::dismiss)
                .changeAlertType(IonAlert.SUCCESS_TYPE);
    }

    private void loadFilterList(){
        // source 2 has no filter support
        if (source == ABConstants.Sources.SOURCE_FOUR_ANIME){
            showToast("Not supported");
            return;
        }
        // Stops an earlier filter fetch so that two results cannot both be appended to filters.
        cancelFilterFetching();
        bottomSheet = new BottomSheet.Builder(items, this)
                .setHeader(new BottomSheetItem(R.drawable.ic_baseline_filter_list_24, filters.size() > 0 ? "Select filter" : getString(R.string.please_wait) ))
                .showLoading(filters.size() == 0)
                .setAutoClose(true)
                .setSelectedIndex(selectedIndex)
                .build();

        if (filters.size() > 0) {

            // Normally already filled by onCompleted; it is rebuilt only if it was left empty.
            if (items.size() == 0) {
                for (Genre filter : filters)
                    items.add(new BottomSheetItem(filter.getName()));
            }

            bottomSheet.addNewItems(items);
            bottomSheet.show(getSupportFragmentManager(), "animelistfilter");
            return;
        }
        // Shown in its loading state, and onCompleted fills it in when the filters arrive; shown
        // first, so that its view exists before onCompleted can run.
        bottomSheet.show(getSupportFragmentManager(), "animelistfilter");
        filtersFetcher = DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(
                new PriorityRunnable(Priority.IMMEDIATE) {
                    @Override
                    public void run() {
                        new AnimeFilterScraper(MoreAnimeActivity.this).
                                fetchFilters(source);
                    }
                }
        );
    }

    private void closeBottomSheet(){
        if (bottomSheet != null)
            if (bottomSheet.isVisible())
                bottomSheet.dismiss();
    }

    @Override
    public void onCompleted(ArrayList<Genre> items) {
        // A null result is handled like a failure, which closes the sheet.
        if (items == null) { onError(null); return; }
        // Results are appended to both lists in the same order, keeping a sheet position aligned
        // with its filter.
        filters.addAll(items);
        for (Genre item: items) {
            this.items.add(new BottomSheetItem(item.getName()));
        }
        bottomSheet.setHeader(new BottomSheetItem(R.drawable.ic_baseline_filter_list_24, "Select filter"));
        bottomSheet.setLoading(false);
        bottomSheet.addNewItems(this.items);
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onItemClick(int position) {
        // Guards against a sheet position with no matching filter.
        if (position >= filters.size()){
            showToast("Something went wrong!");
            return;
        }
        selectedIndex = position;
        url = filters.get(position).getUrl();
        // Cancels the page fetch still running or queued, clears the current results and switches
        // to type 19 so loadAnimeAsync scrapes the chosen filter's url, starting again from page 1.
        cancel();
        animeListView.clearAnimeList();
        listType = ABConstants.ListType.ANIME_LIST_BY;
        loadAnimeAsync(1);
    }
}
