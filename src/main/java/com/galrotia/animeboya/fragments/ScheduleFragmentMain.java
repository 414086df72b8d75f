/*
 * Shows a weekly anime schedule in a bottom sheet, one tab per day, filled either from a JSON
 * string cached under "schedules" or from a background scrape. initialize wires up the views, then
 * either parses the cache and goes straight to onCompleted, or calls load, which submits the
 * scraper to the background executor with this fragment as its callback. onCompleted turns the
 * refresh spinner off and builds the tabs through initTabs, while onFailed only clears the spinner
 * and shows a toast. Pull-to-refresh calls load and ignores the cache, and onStop cancels a fetch
 * that is still running.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.adapters.TabsAdapter;
import com.galrotia.animeboya.models.anime.AnimeSchedule;
import com.galrotia.animeboya.scrapers.anime.AnimeScheduleScraper_;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Future;

public class ScheduleFragmentMain extends BottomSheetDialogFragment implements AnimeScheduleScraper_.Callback {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds only the most recent background fetch so that onStop can cancel it; each call to load
     * replaces it.
     */
    private Future<?> scheduleFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schedule_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
    }

    /**
     * Builds one title and one child fragment per schedule entry, in the same order, so tab i
     * shows schedule i; an empty array gives an adapter with no pages.
     */
    private void initTabs(AnimeSchedule[] schedules) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Fragment> fragments = new ArrayList<>();

        for (AnimeSchedule schedule : schedules) {
            titles.add(schedule.getDay());
            fragments.add(ScheduleFragmentChild.newInstance(schedule));
        }

        // Any exception while attaching the adapter or selecting the tab is printed, and the
        // success toast is then skipped.
        try {
            TabsAdapter tabsAdapter = new TabsAdapter(getChildFragmentManager(), titles, fragments);
            viewPager.setAdapter(tabsAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); the switch shifts it to a
            // Monday-based index, so Wednesday (4) becomes 2 and Sunday (1) becomes 6.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

            // Tabs start on Monday, Calendar weeks start on Sunday
            switch (day) {
                case Calendar.SUNDAY:
                    day = 6;
                    break;
                case Calendar.MONDAY:
                    day = 0;
                    break;
                case Calendar.TUESDAY:
                    day = 1;
                    break;
                case Calendar.WEDNESDAY:
                    day = 2;
                    break;
                case Calendar.THURSDAY:
                    day = 3;
                    break;
                case Calendar.FRIDAY:
                    day = 4;
                    break;
                case Calendar.SATURDAY:
                    day = 5;
                    break;
            }

            viewPager.setCurrentItem(day);

            BaseActivity.showToast("Successfully loaded");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initialize(View view) {

        refreshLayout = view.findViewById(R.id.pull_refresh);
        refreshLayout.setOnRefreshListener(this::load);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        // Cached JSON is used only when it is non-empty and parses to at least one schedule;
        // otherwise a fresh fetch starts.
        String cachedSchedules = ABCache.getInstance().getString("schedules");

        if (!TextUtils.isEmpty(cachedSchedules)) {
            AnimeSchedule[] schedules = new Gson().fromJson(cachedSchedules, AnimeSchedule[].class);
            if (schedules.length > 0) {
                onCompleted(schedules);
                return;
            }
        }
        load();
    }

    private void load() {
        // The spinner is turned on before the task is submitted, and the onCompleted and onFailed
        // callbacks turn it off again.
        refreshLayout.setRefreshing(true);
        scheduleFetcher = DefaultExecutorSupplier.getInstance().forBackgroundTasks()
                .submit(new PriorityRunnable(Priority.IMMEDIATE) {
                    @Override
                    public void run() {
                        new AnimeScheduleScraper_(ScheduleFragmentMain.this).fetch();
                    }
                });
    }

    @Override
    public void onCompleted(AnimeSchedule[] schedules) {
        refreshLayout.setRefreshing(false);
        initTabs(schedules);
    }

    @Override
    public void onFailed() {
        refreshLayout.setRefreshing(false);
        BaseActivity.showToast("Failed to load Schedules");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // cancel(true) interrupts the scraper thread if it is running; a finished fetch, or none
        // at all, is left alone.
        if (scheduleFetcher != null && !scheduleFetcher.isDone()) {
            scheduleFetcher.cancel(true);
        }
        super.onStop();
    }
}
