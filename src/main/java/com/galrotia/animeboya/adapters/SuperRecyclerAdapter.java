/*
 * Shows a vertical list of named sections, each with a title, an optional "see more" button, a
 * button that switches layout orientation, and a nested RecyclerView of its own. Each
 * SuperRecyclerItem carries its section's name, list type, orientation and adapter, either a
 * BaseAdapter or a schedule adapter. The Builder collects sections, each with a fresh BaseAdapter
 * bound to its Activity. build passes its section list to the adapter by reference, so Builder and
 * adapter then share one list.
 */
package com.galrotia.animeboya.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.anime.Anime;

import java.util.ArrayList;

public class SuperRecyclerAdapter extends RecyclerView.Adapter<SuperRecyclerAdapter.NestedRecyclerViewHolder> {
    private final Context context;
    private final ArrayList<SuperRecyclerItem> items;
    private final boolean hideSeemore;
    public SuperRecyclerAdapter(Builder builder) {
        this.context = builder.context;
        // Same list object as the builder's, so Builder.clear after build also empties this
        // adapter.
        this.items = builder.items;
        this.hideSeemore = builder.hideSeemore;
    }

    public SuperRecyclerAdapter(Context context, ArrayList<SuperRecyclerItem> items, boolean hideSeemore) {
        this.context = context;
        this.items = items;
        this.hideSeemore = hideSeemore;
    }

    @Override
    public void onBindViewHolder(NestedRecyclerViewHolder holder, int position) {
        holder.init(context,items.get(position));
        // The position captured here selects the section whose list type the more screen opens.
        if(!isSeemoreHidden()) holder.setSeeMoreClickListener(v -> handleSeeMoreClick(position,v));
        else holder.seeMoreButton.setVisibility(View.GONE);
        holder.viewStyle.setOnClickListener(v -> handleViewStyleToggle(position,holder,v));
    }

    void handleSeeMoreClick(int position,View v){
        BaseActivity.startMoreAnimeActivity(items.get(position).getListType());
    }

