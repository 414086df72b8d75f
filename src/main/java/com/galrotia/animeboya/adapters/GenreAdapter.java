/*
 * Lists genres as text rows, and tapping a row opens the more-anime screen for that genre. The
 * list passed in is kept by reference and grows through add.
 */
package com.galrotia.animeboya.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.Genre;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.ViewHolder>{
    private ArrayList<Genre> items;

    public GenreAdapter(ArrayList<Genre> items){
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Genre item = items.get(position);
        holder.setName(item.getName());

        holder.parent.setOnClickListener(v -> handleGenreClick(item, v));
    }
    static void handleGenreClick(Genre item,View v){
        BaseActivity.startMoreAnimeActivity(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends at the end and reports only that one insertion, so with 4 genres the new row is
     * inserted at index 4 instead of every row being rebound.
     */
    public void add(Genre genre){
        items.add(genre);
        notifyItemInserted(items.size() - 1);
    }


    @Override
    public GenreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_item,parent,false);
        return new ViewHolder(view);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        private final TextView name;
        /**
         * parent is the whole row view, used as the click target in onBindViewHolder.
         */
        public ViewHolder(View v) {
            super(v);
            parent = v;

            name = v.findViewById(R.id.name);
        }

        public void setName(String name) {
            this.name.setText(name);
        }


    }

}
