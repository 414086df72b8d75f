/*
 * Shows a Material bottom sheet whose body is a tappable item list, a caller's own view, or items
 * read from a menu resource, with an optional header, loading bar and check mark. Builder collects
 * the setup and build() hands it to a new fragment, which keeps it in memory rather than in saved
 * state. When the view is created, onViewCreated reads the builder, fills the header and either
 * swaps in the custom view or fills the list through ItemAdapter. Item taps go to the builder's
 * listener, and may close the sheet after a short delay.
 */
package com.galrotia.animeboya.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;

public class BottomSheet extends BottomSheetDialogFragment {
    private Builder builder;
    private ItemAdapter adapter;
    private ImageView headerIcon;
    private TextView headerText;
    private View header;
    private ProgressBar progressBar;

    public BottomSheet() {
    }
    /**
     * Callers reach the sheet only through Builder.build(), which passes the builder here.
     */
    private static BottomSheet createFromBuilder(Builder builder){
        BottomSheet bottomSheet=new BottomSheet();
        // The builder holds views, drawables and listeners, which saved state cannot write, so it
        // is kept in the fragment and not in its arguments.
        bottomSheet.builder=builder;
        return bottomSheet;
    }

    /**
     * MenuBuilder is a restricted AppCompat class, hence the lint suppression; it lets a menu
     * resource be read without showing any menu.
     */
    @SuppressLint("RestrictedApi")
    private void inflate(final Integer menuRes, final ArrayList<BottomSheetItem> itemsArrayList) {
        MenuBuilder menu =new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuRes,menu);
        // The items are read again each time the view is created, in place of the earlier ones.
        itemsArrayList.clear();

