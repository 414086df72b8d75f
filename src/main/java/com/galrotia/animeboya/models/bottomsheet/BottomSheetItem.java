package com.galrotia.animeboya.models.bottomsheet;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Model for bottom sheet items
 */
public class BottomSheetItem implements Serializable {
    private int resIcon;
    private Drawable icon;
    private String title;

    /**
     * Constructor
     *
     * @param resIcon icon
     * @param title   title
     */
    public BottomSheetItem(int resIcon, String title) {
        this.resIcon = resIcon;
        this.title = title;
    }

    public BottomSheetItem(Drawable icon, String title) {
        // -1 marks "no resource icon"; the drawable, if one is given, carries the icon instead.
        this.resIcon = -1;
        this.title = title;
        this.icon = icon;
    }

    public BottomSheetItem(String title) {
        this.resIcon = -1;
        this.title = title;
    }

    /**
     * @return drawable icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * @return integer resource id
     */
    public int getResIcon() {
        return resIcon;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return true if icon/resIcon available
     */
    public boolean isIconAvailable() {
        // Only a positive resource id counts, so both 0 and the -1 set by the other constructors
        // mean no resource icon.
        return resIcon > 0 || icon != null;
    }

    /**
     * @param icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @param resIcon to set
     */
    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    /**
     * @param title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
