/*
 * Routes three kinds of callback onto one AnimeListView. Data changes from an observed source go
 * to the favorites list or the general list, depending on the mode fixed at construction.
 * Swipe-to-refresh gestures and end-of-scroll events are forwarded as refresh and page-load
 * requests.
 */
package com.galrotia.animeboya.utils;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.models.anime.Anime;

import java.util.List;

public final class AnimeListEvents implements Observer, SwipeRefreshLayout.OnRefreshListener, RecyclerViewHelper.Listener {

    public final int mode;
    public final AnimeListView listView;

    public AnimeListEvents(AnimeListView listView, int mode) {
        this.mode = mode;
        this.listView = listView;
    }

    @Override
    public void onChanged(Object o) {
        switch (mode) {
            case 0:
                // Only mode 0 picks favorites; every other mode, negatives included, goes to the
                // general list. The cast is unchecked, so a value that is not a List fails here
                // with ClassCastException.
                listView.addFavoritesList((List<Anime>) o);
                return;
            default:
                listView.addAnimeList((List<Anime>) o);
                return;
        }
    }

    @Override
    public void onEndReach(final int page) {
        // page is passed through unchanged to the auto-load step.
        listView.handleScrollAutoLoad(page);
    }

    @Override
    public void onRefresh() {
        listView.handleRefreshClick();
    }
}
