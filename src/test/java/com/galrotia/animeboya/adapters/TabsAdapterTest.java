/*
 * Checks TabsAdapter inside a real TabLayout and ViewPager. The tab titles come from the adapter's
 * title list. Setting a second adapter on the same pager replaces both the tabs and the fragments
 * held by the activity's fragment manager.
 */
package com.galrotia.animeboya.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabsAdapterTest {

    /**
     * Builds count plain fragments, used only as distinct pages to compare by identity.
     */
    private static ArrayList<Fragment> pages(int count) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < count; i++) fragments.add(new Fragment());
        return fragments;
    }

    @Test
    public void tabsShowTheTitlesAndANewAdapterShowsItsOwnPages() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The Material Components TabLayout needs a Material theme. The theme is set on the
        // activity before setup so it is already in place when the activity is created.
        activity.setTheme(activity.getResources().getIdentifier("Theme.MaterialComponents.DayNight.NoActionBar", "style", activity.getPackageName()));
        controller.setup();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(activity);
        ViewPager pager = new ViewPager(activity);
        // Fragment transactions place pages into a container found by its view id, so the pager
        // needs an id.
        pager.setId(View.generateViewId());
        root.addView(tabs);
        // The pager gets a fixed size so it has nonzero bounds when measured.
        root.addView(pager, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);

        ArrayList<Fragment> first = pages(2);
        pager.setAdapter(new TabsAdapter(activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList("Mon", "Tue")), first));
        tabs.setupWithViewPager(pager);
        // Idling the main looper lets pending fragment transactions and layout finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getTabCount());
        assertEquals("Tue", tabs.getTabAt(1).getText().toString());
        assertSame(first.get(0), activity.getSupportFragmentManager().getFragments().get(0));

        // As on pull to refresh: a new adapter with new pages on the same pager
        ArrayList<Fragment> second = pages(3);
        pager.setAdapter(new TabsAdapter(activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList("Wed", "Thu", "Fri")), second));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tabs.getTabCount());
        assertEquals("Wed", tabs.getTabAt(0).getText().toString());
        // The new adapter's first page is now first in the fragment manager and the earlier page
        // is no longer added, so the old pages are removed rather than kept beside the new ones.
        assertSame(second.get(0), activity.getSupportFragmentManager().getFragments().get(0));
        assertEquals(false, first.get(0).isAdded());
    }
}