        // Each menu entry becomes one item in menu order, keeping its icon and title.
        for (int i = 0; i < menu.size(); i++) {
            final @NonNull MenuItem menuItem=menu.getItem(i);
            itemsArrayList.add(new BottomSheetItem(menuItem.getIcon(),menuItem.getTitle().toString()));
        }
    }
    /**
     * Does nothing until the list adapter exists, which is before the view is created or whenever
     * a custom layout is used.
     */
    public void addMoreItems(ArrayList<BottomSheetItem> items){
        if(adapter!=null) {
            adapter.addMoreItems(items);
        }
    }
    /**
     * Same rule as addMoreItems, but the adapter drops its current rows and shows only these.
     */
    public void addNewItems(ArrayList<BottomSheetItem> items){
        if(adapter!=null) {
            adapter.addNewItems(items);
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A sheet the system recreates from saved state has no builder, so it is closed.
        if (builder == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener hears of the dismissal before the fragment's own dismiss handling runs.
        if(builder.clickListener!=null){
            builder.clickListener.onDismiss();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Pairs with the check in onCreate, so the sheet being dismissed builds no views.
        if (builder == null) {
            return;
        }

        header = view.findViewById(R.id.header_container);
        headerText = view.findViewById(R.id.header_title);
        headerIcon = view.findViewById(R.id.header_icon);
        progressBar = view.findViewById(R.id.loading);

        if (builder.header != null) {
            setHeader(builder.header);
        }
        // The loading bar is always set from the builder, so it stays hidden unless
        // showLoading(true) was called.
        setLoading(builder.isShowLoading());

        if(builder.customLayout!=null){
            // the custom layout takes the place of the item list
            LinearLayout layout = (LinearLayout) view;
            // This relies on the root being a LinearLayout whose child at index 1 is the slot that
            // gets replaced.
            layout.removeViewAt(1);
            layout.addView(builder.customLayout);
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the menu-resource constructor sets a positive menuRes; the list constructor sets -1
        // and the custom-view one leaves 0, so both skip this.
        if(builder.isMenusResSet()){
            inflate(builder.menuRes,builder.items);
        }
        // The adapter copies the builder's items at this point, so later changes to that list need
        // addMoreItems or addNewItems.
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }
    public void setLoading(boolean loading){
        progressBar.setVisibility(loading?View.VISIBLE:View.GONE);
    }
    /**
     * Updates only the builder's index and does not notify the adapter, so shown rows change only
     * when they are next bound.
     */
    public void setSelected(int index){
        if(builder!=null){
            builder.setSelectedIndex(index);
        }
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public final ImageView icon;
        public final ImageView selected;

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_bottom_sheet_dialog_item, parent, false));
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            selected = itemView.findViewById(R.id.selected);
        }

        public void bind(final BottomSheetItem item) {

            // With the default index of -1 no row shows the check mark; INVISIBLE keeps the mark's
            // space so titles stay aligned.
            selected.setVisibility(builder.selectedIndex == getAdapterPosition() ? View.VISIBLE : View.INVISIBLE);
            text.setText(item.getTitle());

            if (item.isIconAvailable()) {

                // A positive resource id wins over a drawable, which is used only when no id is
                // set.
                if (item.getResIcon() > 0) {
                    icon.setImageDrawable(getActivity().getDrawable(item.getResIcon()));
                }
                else {
                    icon.setImageDrawable(item.getIcon());
                }
            }

            // This hides the icon view even when an icon was just set.
            if (builder.isDefaultIconHidden()) {
                icon.setVisibility(View.GONE);
            }
        }
    }

    public void setHeader(BottomSheetItem header) {
        this.header.setVisibility(View.VISIBLE);
        headerText.setText(header.getTitle());
        // Selecting the title is what starts a marquee scroll, if the layout gives the text one.
        headerText.setSelected(true);
        if (header.isIconAvailable()) {
            if (header.getResIcon() > 0) {
                // Resource icons need the activity to resolve, so a detached sheet stops here with
                // the title already set.
                if (getActivity() == null) return;
                headerIcon.setImageDrawable(getActivity().getDrawable(header.getResIcon()));
            }
            else {
                headerIcon.setImageDrawable(header.getIcon());
            }
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final ArrayList<BottomSheetItem> mItems = new ArrayList<>();
        private final OnItemClickListener clickListener;

        public ItemAdapter() {
            mItems.addAll(builder.items);
            this.clickListener=builder.clickListener;
        }
        public ItemAdapter(ArrayList<BottomSheetItem> items, OnItemClickListener clickListener) {
            if(items!=null && items.size()>0) {
                mItems.addAll(items);
            }
            this.clickListener=clickListener;
        }
        /**
         * New rows are announced as one inserted range starting at the old size; with 3 rows and 2
         * added, the range is position 3, count 2.
         */
        public void addMoreItems(ArrayList<BottomSheetItem> items){
            int previousSize=mItems.size();
            mItems.addAll(items);
            notifyItemRangeInserted(previousSize,items.size());
        }
        public void addNewItems(ArrayList<BottomSheetItem> items){
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.bind(mItems.get(position));
            // The position caught here is the one the row had at bind time.
            holder.text.setOnClickListener(v -> handleItemClick(position, v));
        }

        void handleItemClick(int position, View v) {

            if (clickListener != null) {
                clickListener.onItemClick(position);
            }

            // The dismissal is posted 100 ms later on the calling thread's looper, after the
            // listener has already run.
            if (builder.isAutoClose()) {
                new Handler().postDelayed(BottomSheet.this::dismiss, 100);
            }
        }
    }
    public static class Builder implements Serializable{
        private BottomSheetItem header;
        private int selectedIndex = -1;
        private boolean autoClose, showLoading,hideDefaultIcon;
        private int menuRes;
        private final OnItemClickListener clickListener;
        private ArrayList<BottomSheetItem> items;
        private View customLayout;

        /**
         * Uses the given list as the items; menuRes -1 marks that no menu is to be read.
         */
        public Builder(ArrayList<BottomSheetItem> items, OnItemClickListener clickListener) {
            menuRes=-1;
            this.items=items;
            this.clickListener=clickListener;
        }

        /**
         * A custom-view sheet has no listener and no items, so taps and item methods have nothing
         * to act on.
         */
        public Builder(View customLayout) {
            clickListener=null;
            this.customLayout = customLayout;
        }

        /**
         * Starts with an empty list that inflate fills from the menu each time the view is
         * created.
         */
        public Builder(int menuRes,OnItemClickListener clickListener){
            this.menuRes = menuRes;
            this.clickListener = clickListener;
            items = new ArrayList<>();
        }

        public BottomSheet build() {
           return createFromBuilder(this);
        }

        public boolean isMenusResSet() {
            return menuRes>0;
        }

        public Builder hideDefaultIcon() {
            this.hideDefaultIcon = true;
            return this;
        }

        public boolean isDefaultIconHidden() {
            return hideDefaultIcon;
        }


        public Builder setAutoClose(boolean autoClose) {
            this.autoClose = autoClose;
            return this;
        }
        public Builder setHeader(BottomSheetItem header) {
            this.header = header;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }


        public boolean isSelected() {
            return selectedIndex > 0;
        }
        public boolean isAutoClose() {
            return autoClose;
        }


         public boolean isShowLoading() {
            return showLoading;
         }

        public Builder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
         }
    }
}
