package com.galrotia.animeboya.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.database.AniHistory;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.models.ProgressListener;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.List;

/**
 * This class include callbacks for viewing anime items
 * Supply custom activity to add fragment view to your desired activity
 */

public class AnimeListView implements AnimeScraperCallback, ProgressListener {

    /**
     * Set by the builder. It chooses between database lists and page-by-page loading through the
     * listener.
     */
    private final boolean loadFromDb;
    private final Activity act;
    private final View rootView;
    private BaseAdapter baseAdapter;

    private AniViewModel animeViewModel;


    /**
     * current active page and grid span count.
     * The page must be attached to the link address to
     * fetch corresponding anime resource.
     * Incremented by one after each completed load.
     */
    private int currentPage = 1, spanCount = 1;
    private boolean loadingFinished = false;
    private boolean loading = false;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private boolean autoLoadOnScroll;
    /**
     * The builder always overwrites this value. When loadFromDB is never called it becomes 0,
     * which maps to NONE (history).
     */
    private byte dbAnimeType = -1;

    private final RecyclerViewHelper.Listener listener;


    private AnimeListView(ListFragmentBuilder builder) {
        this.rootView = builder.rootView;
        this.act = builder.activity;
        this.listener = builder.recyclerViewHelperListener;
        this.autoLoadOnScroll = builder.autoLoadOnScroll;
        this.loadFromDb = builder.loadFromDB;
        this.dbAnimeType = builder.dbAnimeType;
    }

    /**
     * Initialize loading progress
     */
    private void initLoading() {
        // init loading modal
        if (null != refreshLayout)
            refreshLayout.setRefreshing(loading);
    }


    /**
     * Each call toggles the layout. spanCount starts at 1, so the first call gives a 3-column grid, and
     * the next call switches to a single-column list.
     */
    private void initRecycler() {


        int viewId;

        // change viewType
        // this attaches respective view e.g, horizontal-list item
        if (spanCount == 3) {

            viewId = R.layout.anime_modal_ongoing;

            spanCount = 1;

            // set horizontal list view style
            baseAdapter.setNewItemAttributes(0, 0);

        } else {
            viewId = R.layout.anime_modal_;
            spanCount = 3;
            // Must run after spanCount is set to 3. For example, a 1080x1920 display gives items
            // 360x640.
            resizeItem(baseAdapter);
        }

        // Init recycler layout manager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act, spanCount);
        // Set layout manager to recycler
        recyclerView.setLayoutManager(gridLayoutManager);

        baseAdapter.setViewId(viewId);

        // Attach adapter to recycler
        recyclerView.setAdapter(baseAdapter);

        // baseAdapter must already exist. init creates it before calling this method.
        baseAdapter.notifyDataSetChanged();
    }


    /**
     * Swipe pull function
     * Called when the user pulls to refresh.
     */
    void handleRefreshClick() {

        // true if user select load anime from database
        if (loadFromDb) {
            // Database lists load at once, so the toast is shown right away instead of after a
            // page callback.
            loadAnimeFromDb();

            initLoading();
            Toast.makeText(act,
                    "Loading completed !",
                    Toast.LENGTH_SHORT).show();
        } else {
            // if autoLoadOnScroll is set to true,
            // handleScrollAutoLoad(total) will
            // load anime once user scroll to the end of the list


            // remove old anime list and reset page
            // count
            clearAnimeList();

            // clearAnimeList has reset currentPage, so this always requests page 1.
            listener.onEndReach(currentPage);
        }

    }

    /**
     * Called when user scroll to the end of the list
     */
    void handleScrollAutoLoad(int total) {

        if (this.loadFromDb)
            return;

        // true if we want to use auto load on
        // scroll
        if (autoLoadOnScroll) {

            // if loading is finished, do nothing
            if (loadingFinished) return;

            // if not loading, fetch more
            if (!this.loading)
                listener.onEndReach(currentPage);
        }
    }

