/*
 * Shows a list of Anime in a RecyclerView, with an optional search filter and clicks that either
 * go to a registered listener or open the anime screen. Two lists are kept: animes holds
 * everything, and filteredAnimes holds the last search result. Every read of the current list
 * (count, bind, click) uses filteredAnimes only when it is non-null and non-empty, and otherwise
 * uses animes. Layout and item size are set from outside through setViewId and
 * setNewItemAttributes, and each affects only holders created or bound after the call.
 */
package com.galrotia.animeboya.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeClickListener;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;

import java.util.ArrayList;

public class BaseAdapter extends RecyclerView.Adapter<AnimeViewHolder> implements Filterable {

    /**
     * Final reference. The second constructor keeps the caller's list, so addNewList and add
     * change that same list, and getList hands it back live.
     */
    private final ArrayList<Anime> animes;
    private ArrayList<Anime> filteredAnimes; // For filtered animes in search view.
    private final Activity activity;
    /**
     * Scratch field overwritten on each bind and on clicks without a listener; it carries no state
     * from one call to the next.
     */
    private Anime anime;
    private AnimeClickListener onClickListener;
    //will handle resizing items of recycler view
    private int itemWidth, itemHeight,viewId; //sizes for resizing during runtime, and the item layout

    public BaseAdapter(Activity activity){
        this.activity = activity;
        animes = new ArrayList<Anime>();
        filteredAnimes = new ArrayList<>();
        viewId = R.layout.anime_modal;
    }

    public BaseAdapter(ArrayList<Anime> animes, Activity activity) {
        this.animes = animes;
        this.activity = activity;
        viewId = R.layout.anime_modal;
        filteredAnimes = new ArrayList<>();
    }

    /**
     * A null argument is ignored. Setting filteredAnimes to null drops any active search, so the
     * count and binding fall back to the new full list.
     */
    public void addNewList(ArrayList<Anime> animes) {
        if(animes!=null){
            this.animes.clear();
            this.animes.addAll(animes);
            this.filteredAnimes=null;
            notifyDataSetChanged();
        }
    }


    @Override
    public Filter getFilter() {
        // The filter's worker thread reads this copy, taken on the UI thread, and fills a list of
        // its own, so the lists the UI shows change only in publishResults.
        ArrayList<Anime> animesToFilter = new ArrayList<>(animes);
        return new Filter() {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString().toLowerCase();
                ArrayList<Anime> filtered;
                // An empty query yields an empty result, which getItemCount treats as no filter,
                // so clearing the search box shows the whole list again.
                if (charString.isEmpty()) filtered = new ArrayList<>(0);
                else {
                    filtered = new ArrayList<>();
                    for (Anime candidate : animesToFilter) {
                        // Case-insensitive substring match: the query "nar" keeps a name like
                        // "Naruto".
                        if (candidate.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filtered.add(candidate);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Puts the filter result in place on the UI thread before refreshing.
                filteredAnimes = (ArrayList<Anime>) results.values;
                BaseAdapter.this.notifyDataSetChanged();
            }
        };
    }
    @Override
    public int getItemCount() {
        // With filteredAnimes holding 3 of 20 entries this returns 3; with it null or empty it
        // returns 20.
        return (filteredAnimes!=null && filteredAnimes.size()>0)?filteredAnimes.size():animes.size();
    }

    public ArrayList<Anime> getList() {
        return animes;
    }

    /**
     * True only when setViewId was given the ongoing layout; holders bind differently in that
     * case.
     */
    public boolean isListView(){
        return viewId==R.layout.anime_modal_ongoing;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AnimeViewHolder holder, final int position) {
        // Resizing happens before binding, so the item is bound into views that already have the
        // new width and height.
        if (itemWidth > 0) {
            resizeItem(holder);
        }
        anime = ((filteredAnimes!=null && filteredAnimes.size()>0) ? filteredAnimes : animes).get(position);
        holder.bind(anime,activity,isListView());
        // The position captured here is the index into whichever list was active at bind time.
        holder.parent.setOnClickListener(view -> handleItemClick(position, view));
    }
    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewId is read at creation time, so setViewId must be called before the RecyclerView
        // creates holders for the new layout to apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewId, parent, false);
        return new AnimeViewHolder(view);
    }

    private void resizeItem(AnimeViewHolder holder) {
        holder.name.getLayoutParams().width = itemWidth;
        holder.art.getLayoutParams().width = itemWidth;
        holder.art.getLayoutParams().height = itemHeight;
    }

    /**
     * Values go straight into LayoutParams, so they are in pixels; a width of 0 or less disables
     * resizing in onBindViewHolder.
     */
    public void setNewItemAttributes(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void add(Anime item) {
        if(item==null) return;
        // The add and the refresh go through the main-thread executor, so add may be called off
        // the UI thread.
        DefaultExecutorSupplier.getInstance().forMainThreadTasks().execute(() -> {
            animes.add(item);
            notifyDataSetChanged();
        });
    }

    public void setOnClickListener(AnimeClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    /**
     * Uses the same filtered-or-full choice as binding, so a click maps to the item the row shows.
     * Without a listener it shows the name in a toast and opens the anime screen.
     */
    void handleItemClick(int position,View view){
        if(onClickListener!=null) onClickListener.onClick(((filteredAnimes!=null && filteredAnimes.size()>0)?filteredAnimes:animes).get(position));
        else{
            anime=(filteredAnimes!=null && filteredAnimes.size()>0)?filteredAnimes.get(position):animes.get(position);
            Toast.makeText(activity,anime.getName(),Toast.LENGTH_SHORT).show();
            BaseActivity.startAnimeActivity(anime);
        }
    }
}
