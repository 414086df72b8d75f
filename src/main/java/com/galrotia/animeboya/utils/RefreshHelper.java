/*
 * Ties background progress callbacks to a swipe-refresh spinner. Each ProgressListener event is
 * posted to the activity's UI thread, where the spinner is turned on for a start and off for
 * completion, error or finish. The same event is then passed on to an optional external listener.
 * The three-argument constructor also hooks the layout's pull gesture to a Listener; the
 * two-argument one attaches no gesture handler, so the caller has to do that.
 */
package com.galrotia.animeboya.utils;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.models.ProgressListener;

public class RefreshHelper implements ProgressListener {

    private final Activity context;
    private final SwipeRefreshLayout refreshLayout;
    /**
     * Set after construction through setExternalListener and read inside each posted runnable, so
     * the listener that receives an event is the one present when the UI thread runs it, not when
     * the event was raised.
     */
    private ProgressListener externalListener;

    public RefreshHelper(Activity context, SwipeRefreshLayout refreshLayout) {
        this.context = context;
        this.refreshLayout = refreshLayout;
    }

    public RefreshHelper(Activity context, SwipeRefreshLayout refreshLayout, Listener listener) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        // A null layout skips the wiring; every progress method also checks for null, so a helper
        // without a layout still forwards events to the external listener.
        if (refreshLayout != null) {
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // listener may be null, in which case a pull triggers nothing beyond the
                    // layout's own spinner.
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onCompleted() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (externalListener != null) {
                    externalListener.onCompleted();
                }
            }
        });

    }

    @Override
    public void onError() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (externalListener != null) {
                    externalListener.onError();
                }
            }
        });

    }

    @Override
    public void onFinished() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (externalListener != null) {
                    externalListener.onFinished();
                }
            }
        });

    }

    @Override
    public void onStarted() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                if (externalListener != null) {
                    externalListener.onStarted();
                }
            }
        });

    }

    public void setExternalListener(ProgressListener externalListener) {
        this.externalListener = externalListener;
    }

    public interface Listener {
        void onRefresh();
    }
}