    /**
     * The list from the database is copied before it is handed to the adapter.
     */
    void addFavoritesList(List<Anime> favourites) {
        baseAdapter.addNewList(new ArrayList<>(favourites));
    }


    void addAnimeList(List<Anime> animeList) {
        baseAdapter.addNewList(new ArrayList<>(animeList));
    }


    // load anime from database
    private void loadAnimeFromDb() {
        AnimeWatchStatus status = getDBAnimeType();

        if (status == AnimeWatchStatus.FAVOURITES) {
            // The observer is tied to the activity's lifecycle, so the activity must be an
            // AppCompatActivity.
            animeViewModel.getAllFavAnime().observe((AppCompatActivity) act, this::addFavoritesList);

            baseAdapter.addNewList(new ArrayList<>());
            return;
        }


        if (status == AnimeWatchStatus.NONE) {

            // create and add anime watch history
            AniHistory history = new AniHistory(ABCache.getInstance());
            List<Anime> list = history.get();

            baseAdapter.addNewList((ArrayList<Anime>) list);
            return;
        }

        animeViewModel.getAllAnime(status).observe((AppCompatActivity) act, this::addAnimeList);

        baseAdapter.addNewList(new ArrayList<>());
    }


    private void resizeItem(BaseAdapter adapter) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        adapter.setNewItemAttributes(width / spanCount, height / spanCount);
    }

    // clear adapter
    public void clearAdapter() {
        baseAdapter.addNewList(new ArrayList<>(0));
    }


    public void clearAnimeList() {

        // remove anime list
        clearAdapter();
        // reset page count
        resetPageCount();
    }


    public int getCurrentPage() {
        return this.currentPage;
    }


    /**
     * Maps the builder's type code: 10 WATCHING, 11 COMPLETED, 12 FAVOURITES, 13 PLANNING, 15
     * PAUSED, 16 DROPPED. Any other value means NONE, the watch history.
     */
    public AnimeWatchStatus getDBAnimeType() {

        AnimeWatchStatus status = AnimeWatchStatus.NONE;

        if (dbAnimeType == ABConstants.Bookmarks.TYPE_FAVOURITE)
            status = AnimeWatchStatus.FAVOURITES;

        else if (dbAnimeType == ABConstants.Bookmarks.TYPE_WATCHING)
            status = AnimeWatchStatus.WATCHING;

        else if (dbAnimeType == ABConstants.Bookmarks.TYPE_WATCHED)
            status = AnimeWatchStatus.COMPLETED;

        else if (dbAnimeType == ABConstants.Bookmarks.TYPE_PAUSED)
            status = AnimeWatchStatus.PAUSED;

        else if (dbAnimeType == ABConstants.Bookmarks.TYPE_DROPPED)
            status = AnimeWatchStatus.DROPPED;

        else if (dbAnimeType == ABConstants.Bookmarks.TYPE_WATCH_LATER)
            status = AnimeWatchStatus.PLANNING;

        return status;

    }


    public int getListSize() {
        return baseAdapter.getItemCount();
    }


    /**
     * Initializes the views and starts loading anime
     */
    public void init() {

        // animeViewModel stays null outside database mode. Any method that uses it must check
        // loadFromDb first.
        if (loadFromDb) {
            // live data for syncing anime data
            // to database !
            animeViewModel = AniViewModel.getInstance(act.getApplication());
        }


        refreshLayout = rootView.findViewById(R.id.pull_refresh);

        refreshLayout.setOnRefreshListener(this::handleRefreshClick);

        recyclerView = rootView.findViewById(R.id.recycler);

        // init adapter
        baseAdapter = new BaseAdapter(act);

        // init views
        initRecycler();

        // init fetching anime content
        if (loadFromDb) {
            // Outside database mode, page 1 is requested from the listener.
            loadAnimeFromDb();
        } else {

            // init generic listener
            // useful for page control
            listener.onEndReach(currentPage);
        }

        // init recycler helper
        new RecyclerViewHelper(
                recyclerView,
                this::handleScrollAutoLoad
        );


    }


    @Override
    public void onCompleted() {

        android.util.Log.d("Refresh", "onCompleted");

        // loading done, advance to the next page
        this.loading = false;
        // The page advances only on success. After onError the same page is requested again.
        this.currentPage++;

        initLoading();

    }

    @Override
    public void onError() {
        // loading stopped on error
        android.util.Log.d("Refresh", "OnError");
        this.loading = false;
        initLoading();
    }


    /**
     * Clears whichever database list this view shows, then empties the adapter. It does nothing
     * when pages are loaded from the network.
     */
    public void onFabClick() {

        // to avoid crash
        if (loadFromDb) {
            AnimeWatchStatus status = getDBAnimeType();
            if (status == AnimeWatchStatus.NONE) {
                AniHistory aniHistory = new AniHistory(ABCache.getInstance());
                aniHistory.clear();
            } else if (status == AnimeWatchStatus.FAVOURITES) {
                animeViewModel.deleteFavorites();
            } else {
                animeViewModel.removeAllAnime(status);
            }

            clearAdapter();

        }


    }

    @Override
    public void onFinished() {

        // no more pages to load
        this.loadingFinished = true;
        this.loading = false;

        initLoading();

        Toast.makeText(act,
                "Loading completed !",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoaded(Anime anime) {
        baseAdapter.add(anime);
    }


    /**
     * Whole-list results are ignored. Items arrive one at a time through onLoaded(Anime).
     */
    @Override
    public void onLoaded(ArrayList<Anime> anime) {

    }


    /* Anime search listener
     */
    public void onSearchTextChanged(String newText) {
        // reload adapter with matching result
        if (null != baseAdapter) {
            // A non-empty query turns auto-load off, so filtered results do not fetch more pages.
            // Clearing the query turns it back on.
            if (!loadFromDb)
                // set auto load if not search mode
                autoLoadOnScroll = (newText.isEmpty());
            // apply the query to the adapter's filter
            baseAdapter.getFilter().filter(newText);
        }

    }

    @Override
    public void onStarted() {
        // loading in progress
        android.util.Log.d("Refresh", "OnStarted");
        this.loading = true;

        initLoading();
    }


    public void onViewTypeChange() {
        initRecycler();
    }


    public void resetPageCount() {
        this.currentPage = 1;
        this.loadingFinished = false;
        this.loading = false;

    }



    /**
     * Builder class
     */
    public static class ListFragmentBuilder {
        private View rootView;
        private Activity activity;
        private boolean autoLoadOnScroll;
        private RecyclerViewHelper.Listener recyclerViewHelperListener;
        private boolean loadFromDB;
        private byte dbAnimeType;

        // init activity view and automatically
        // set the auto load to true
        public ListFragmentBuilder activity(Activity activity) {
            // Calling this sets autoLoadOnScroll back to true, so autoLoadOnScroll(false) only
            // sticks when it is called after activity().
            this.activity = activity;
            // init to true
            this.autoLoadOnScroll = true;

            return this;
        }


        // set auto load on scroll
        public ListFragmentBuilder autoLoadOnScroll(boolean active) {
            this.autoLoadOnScroll = active;
            return this;
        }


        // build constructor
        public AnimeListView build() {
            return new AnimeListView(this);
        }


        // set if anime will be load from database
        public ListFragmentBuilder loadFromDB(boolean loadFromDB, byte animeType) {
            this.loadFromDB = loadFromDB;
            this.dbAnimeType = animeType;
            return this;
        }


        // set listener
        public ListFragmentBuilder recyclerViewHelperListener(RecyclerViewHelper.Listener listener) {
            this.recyclerViewHelperListener = listener;
            return this;
        }
        // initialize and set the root view of current fragment
        public ListFragmentBuilder rootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

    }
}
