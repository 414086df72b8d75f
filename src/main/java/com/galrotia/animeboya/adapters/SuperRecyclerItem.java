/*
 * Describes one section of a list of lists: a title, a list type, an orientation and an inner
 * adapter, either a BaseAdapter of Anime or an AnimeScheduleAdapter. Orientation and the inner
 * adapter's row layout move together: vertical uses anime_modal_ongoing rows and horizontal uses
 * anime_modal. toggleItemOrientation keeps them in step, and two constructors set the vertical
 * layout. As an AnimeScraperCallback it also receives scraped Anime one at a time and appends each
 * to the inner adapter.
 */
package com.galrotia.animeboya.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeSchedule;
import com.galrotia.animeboya.models.anime.AnimeScraperCallback;

import java.util.ArrayList;

public class SuperRecyclerItem implements AnimeScraperCallback {
    private String name;
    /**
     * Stored and returned as is; nothing here reads it.
     */
    private byte listType;
    /**
     * Holds RecyclerView.VERTICAL (1) or HORIZONTAL (0); constructors that skip it leave 0, which
     * reads as horizontal.
     */
    private int itemOrientation;
    private BaseAdapter nestedAdapter;
    private AnimeScheduleAdapter scheduleAdapter;

    public SuperRecyclerItem() {
    }

    public SuperRecyclerItem(String name, byte listType, int itemOrientation, BaseAdapter nestedAdapter) {
        this.name = name;
        this.listType = listType;
        this.itemOrientation = itemOrientation;
        this.nestedAdapter = nestedAdapter;
        // Only the vertical case changes the row layout; a horizontal section keeps whatever view
        // id the adapter already has.
        if (itemOrientation == RecyclerView.VERTICAL) nestedAdapter.setViewId(R.layout.anime_modal_ongoing);
        this.scheduleAdapter = null;
    }

    /**
     * Always horizontal, with the adapter's view id left unchanged.
     */
    public SuperRecyclerItem(String name, byte listType, BaseAdapter nestedAdapter) {
        this.name = name;
        this.listType = listType;
        this.nestedAdapter = nestedAdapter;
        this.itemOrientation = RecyclerView.HORIZONTAL;
        this.scheduleAdapter = null;
    }

    public SuperRecyclerItem(String name, int itemOrientation, AnimeScheduleAdapter scheduleAdapter) {
        this.name = name;
        this.itemOrientation = itemOrientation;
        this.scheduleAdapter = scheduleAdapter;
        if (itemOrientation == RecyclerView.VERTICAL) scheduleAdapter.setViewId(R.layout.anime_modal_ongoing);
        this.nestedAdapter = null;
    }

    /**
     * Orientation and listType keep their default 0, so the section starts horizontal.
     */
    public SuperRecyclerItem(String name, AnimeScheduleAdapter scheduleAdapter) {
        this.name = name;
        this.scheduleAdapter = scheduleAdapter;
        this.nestedAdapter = null;
    }

    /**
     * Leaves scheduleAdapter null, so clearList and toggleItemOrientation go through
     * nestedAdapter.
     */
    public SuperRecyclerItem(String name, BaseAdapter nestedAdapter) {
        this.name = name;
        this.nestedAdapter = nestedAdapter;
    }

    public void addNewList(ArrayList<Anime> list) {
        // Null or empty lists are ignored, leaving the current items in place; a non-empty list
        // needs nestedAdapter set.
        if (list != null && list.size() > 0)
            nestedAdapter.addNewList(list);
    }

    public void clearList() {
        // nestedAdapter wins when both adapters are set; otherwise scheduleAdapter must be present
        // and gets an empty array.
        if (nestedAdapter != null) nestedAdapter.addNewList(new ArrayList<>());
        else scheduleAdapter.addNewList(new AnimeSchedule.Data[]{});
    }

    public int getItemOrientation() {
        return itemOrientation;
    }

    public ArrayList<Anime> getList() {
        return nestedAdapter.getList();
    }


    public byte getListType() {
        return listType;
    }

    public String getName() {
        return name;
    }

    public BaseAdapter getNestedAdapter() {
        return nestedAdapter;
    }

    public AnimeScheduleAdapter getScheduleAdapter() {
        return scheduleAdapter;
    }

    @Override
    public void onLoaded(Anime anime) {
        // Each scraped Anime is appended as it arrives, so the section fills in one item at a
        // time.
        nestedAdapter.add(anime);
    }

    /**
     * The whole-list callback does nothing, so items arrive only through the single-Anime
     * overload.
     */
    @Override
    public void onLoaded(ArrayList<Anime> list) {
    }

    public void setItemOrientation(int itemOrientation) {
        this.itemOrientation = itemOrientation;
    }

    public void setListType(byte listType) {
        this.listType = listType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNestedAdapter(BaseAdapter nestedAdapter) {
        this.nestedAdapter = nestedAdapter;
    }

    /**
     * VERTICAL (1) becomes HORIZONTAL with anime_modal rows; any other value, HORIZONTAL (0)
     * included, becomes VERTICAL with anime_modal_ongoing. nestedAdapter is preferred when both
     * adapters exist. The new value is returned for the caller to apply.
     */
    public int toggleItemOrientation() {
        if (itemOrientation == RecyclerView.VERTICAL) {
            itemOrientation = RecyclerView.HORIZONTAL;
            if (nestedAdapter == null) {
                if (scheduleAdapter != null)
                    scheduleAdapter.setViewId(R.layout.anime_modal);
            } else nestedAdapter.setViewId(R.layout.anime_modal);
        } else {
            itemOrientation = RecyclerView.VERTICAL;
            if (nestedAdapter == null) {
                if (scheduleAdapter != null)
                    scheduleAdapter.setViewId(R.layout.anime_modal_ongoing);
            } else nestedAdapter.setViewId(R.layout.anime_modal_ongoing);
        }
        return itemOrientation;
    }
}
