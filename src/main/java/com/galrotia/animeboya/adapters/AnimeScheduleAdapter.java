/*
 * RecyclerView adapter that shows an array of schedule entries, each as a title, a cover image
 * loaded with Glide and a time line prefixed with PDT. The item layout comes from viewId, which is
 * set by the chosen constructor or later by setViewId, and isListView reports whether it is the
 * ongoing layout. An optional fixed item size from setNewItemAttributes is applied at bind time.
 * Each bound item gets a SwitchClickListener built from its entry.
 */
package com.galrotia.animeboya.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.anime.AnimeSchedule;

public class AnimeScheduleAdapter extends RecyclerView.Adapter<AnimeViewHolder> {
    /**
     * The context-only constructor leaves this unset, and getItemCount reads its length directly,
     * so a list must be supplied through addNewList before the adapter is displayed.
     */
    private AnimeSchedule.Data[] schedules;
    private final Context context;
    private int viewId;
    /**
     * Zero means no resizing; a positive width makes onBindViewHolder apply both values.
     */
    private int itemWidth, itemHeight;

    public AnimeScheduleAdapter(Context context) {
        this.context = context;
        this.viewId = R.layout.anime_modal;
    }

    public AnimeScheduleAdapter(AnimeSchedule.Data[] schedules, Context context) {
        this.schedules = schedules;
        this.context = context;
        this.viewId = R.layout.anime_modal_;
    }

    public void setNewItemAttributes(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * Replaces the array reference and redraws every item, with no per-item diff.
     */
    public void addNewList(AnimeSchedule.Data[] dataList) {
        schedules = dataList;
        notifyDataSetChanged();
    }

    /**
     * Only holders created after the call use the new layout, because onCreateViewHolder reads
     * viewId at inflation time.
     */
    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public boolean isListView() {
        return viewId == R.layout.anime_modal_ongoing;
    }

    public static void searchTitleOnClick(AnimeSchedule.Data data, View v) {
        searchTitle(data, v);
    }
    
    /**
     * Only the title is used as the search text; the view is ignored.
     */
    private static void searchTitle(AnimeSchedule.Data schedule, View v) {
        BaseActivity.startSearchActivity(schedule.getTitle());
    }

    private void resizeItem(AnimeViewHolder holder) {
        // Name and art share the width; only the art gets the height.
        holder.name.getLayoutParams().width = itemWidth;
        holder.art.getLayoutParams().width = itemWidth;
        holder.art.getLayoutParams().height = itemHeight;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull AnimeViewHolder holder, int position) {
        // Only the width is checked, so a height set alone never triggers resizing.
        if(itemWidth > 0)
            resizeItem(holder);
        AnimeSchedule.Data schedule = schedules[position];
        // Any exception while binding is printed, and the item stays partly bound instead of
        // stopping the list.
        try {

            holder.setText(holder.name, schedule.getTitle());

            Glide.with(context)
                    .load(schedule.getImage())
                    .placeholder(R.drawable.place_holder).into(holder.art);

            holder.setText(holder.subtitle, "PDT " + schedule.getTime());

            holder.parent.setOnClickListener(new SwitchClickListener(schedule));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return schedules.length;
    }

    @NonNull
    @Override
    public AnimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(viewId, parent, false);

        return new AnimeViewHolder(view);
    }

}
