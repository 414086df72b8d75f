/*
 * Wraps a detail header view. It finds the cover, the title, two subtitles, a random button and a
 * play button under parent, and exposes setters for their text, listeners and visibility. The play
 * button starts hidden and appears only once setPlayBtn gives it a listener, so a caller that
 * never calls it never shows play.
 */
package com.galrotia.animeboya.models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotia.animeboya.R;

public class Showcase {

    private final ImageView cover;

    private final View parent;

    private final TextView name, subtitle, subtitle1, randomBtn;

    private final TextView playBtn;

    public Showcase(View parent) {

        this.parent = parent;

        cover = parent.findViewById(R.id.cover_art);

        playBtn = parent.findViewById(R.id.play);

        randomBtn = parent.findViewById(R.id.randomBtn);

        name = parent.findViewById(R.id.title);

        subtitle = parent.findViewById(R.id.sub_title);

        subtitle1 = parent.findViewById(R.id.sub_title_1);

        // Stays hidden until setPlayBtn supplies a click handler, so the button is never tappable
        // without an action.
        playBtn.setVisibility(View.GONE);

    }


    public ImageView getCover() {
        return cover;
    }

    public View getParent() {
        return parent;
    }

    public void hide() {
        parent.setVisibility(View.GONE);
    }

    public void hideRandomButton() {
        randomBtn.setVisibility(View.GONE);
    }

    /**
     * The selected state lets the title run a marquee, if the layout enables one.
     */
    public void setName(String name) {
        this.name.setText(name);
        this.name.setSelected(true);
    }

    public void setPlayBtn(View.OnClickListener onClickListener) {
        this.playBtn.setVisibility(View.VISIBLE);
        this.playBtn.setOnClickListener(onClickListener);
    }

    public void setRandomButtonListener(View.OnClickListener onClickListener) {
        randomBtn.setOnClickListener(onClickListener);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    public void setSubtitle1(String subtitle) {
        this.subtitle1.setText(subtitle);
    }

    public void show() {
        parent.setVisibility(View.VISIBLE);
    }

    public void showRandomButton() {
        randomBtn.setVisibility(View.VISIBLE);
    }

    public void toggleRandomButton(boolean state) {
        randomBtn.setEnabled(state);
    }

}
