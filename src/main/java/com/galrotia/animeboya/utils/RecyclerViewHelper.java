/*
 * Attaches a scroll listener that reports reaching the bottom of a RecyclerView.
 */
package com.galrotia.animeboya.utils;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHelper {

    public RecyclerViewHelper(RecyclerView recyclerView, final Listener listener) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Direction 1 means downward; each state change at the bottom reports again,
                // always passing 1.
                if (!recyclerView.canScrollVertically(1)) {

                    // check listener
                    if (listener != null)
                        listener.onEndReach(1);
                }

            }


        });


    }


    public interface Listener {
        void onEndReach(int page);
    }


}
