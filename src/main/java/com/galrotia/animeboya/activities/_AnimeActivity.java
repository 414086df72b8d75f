/*
 * Shows one anime's page. On create it reads the active anime, optionally records it in history,
 * shows a loading screen with its cover, and either offers a search or starts an asynchronous
 * fetch through the view model, with this activity as the callback. onCompleted stores the fetched
 * anime as active and swaps the loading stub for the main view: header, details and episode tabs,
 * and the favourite, sync and watch-status buttons. onError retries a limited number of times.
 * saveAnime keeps the active anime and the stored record in step, and the bottom sheets are
 * dismissed on pause, stop and destroy.
 */
package com.galrotia.animeboya.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.TabsAdapter;
import com.galrotia.animeboya.database.AniHistory;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.fragments.AnimeDetailsFragment;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.fragments.EpisodesFragment;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.models.Showcase;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.storage.ABCache;

import id.ionbit.ionalert.IonAlert;

import org.jsoup.HttpStatusException;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class _AnimeActivity extends BaseActivity implements Anime.Callback {

    /**
     * Set by the loading-screen image request to the loaded cover, or to the placeholder on
     * failure; display copies it into the header cover.
     */
    private Drawable thumbnail;
    private ViewStub loadingViewStub;
    private Button addToLibrary, watchStatusButton;
    /**
     * tries counts failed fetches for onError; selected holds the watch-status code last shown,
     * used as the sheet's preselected index.
     */
    private int tries, selected;
    BottomSheet bottomSheet;
    private AniViewModel aniViewModel;
    ImageView fav_img;
    /**
     * Handle of the running fetch so onDestroy can cancel it.
     */
    private Future<?> animeFetcher;
    private ABCache cache;
    /**
     * Link kept so onError can refetch the same page.
     */
    public String url;

    private void display(Anime anime) {

        // The main stub can be inflated only once, because inflation replaces it; a second display
        // call would not find it again.
        loadingViewStub.setVisibility(View.GONE);
        View inflated = ((ViewStub) findViewById(R.id.main_view_stub)).inflate();
        fav_img = inflated.findViewById(R.id.fav_image_btn);

        Showcase showcase = new Showcase(inflated.findViewById(R.id.header_layout));
        showcase.hideRandomButton();

        // If the cover request has not finished yet, thumbnail is still null and the cover is left
        // empty.
        showcase.getCover().setImageDrawable(thumbnail);
        // A locally completed anime gets a "[Watched] " prefix on its title.
        showcase.setName(anime.getLocalStatus() == AnimeWatchStatus.COMPLETED ? "[Watched] " + anime.getName() : anime.getName());
        // Strips the scraped labels and joins the three values with " | "; trim removes only outer
        // spaces, so "Released: X" gives "X | …".
        showcase.setSubtitle((anime.getReleased().replace("Released:", "") + " | " + anime.getAiringStatus().replace("Status:", "") + " | " + anime.getType().replace("Type:", "")).trim());
        showcase.setSubtitle1(anime.getGenres());

        // The play button is wired only when at least one episode exists, since playing uses
        // episode index 0.
        if (anime.getEpisodeCount() > 0)
            showcase.setPlayBtn(new AnimeActivityAnimeClickListener(this, anime, 0));

        addToLibrary = inflated.findViewById(R.id.add_to_library);
        watchStatusButton = inflated.findViewById(R.id.watch_status_button);

        ViewPager viewPager = inflated.findViewById(R.id.view_pager);
        TabLayout tabLayout = inflated.findViewById(R.id.tab_layout);

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new AnimeActivityClickListener(this, 1));

        ArrayList<String> headers = new ArrayList<>();
        headers.add("DETAILS");
        headers.add("EPISODES");

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(AnimeDetailsFragment.newInstance(anime.getOtherName(), anime.getPlot(), anime.getType(), anime.getReleased(), anime.getAiringStatus(), anime.getGenres()));
        fragments.add(new EpisodesFragment());
        // Headers and fragments are paired by index, so both lists must keep the same order and
        // length.
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager(), headers, fragments));
        tabLayout.setupWithViewPager(viewPager);

        initWatchStatus(anime);
        initSyncBtn(anime.isSynced());
        initFavBtn(anime);
        // When a saved copy exists, the buttons are rebound to it, replacing the listeners set
        // from the fetched anime. The copy gets the fetched episodes, which its table does not
        // hold, so a save through it keeps them in the active anime. Each saveAnime call can fire
        // this again.
        aniViewModel.getAnime(anime.getName()).observe(this, savedAnime -> {
            if (savedAnime != null) {
                savedAnime.setEpisodes(anime.getEpisodes());
                initWatchStatus(savedAnime);
                initSyncBtn(savedAnime.isSynced());
                initFavBtn(savedAnime);
            }
        });
    }

    /**
     * Replaces any earlier fetch handle; the result arrives through onCompleted or onError.
     */
    private void getAnime(String url) {
        animeFetcher = aniViewModel.getAnime(url, cache.getSource(), this);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    void initFavBtn(Anime anime) {
        // The icon shows the anime's current favourite flag, and the click listener is bound to
        // this particular anime object.
        fav_img.setImageDrawable(getDrawable(anime.isFavourite() ? R.drawable.ic_favorite_enabled : R.drawable.ic_favorite_border));
        fav_img.setOnClickListener(new AnimeActivityAnimeClickListener(this, anime, 2));
    }

    /**
     * Flips the flag and persists it before updating the icon and toast from the new state. The
     * save can fire the saved-anime observer in display, which rebinds the button to the stored
     * copy.
     */
    static void onFavouriteClick(_AnimeActivity activity, Anime anime, View v) {
        anime.toggleFavourite();
        activity.saveAnime(anime);
        String message;
        if (anime.isFavourite()) {
            activity.fav_img.setImageDrawable(activity.getDrawable(R.drawable.ic_favorite_enabled));
            message = "Added to Favorites";
        } else {
            activity.fav_img.setImageDrawable(activity.getDrawable(R.drawable.ic_favorite_border));
            message = "Removed from Favorites";
        }
        showToast(message);
    }

    /**
     * Episode 0 is marked watched and the status set to WATCHING, and this is saved before the
     * player starts. At least one episode is required, which matches the guard on the play button.
     */
    static void playFirstEpisode(_AnimeActivity activity, Anime anime, View v) {
        anime.getEpisode(0).setWatched(true);
        anime.setLocalStatus(AnimeWatchStatus.WATCHING);
        activity.saveAnime(anime);
        startVideoPlayerActivity(0, anime.getEpisode(0).getUrl());
    }

    static void onBackButtonClick(_AnimeActivity activity, View v) {
        activity.finish();
    }

    private void initLoadingScreen(Anime anime) {
        // Kept in a field so display can hide the loading view once data arrives.
        loadingViewStub = findViewById(R.id.loading_view_stub);
        View inflated = loadingViewStub.inflate();
        TextView title = inflated.findViewById(R.id.title_loading_screen);
        ImageView imgCover = inflated.findViewById(R.id.art_loading_screen);
        title.setText(anime.getName());
        Glide.with(this).load(anime.getArtUrl()).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                thumbnail = getDrawable(R.drawable.place_holder);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide set the loaded image into imgCover as usual.
                thumbnail = resource;
                return false;
            }
        }).placeholder(R.drawable.place_holder).into(imgCover);
    }

    private void initSourceList() {
        // An open sheet is closed first, so two sheets are never stacked.
        dismissBottomSheet();

        // The source code doubles as the list index, so the order of R.array.sources must match
        // the source codes that cache stores.
        final int selected = cache.getSource();
        ArrayList<BottomSheetItem> sources = new ArrayList<>();

        for (String source : getResources().getStringArray(R.array.sources))
            sources.add(new BottomSheetItem(source));

        BottomSheetItem header = new BottomSheetItem(getDrawable(R.drawable.ic_infinity), "Select Source");

        BottomSheet sourceSelector = new BottomSheet.Builder(sources, new OnItemClickListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(int position) {
                // Picking the current source does nothing. Picking another source saves it and
                // reopens this screen for the same active anime, which refetches from the new
                // source, and then closes this instance.
                if (selected != position) {
                    cache.setSource(position);
                    startAnimeActivity(getActiveAnime());
                    finish();
                }
            }
        }).setHeader(header).setAutoClose(true).setSelectedIndex(selected).build();

        sourceSelector.show(getSupportFragmentManager(), "source");
    }

    void initSyncBtn(boolean synced) {
        // Only the synced case changes the label, so an unsynced anime keeps the layout's default
        // text.
        if (synced) addToLibrary.setText("Update");
        addToLibrary.setOnClickListener(new AnimeActivityClickListener(this, 0));
    }

    static void onSyncButtonClick(_AnimeActivity activity, View v) {
        SessionManager sessionManager = SessionManager.getInstance(getContext());
        // At least one of the three library session tokens must be present before the sync screen
        // opens.
        if (!sessionManager.isTokenAvailable("anilist_session")
                && !sessionManager.isTokenAvailable("mal_session")
                && !sessionManager.isTokenAvailable("simkl_session")) {
            showToast("Log In to a library first");
            return;
        }
        activity.startActivity(new Intent(getActivity(), AnimeSyncActivity.class));
    }

    void initWatchList(Anime anime) {
        // The sheet is rebuilt on every open so that it preselects the current selected value and
        // captures the anime passed in.
        bottomSheet = new BottomSheet.Builder(R.menu.watching_status_menu, new OnItemClickListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(int position) {
                // The menu position is used directly as a status code, so the menu order must
                // match the status codes.
                AnimeWatchStatus status = AnimeWatchStatus.getByCode(position);
                anime.setLocalStatus(status);
                saveAnime(anime);
                showToast("Saving changes");
            }
        }).setHeader(new BottomSheetItem("Watch Status")).setAutoClose(true).setSelectedIndex(selected).build();
    }

    void initWatchStatus(Anime anime) {

        // A missing local status counts as code 0.
        selected = anime.getLocalStatus() == null ?
                0 : anime.getLocalStatus().getCode();

        // Codes at or above FAVOURITES are shifted back into the plain status range
        if (selected >= AnimeWatchStatus.FAVOURITES.getCode())
            selected -= AnimeWatchStatus.FAVOURITES.getCode();

        // The label comes from the adjusted code, so the button shows the status without its
        // favourite offset.
        watchStatusButton.setText(AnimeWatchStatus
                .getByCode(selected).toString());
        watchStatusButton.setOnClickListener(new AnimeActivityAnimeClickListener(this, anime, 1));
    }

    static void showWatchStatusSheet(_AnimeActivity activity, Anime anime, View v) {
        activity.initWatchList(anime);
        activity.bottomSheet.show(activity.getSupportFragmentManager(), "WatchStatus");
    }

    @Override
    public void onCompleted(Anime anime) {
        // The result becomes the active anime before display, so later saves and the source switch
        // work on the fetched copy.
        setActiveAnime(anime);
        display(anime);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._activity_anime);

        Anime anime = getActiveAnime();
        // Without an active anime or a name there is nothing to show. The view model and cache are
        // not set yet at this point, which is why onDestroy checks them for null.
        if (anime == null || anime.getName() == null) { finish(); return; }
        aniViewModel = AniViewModel.getInstance(getApplication());
        cache = ABCache.getInstance();

        // History is recorded once per open, before the fetch, and only when the setting is on.
        if (cache.getSettingsBool("register_history")) {
            AniHistory history = new AniHistory(cache);
            history.register(anime);
        }

        initLoadingScreen(anime);
        url = anime.getLink();

        // When this source is selected but the link is not on that source's host, no fetch starts.
        // Instead the user can search by name, and both buttons close this screen.
        if (cache.getSource() == ABConstants.Sources.SOURCE_GENO_ANIME && !url.startsWith("https://genoanime.com/")) {
            new IonAlert(getActivity(), IonAlert.NORMAL_TYPE)
                    .setTitleText("Search anime ?")
                    .setContentText("Currently the Source 5 anime can be converted to other sources.")
                    .showCancelButton(true).setConfirmText("Search")
                    .setConfirmClickListener(alert -> {
                        alert.dismissWithAnimation();
                        startSearchActivity(anime.getName());
                        finish();
                    }).
                    setCancelClickListener(alert -> finish()).show();
            return;
        }
        getAnime(url);
    }

    @Override
    public void onDestroy() {
        dismissBottomSheet();
        // cancel(true) also interrupts the fetch thread if it is still running.
        if (animeFetcher != null) animeFetcher.cancel(true);
        if (aniViewModel != null) aniViewModel.clean();
        super.onDestroy();
    }

    @Override
    public void onError(Exception e) {
        // A 404 closes the screen at once without retrying, and tries stays unchanged.
        if (e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == 404) {
            showToast("Not Found!!\nTry to open the anime from search result.");
            finish();
            return;
        }
        // With tries starting at 0, errors arriving at 0, 1 and 2 refetch; the fourth error, with
        // tries at 3, gives up and closes the screen.
        if (tries < 3) {
            showToast("retrying: " + tries);
            getAnime(url);
        } else {
            showToast("Something went wrong!! try changing the source or search and open the anime.");
            finish();
        }
        tries++;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, but the event is still passed to super.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        dismissBottomSheet();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        dismissBottomSheet();
        super.onStop();
    }

    /**
     * Position 0 opens the source list, which first dismisses this sheet through the shared field;
     * any other position opens settings.
     */
    public void moreButtonClick(View v) {
        ArrayList<BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetItem("Source"));
        items.add(new BottomSheetItem("Settings"));

        bottomSheet = new BottomSheet.Builder(items, new OnItemClickListener() {

            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemClick(int position) {
                if (position == 0)
                    initSourceList();
                else
                    startActivity(new Intent(_AnimeActivity.this, SettingsActivity.class));
            }
        }).setHeader(new BottomSheetItem("More Options")).setAutoClose(true).build();

        bottomSheet.show(getSupportFragmentManager(), "more");
    }

    public void saveAnime(Anime anime) {
        // The active anime is updated before persisting, so a restart through the source selector
        // sees the change even before the database write finishes.
        setActiveAnime(anime);
        aniViewModel.saveOrUpdate(anime);
    }

    private void dismissBottomSheet() {
        // The visibility check skips sheets that were built but never shown or are already gone.
        if (bottomSheet != null && bottomSheet.isVisible())
            bottomSheet.dismiss();
    }
}
