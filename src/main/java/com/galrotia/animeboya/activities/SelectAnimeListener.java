/*
 * Adapts three UI callbacks of the anime selection screen onto SelectAnimeActivity. An item tap
 * asks for confirmation, a swipe refresh resets paging and reloads, and reaching the list end
 * tries to load more for the reported page.
 */
package com.galrotia.animeboya.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeClickListener;
import com.galrotia.animeboya.utils.RecyclerViewHelper;

public final class SelectAnimeListener implements AnimeClickListener, SwipeRefreshLayout.OnRefreshListener, RecyclerViewHelper.Listener {

    public final SelectAnimeActivity activity;

    /**
     * The mode argument is ignored; one instance can serve all three callbacks.
     */
    public SelectAnimeListener(SelectAnimeActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(Anime anime) {
        activity.showConfirmDialog(anime);
    }

    @Override
    public void onRefresh() {
        activity.resetPagingAndReload();
    }

    @Override
    public void onEndReach(int currentPage) {
        // The page number reported by RecyclerViewHelper is passed through unchanged.
        activity.tryLoadMore(currentPage);
    }
}
