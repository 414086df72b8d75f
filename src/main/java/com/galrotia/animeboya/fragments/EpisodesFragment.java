/*
 * Shows the episode list of the anime currently held in ABCache. initialize wires up the views and
 * calls initEpisodeList, which observes the AniViewModel episode query for that anime's name. Each
 * emission goes to updateEpisodes, which hands non-empty lists to the adapter and clears the
 * pull-to-refresh spinner. Row taps start the video player, and the header buttons reverse the
 * list or open the batch-download sheet.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.adapters._EpisodeAdapter;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.List;

public class EpisodesFragment extends Fragment {

   private SwipeRefreshLayout refreshLayout;
   private _EpisodeAdapter adapter;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_episodes, container, false);
   }

   @Override
   public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      initialize(view);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Pull-to-refresh calls this again, and each call reads the active anime's name afresh from the
    * cache.
    */
   void initEpisodeList() {

      String animeName = ABCache.getInstance().getActiveAnime().getName();
      // Observing with the view lifecycle owner ties the subscription to the view, so updates stop
      // once the view is destroyed even if the fragment lives on.
      AniViewModel.getInstance(getActivity().getApplication()).getEpisodes(animeName)
              .observe(getViewLifecycleOwner(), this::updateEpisodes);
   }

   private void initialize(View view) {

      TextView batchDownloads = view.findViewById(R.id.batch_download_btn);
      batchDownloads.setOnClickListener(this::showBatchDownload);

      RecyclerView recyclerView = view.findViewById(R.id.recycler);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      // The adapter is built from the anime active at this moment, and row clicks are routed to
      // open.
      adapter = new _EpisodeAdapter(ABCache.getInstance().getActiveAnime(),
              this::open, getActivity());
      adapter.setEnableWebPlayerBtn(true);
      recyclerView.setAdapter(adapter);

      refreshLayout = view.findViewById(R.id.pull_refresh);
      refreshLayout.setOnRefreshListener(this::initEpisodeList);

      ImageView sortEpBtn = view.findViewById(R.id.sortEp);
      sortEpBtn.setOnClickListener(this::reverseList);

      // The spinner is cleared right after initEpisodeList returns, and updateEpisodes clears it
      // again whenever the query delivers.
      refreshLayout.setRefreshing(true);

      initEpisodeList();

      refreshLayout.setRefreshing(false);
   }

   void updateEpisodes(List<Episode> episodes) {
      // A null or empty result leaves the current rows untouched, but the spinner is still cleared
      // below.
      if (episodes != null && episodes.size() > 0) {
         adapter.updateEpisode(episodes);
      }

      refreshLayout.setRefreshing(false);
   }

   void showBatchDownload(View view) {
      // The sheet opens only when the active anime reports at least one episode; a count of zero
      // shows a toast instead.
      if (ABCache.getInstance().getActiveAnime().getEpisodeCount() > 0) {

         BatchDownloadFragment sheet = new BatchDownloadFragment();
         sheet.show(getChildFragmentManager(), "batch");
      } else BaseActivity.showToast("No episodes to download");
   }

   void reverseList(View view) {
      if (adapter != null)
         adapter.reverseList();
   }

   void open(int index, Episode episode) {
      // The player receives only the row index and the episode's URL.
      BaseActivity.startVideoPlayerActivity(index, episode.getUrl());
   }
}
