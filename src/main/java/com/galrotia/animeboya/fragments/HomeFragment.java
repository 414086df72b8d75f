/*
 * Builds the home screen as a stack of titled sections in one SuperRecyclerAdapter. Remote
 * sections are chosen from boolean settings when the view is created. Each is filled by an
 * AnimeScraper_ run on the background executor. Their Futures are kept so a new load or onStop can
 * cancel unfinished fetches. Pinned local lists, also chosen by settings, come from AniViewModel
 * LiveData and are added as extra sections when they emit. A notice bar shows the announcement
 * description. It is posted to the view's thread because it may arrive from a fetch callback.
 */
package com.galrotia.animeboya.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.adapters.SuperRecyclerAdapter;
import com.galrotia.animeboya.adapters.SuperRecyclerItem;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.notice.AnnouncementHelper;
import com.galrotia.animeboya.scrapers.anime.AnimeScraper_;
import com.galrotia.animeboya.utils.RefreshHelper;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.constants.ABConstants.Bookmarks;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class HomeFragment extends Fragment {

   private SuperRecyclerAdapter adapter;
   private RefreshHelper refreshHelper;
   private TextView noticeText;
   /**
    * Holds one Future per remote section submitted by the last load. cancelPrevious empties it
    * before each new load and on stop.
    */
   private final ArrayList<Future<?>> animeListFetchers = new ArrayList<>();
   private AnnouncementHelper announcementHelper;
   /**
    * The pinned lists the last load observes. A new load stops observing them before it observes
    * its own.
    */
   private final ArrayList<LiveData<List<Anime>>> localLists = new ArrayList<>();

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_home, container, false);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      initialize(view);
   }

   @Override
   public void onPause() {
      if (announcementHelper != null)
         announcementHelper.onPause();
      super.onPause();
   }

   @Override
   public void onStop() {
      // Called here as well as in onPause, so the helper is paused on every path through stop.
      if (announcementHelper != null)
         announcementHelper.onPause();

      cancelPrevious();
      super.onStop();
   }

   /**
    * Drains the list from the front, so it is always empty afterwards. Only tasks that have not
    * finished are cancelled, with interruption allowed.
    */
   private void cancelPrevious() {
      while (!animeListFetchers.isEmpty()) {
         Future<?> f = animeListFetchers.remove(0);
         if (f != null && !f.isDone())
            f.cancel(true);
      }
   }

   private void initAnnouncement() {
      // A failed earlier load triggers a new fetch, and only its success sets the text; failure
      // leaves the notice bar as it is. Otherwise the text is shown only if an announcement is
      // available.
      if (announcementHelper.failedToLoad()) {
         announcementHelper.fetch(new AnnouncementHelper.Callback() {
            @Override
            public void success() {
               setAnnouncementText(announcementHelper.get().getDescription());
            }

            @Override
            public void failure() {

            }
         });
      } else if (announcementHelper.isAnnouncementAvailable()) {
         setAnnouncementText(announcementHelper.get().getDescription());
      }
   }

   private void initialize(View view) {

      ABCache cache = ABCache.getInstance();

      noticeText = view.findViewById(R.id.notice_text);

      announcementHelper = new AnnouncementHelper(cache);
      initAnnouncement();

      noticeText.setOnClickListener(this::showAnnouncement);

      RecyclerView recyclerView = view.findViewById(R.id.recycler);

      SwipeRefreshLayout refreshLayout = view.findViewById(R.id.pull_refresh);
      // Pulling to refresh runs reloadAnimeList with the same cache instance used for the first
      // load.
      refreshHelper = new RefreshHelper(BaseActivity.getActivity(), refreshLayout,
              () -> reloadAnimeList(cache));

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

      SuperRecyclerAdapter.Builder builder = new SuperRecyclerAdapter.Builder(getActivity());

      // Each remote section is added only when its setting is true. The order of these checks is
      // the order of the sections before any local list is inserted.
      if (cache.getSettingsBool("popular_anime"))
         builder.addSection("Popular", ListType.POPULAR_ANIME_LIST);

      if (cache.getSettingsBool("recent_sub"))
         builder.addSection("Recent Releases (SUB)", ListType.RECENT_ANIME_SUB);

      // For SOURCE_FOUR_ANIME the dub section is still added and fetched. Only its title gains a
      // NOT SUPPORTED suffix.
      if (cache.getSettingsBool("recent_dub"))
         builder.addSection(cache.getSource() == Sources.SOURCE_FOUR_ANIME ?
                 "Recent Releases (DUB) NOT SUPPORTED" :
                 "Recent Releases (DUB)", ListType.RECENT_ANIME_DUB);

      // The same title-only change applies to the Chinese section for both SOURCE_FOUR_ANIME and
      // SOURCE_GENO_ANIME.
      if (cache.getSettingsBool("chinese_sub"))
         builder.addSection(cache.getSource() == Sources.SOURCE_FOUR_ANIME ||
                 cache.getSource() == Sources.SOURCE_GENO_ANIME ?
                 "Chinese Anime (SUB) NOT SUPPORTED" :
                 "Chinese Anime (SUB)", ListType.RECENT_ANIME_CHINESE);


      // Only this section passes an explicit orientation, laying its items out vertically.
      if (cache.getSettingsBool("ongoing"))
         builder.addSection("Ongoing", ListType.RECENT_RELEASE_ONGOING, RecyclerView.VERTICAL);

      adapter = builder.build();

      recyclerView.setAdapter(adapter);

      loadAnimeAsync(cache);
   }

   private void reloadAnimeList(ABCache cache) {

      // The adapter is cleared before fetching so a refresh repopulates the sections instead of
      // stacking new results on old ones.
      adapter.clear();

      loadAnimeAsync(cache);
   }

   void addContinueWatching(List<Anime> list) {
      // A null or empty list adds no section. Each non-empty emission builds a new section from a
      // copy of the list.
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem("Continue Watching",
                 Bookmarks.TYPE_WATCHING,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         // Continue Watching is inserted at index 0, so it sits above every other section. The
         // other pinned lists are appended at the end.
         adapter.addItem(section, 0);
      }
   }

   void addCompletedList(List<Anime> list) {
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem(AnimeWatchStatus.COMPLETED.toString(),
                 Bookmarks.TYPE_WATCHED,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         adapter.addItem(section);
      }
   }

   void addPlanningList(List<Anime> list) {
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem(AnimeWatchStatus.PLANNING.toString(),
                 Bookmarks.TYPE_WATCH_LATER,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         adapter.addItem(section);
      }
   }

   void addFavouritesList(List<Anime> list) {
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem(AnimeWatchStatus.FAVOURITES.toString(),
                 Bookmarks.TYPE_FAVOURITE,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         adapter.addItem(section);
      }
   }

   void addPausedList(List<Anime> list) {
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem(AnimeWatchStatus.PAUSED.toString(),
                 Bookmarks.TYPE_PAUSED,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         adapter.addItem(section);
      }
   }

   void addDroppedList(List<Anime> list) {
      if (list != null && list.size() != 0) {
         SuperRecyclerItem section = new SuperRecyclerItem(AnimeWatchStatus.DROPPED.toString(),
                 Bookmarks.TYPE_DROPPED,
                 new BaseAdapter(new ArrayList<>(list), getActivity()));
         adapter.addItem(section);
      }
   }

   private void setNoticeText(String notice) {
      noticeText.setText(notice);
      // Selecting the view is what lets a TextView with marquee ellipsizing start scrolling.
      noticeText.setSelected(true);
      noticeText.setVisibility(View.VISIBLE);
   }

   private void loadAnimeAsync(final ABCache cache) {

      // Any fetches still running from an earlier load are cancelled first, so they don't race the
      // new ones for the same sections.
      cancelPrevious();

      // Only the sections present in the adapter at this point get a fetcher. The local sections
      // are added later, when their LiveData emits.
      for (SuperRecyclerItem item : adapter.getItems()) {

         Future<?> f = DefaultExecutorSupplier.getInstance()
                 .forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
                    @Override
                    public void run() {
                       // Each task asks its scraper for page 1 of the section's list type from the
                       // current source, passing 10 and the refresh helper along with the section.
                       new AnimeScraper_(item, refreshHelper, item.getListType(), 10)
                               .fetch(1, cache.getSource());
                    }
                 });

         animeListFetchers.add(f);
      }

      // The local queries are set up right after the remote tasks are queued, without waiting for
      // them.
      loadLocalAnime(cache);
   }

   private void loadLocalAnime(ABCache cache) {

      Application application = getActivity().getApplication();
      AniViewModel aniModel = AniViewModel.getInstance(application);

      // Observers from the previous load are removed before new ones are added. Without this, each
      // refresh would leave the old queries still adding sections.
      for (LiveData<List<Anime>> list : localLists)
         list.removeObservers(getViewLifecycleOwner());
      localLists.clear();

      // Each pinned list is capped at ABConstants.MAX_LOCAL entries and is observed only when its
      // pin setting is on.
      if (cache.getSettingsBool("watching_pin"))
         observeLocal(aniModel.getAllAnime(AnimeWatchStatus.WATCHING, ABConstants.MAX_LOCAL),
                 this::addContinueWatching);

      if (cache.getSettingsBool("fav_pin"))
         observeLocal(aniModel.getAllFavAnime(ABConstants.MAX_LOCAL),
                 this::addFavouritesList);

      if (cache.getSettingsBool("watched_pin"))
         observeLocal(aniModel.getAllAnime(AnimeWatchStatus.COMPLETED, ABConstants.MAX_LOCAL),
                 this::addCompletedList);

      if (cache.getSettingsBool("paused_anime_pin"))
         observeLocal(aniModel.getAllAnime(AnimeWatchStatus.PAUSED, ABConstants.MAX_LOCAL),
                 this::addPausedList);

      if (cache.getSettingsBool("dropped_anime_pin"))
         observeLocal(aniModel.getAllAnime(AnimeWatchStatus.DROPPED, ABConstants.MAX_LOCAL),
                 this::addDroppedList);

      if (cache.getSettingsBool("watch_later_pin"))
         observeLocal(aniModel.getAllAnime(AnimeWatchStatus.PLANNING, ABConstants.MAX_LOCAL),
                 this::addPlanningList);
   }

   /**
    * The LiveData is recorded before it is observed so that the next loadLocalAnime can detach it.
    */
   private void observeLocal(LiveData<List<Anime>> list, Observer<List<Anime>> observer) {
      localLists.add(list);
      list.observe(getViewLifecycleOwner(), observer);
   }

   public void showAnnouncement(View view) {
      announcementHelper.showAnnouncement((AppCompatActivity) getActivity());
   }

   private void setAnnouncementText(String text) {
      // Posting queues setNoticeText on the notice view's message queue, so the text is set on the
      // UI thread even when a fetch callback runs elsewhere.
      noticeText.post(() -> setNoticeText(text));
   }
}
