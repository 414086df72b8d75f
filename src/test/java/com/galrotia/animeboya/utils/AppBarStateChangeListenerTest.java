/*
 * Feeds AppBarStateChangeListener a series of offsets for an AppBarLayout with 200 px of scroll
 * range. It checks that a state is reported only when it differs from the one reported last.
 */
package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppBarStateChangeListenerTest {

    @Test
    public void onlyChangesOfTheStateAreReported() {
        AppBarLayout bar = new AppBarLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light));
        // One scrolling child 200 px high gives a total scroll range of 200, so an offset of -200
        // means fully collapsed.
        AppBarLayout.LayoutParams scrolls = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200);
        scrolls.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        bar.addView(new FrameLayout(bar.getContext()), scrolls);
        // The bar has to be measured and laid out before getTotalScrollRange reflects the child.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        List<AppBarStateChangeListener.State> seen = new ArrayList<>();
        AppBarStateChangeListener listener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                seen.add(state);
            }
        };

        // Traced against the expected list: -50 reports nothing, so the listener starts as IDLE. 0
        // gives EXPANDED and the repeated 0 is dropped. -80 gives IDLE and -120 is dropped. -200
        // gives COLLAPSED and is then dropped once. The final 0 gives EXPANDED.
        for (int offset : new int[]{-50, 0, 0, -80, -120, -200, -200, 0})
            listener.onOffsetChanged(bar, offset);

        assertEquals(200, bar.getTotalScrollRange());
        assertEquals(List.of(AppBarStateChangeListener.State.EXPANDED, AppBarStateChangeListener.State.IDLE,
                AppBarStateChangeListener.State.COLLAPSED, AppBarStateChangeListener.State.EXPANDED), seen);
    }
}
