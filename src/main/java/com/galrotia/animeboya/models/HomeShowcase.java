/*
 * Wraps the home screen's header view. The constructor looks up the cover, title, subtitle, genre
 * row, play button and five image buttons once and keeps them in final fields. Callers fill the
 * text through the setters, rebuild the genre chips with setGenres, and attach their own listeners
 * to the play, add-to-list, random and source buttons. The radio and settings buttons are wired
 * here to open their activities. Visibility works at two levels: show and hide act on the whole
 * parent, and the other pairs act on single parts.
 */
package com.galrotia.animeboya.models;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.RadioActivity;
import com.galrotia.animeboya.activities.SettingsActivity;

public class HomeShowcase {

    private final ImageView cover;

    private final View parent;

    private final TextView title, subtitle;

    private final LinearLayout genres;

    private final ImageView play;

    private final ImageButton addToListBtn, randomBtn, sourceBtn, radioBtn, settingsBtn;

    /**
     * Every view must exist under parent with these ids; a missing id leaves a null field, and the
     * listener calls below would then throw.
     */
    public HomeShowcase(View parent, FragmentManager fragmentManager) {

        this.parent = parent;

        cover = parent.findViewById(R.id.cover_art);

        title = parent.findViewById(R.id.title);

        subtitle = parent.findViewById(R.id.sub_title);

        genres = parent.findViewById(R.id.genres);

        play = parent.findViewById(R.id.play);

        addToListBtn = parent.findViewById(R.id.add_to_list);

        randomBtn = parent.findViewById(R.id.random_btn);

        sourceBtn = parent.findViewById(R.id.source_btn);

        radioBtn = parent.findViewById(R.id.radio_btn);

        settingsBtn = parent.findViewById(R.id.settings_btn);

        radioBtn.setOnClickListener(this::onRadioClicked);

        settingsBtn.setOnClickListener(this::onSettingsClicked);

    }

    /**
     * The parent view's context need not be an Activity, and FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work from a non-Activity context instead of throwing.
     */
    private void onRadioClicked(View view) {
        parent.getContext().startActivity(new Intent(parent.getContext(), RadioActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void onSettingsClicked(View view) {
        parent.getContext().startActivity(new Intent(parent.getContext(), SettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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

    /**
     * Hides only the anime details; the play button and the header buttons stay visible, and
     * showRandomAnime brings the details back.
     */
    public void hideRandomAnime() {
        cover.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        subtitle.setVisibility(View.GONE);
        genres.setVisibility(View.GONE);
    }

    public void hideRandomButton() {
        randomBtn.setVisibility(View.GONE);
    }

    public void setAddToListListener(View.OnClickListener onClickListener) {
        addToListBtn.setOnClickListener(onClickListener);
    }

    /**
     * Builds one chip per comma-separated part, so "Action,Comedy" gives two chips. A ':' becomes
     * a comma and the word Genre or Genres is removed first. Parts are not trimmed, so spaces
     * around commas stay in the chip text, and a null genre throws.
     */
    public void setGenres(String genre) {

        genre = genre.replace(":", ",").replaceAll("Genres?", "");

        // Clears the chips from any earlier call, so each call replaces the row instead of
        // appending to it.
        genres.removeAllViews();

        for (String s : genre.split(",")) {

            TextView tv = new TextView(genres.getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Margins and padding here are raw pixels, not dp.
            params.setMargins(2, 2, 2, 2);

            tv.setLayoutParams(params);

            tv.setPadding(2, 2, 2, 2);

            tv.setText(s);

            tv.setBackground(genres.getContext().getDrawable(R.drawable.text_bg));

            genres.addView(tv);
        }

    }

    public void setPlayButtonListener(View.OnClickListener onClickListener) {
        play.setOnClickListener(onClickListener);
    }

    public void setRandomButtonListener(View.OnClickListener onClickListener) {
        randomBtn.setOnClickListener(onClickListener);
    }

    public void setSourceBtnListener(View.OnClickListener onClickListener) {
        sourceBtn.setOnClickListener(onClickListener);
    }

    public void setSubtitle(String subtitle) {
        this.subtitle.setText(subtitle);
    }

    public void setTitle(String title) {
        this.title.setText(title);
        // A TextView must be selected to run a marquee, if the layout enables one.
        this.title.setSelected(true);
    }

    public void show() {
        parent.setVisibility(View.VISIBLE);
    }

    public void showRandomAnime() {
        cover.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        genres.setVisibility(View.VISIBLE);
    }

    public void showRandomButton() {
        randomBtn.setVisibility(View.VISIBLE);
    }

    public void toggleAddToListButton(boolean state) {
        addToListBtn.setEnabled(state);
    }

    public void toggleRandomButton(boolean state) {
        randomBtn.setEnabled(state);
    }

}