    /**
     * Flips the section's stored orientation, then rebuilds the holder's layout manager and forces
     * the nested adapter to rebind so its items are laid out again in the new orientation.
     */
    void handleViewStyleToggle(int position,NestedRecyclerViewHolder holder,View v){
        items.get(position).toggleItemOrientation();
        holder.initRecyclerView(context,items.get(position),true);
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    /**
     * Section names stay unique: the first section with an equal name is removed (TextUtils.equals
     * also accepts nulls), then the new one is appended, so a replaced section moves to the end.
     */
    public void addItem(SuperRecyclerItem item) {
        for(int i=0;i<items.size();i++){
            if(TextUtils.equals(items.get(i).getName(),item.getName())){
                items.remove(i);break;
            }
        }
        items.add(item);
        notifyDataSetChanged();
    }


    /**
     * The removal happens before the insert, so position indexes the list after removal and must
     * lie between 0 and that size. With sections A, B, C and a new B at 2, B is removed, leaving
     * A, C, and the new B lands after C.
     */
    public void addItem(SuperRecyclerItem item,int position) {
        for(int i=0;i<items.size();i++){
            if(TextUtils.equals(items.get(i).getName(),item.getName())){
                items.remove(i);break;
            }
        }
        items.add(position,item);
        notifyDataSetChanged();
    }

    /**
     * Empties each section's own list but keeps the sections, and does not notify this adapter.
     */
    public void clear(){
        for(SuperRecyclerItem item : items) item.clearList();
    }


    public SuperRecyclerItem getItem(int position){
        return items.get(position);
    }

    public BaseAdapter getNestedAdapter(int position){
        return items.get(position).getNestedAdapter();
    }

    public boolean isSeemoreHidden() {
        return hideSeemore;
    }
    @Override
    public NestedRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.super_recyclerview_item,parent,false);
        return new SuperRecyclerAdapter.NestedRecyclerViewHolder(view);
    }



    public ArrayList<SuperRecyclerItem> getItems() {
        return items;
    }

    public static class NestedRecyclerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final TextView title,seeMoreButton;
        private final ImageView viewStyle;
        public NestedRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            this.recyclerView = itemView.findViewById(R.id.nested_recycler_view);
            this.title = itemView.findViewById(R.id.title_text);
            this.seeMoreButton = itemView.findViewById(R.id.seemore_button);
            this.viewStyle = itemView.findViewById(R.id.view_style_btn);
        }

        public void setSeeMoreClickListener(View.OnClickListener clickListener) {
            this.seeMoreButton.setOnClickListener(clickListener);
        }

        public void init(Context context, SuperRecyclerItem item){
            setTitle(item.getName());
            initRecyclerView(context,item,false);
        }
        /**
         * A new LinearLayoutManager is set on every call so the orientation stored in the item
         * takes effect. The nested adapter wins over the schedule adapter when both exist. The
         * extra notify runs only on a toggle, where the same adapter may already be attached.
         */
        public void initRecyclerView(Context context, SuperRecyclerItem item, boolean updateAdapter){
            LinearLayoutManager layoutManager=new LinearLayoutManager(context,item.getItemOrientation(),false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(item.getNestedAdapter()!=null?item.getNestedAdapter():item.getScheduleAdapter());
            if(updateAdapter){
                if(item.getNestedAdapter()!=null) item.getNestedAdapter().notifyDataSetChanged();
                else item.getScheduleAdapter().notifyDataSetChanged();
            }
            initViewStyleBtn(item.getItemOrientation(),context);
        }

        public void initViewStyleBtn(int orientation,Context context){
            // The icon shows the other mode: a vertical list shows the grid icon, a horizontal one
            // the list icon.
            viewStyle.setImageDrawable(context.getDrawable((orientation == RecyclerView.VERTICAL)?R.drawable.ic_grid_24dp:R.drawable.ic_view_list_24dp));
        }

        public void setTitle(String text) {
            // Guards layouts that lack the title view.
            if(this.title==null)return;
            this.title.setText(text);
        }
    }

    public static class Builder{
        private final Activity context;
        private final ArrayList<SuperRecyclerItem> items;
        /**
         * Always false here, so adapters made through the Builder show the see-more button.
         */
        private final boolean hideSeemore;
        public Builder(Activity context){
            this.context = context;
            this.hideSeemore = false;
            items = new ArrayList<>();
        }

        public Builder addSection(String name,byte listType){
            SuperRecyclerItem item = new SuperRecyclerItem(name,listType,new BaseAdapter(context));
            items.add(item);
            return this;
        }
        public Builder addSection(String name,byte listType,int itemOrientation){
            SuperRecyclerItem item = new SuperRecyclerItem(name,listType,itemOrientation,new BaseAdapter(context));
            items.add(item);
            return this;
        }
        /**
         * The given list is kept by the section's BaseAdapter rather than copied.
         */
        public Builder addSection(String name, byte listType, ArrayList<Anime> animes) {
            SuperRecyclerItem item = new SuperRecyclerItem(name,listType,new BaseAdapter(animes,context));
            items.add(item) ;
            return this;
        }
        public Builder addSections(ArrayList<SuperRecyclerItem> items){
            this.items.addAll(items);
            return this;
        }
         public SuperRecyclerAdapter build(){
            return new SuperRecyclerAdapter(this);
         }

        /**
         * Builds a section without adding it to the builder's list; the caller decides where it
         * goes.
         */
        public SuperRecyclerItem getSection(String name, byte listType) {
            return new SuperRecyclerItem(name,listType,new BaseAdapter(context));
        }

        public SuperRecyclerItem getSection(String name, byte listType, int itemOrientation) {
            return new SuperRecyclerItem(name,listType,itemOrientation,new BaseAdapter(context));
        }

        public void clear() {
            this.items.clear();
        }

        public ArrayList<SuperRecyclerItem> getItems() {
            return items;
        }
    }
}
