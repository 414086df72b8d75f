/*
 * Shows one AnimeSchedule as a three-column grid. newInstance serializes the schedule to JSON with
 * Gson into the arguments, and onCreate parses it back. onViewCreated builds the grid, sizing each
 * item to a third of the screen's width and height.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.AnimeScheduleAdapter;
import com.galrotia.animeboya.models.anime.AnimeSchedule;

public class ScheduleFragmentChild extends Fragment {

    /**
     * Arguments key for the schedule's JSON text.
     */
    private static final String SCHEDULE_DATA = "data";
    private AnimeSchedule schedule;

    public ScheduleFragmentChild() {
        // Required empty public constructor
    }

    public static ScheduleFragmentChild newInstance(AnimeSchedule schedule) {
        ScheduleFragmentChild fragment = new ScheduleFragmentChild();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // Stored as a JSON string, so the Bundle only has to hold a String.
        args.putString(SCHEDULE_DATA, gson.toJson(schedule));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String data = getArguments().getString(SCHEDULE_DATA);
            Gson gson = new Gson();
            schedule = gson.fromJson(data, AnimeSchedule.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_schedule_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a parsed schedule nothing is bound and the list stays empty.
        if (schedule == null)
            return;

        final RecyclerView recyclerView = view.findViewById(R.id.recycler);

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(layoutManager);

        AnimeScheduleAdapter adapter = new AnimeScheduleAdapter(schedule.getData(), getContext());
        DisplayMetrics display = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(display);

        // Example: a 720x1280 pixel screen gives items of 240x426, since integer division drops
        // the remainder.
        int width =  display.widthPixels / 3;
        int height = display.heightPixels / 3;

        adapter.setNewItemAttributes(width, height);

        recyclerView.setAdapter(adapter);
    }
}
