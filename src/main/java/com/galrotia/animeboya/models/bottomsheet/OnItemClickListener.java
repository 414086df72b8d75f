package com.galrotia.animeboya.models.bottomsheet;

/**
 * An interface listener for {@link BottomSheetItem}
 */
public interface OnItemClickListener {
    /**
     * Called when a bottom sheet item is clicked
     *
     * @param position item position
     */
    void onItemClick(int position);

    /**
     * Called when bottom sheet is dismissed
     */
    void onDismiss();
}
