package com.galrotia.animeboya.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages a ViewPager through the given fragments, titled by the parallel list of titles for its
 * TabLayout. A new adapter on the same pager shows its own fragments, not those of the one it
 * replaces.
 */
public class TabsAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> titles;

    private final ArrayList<Fragment> fragments;

    public TabsAdapter(FragmentManager fragmentManager, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
