/*
 * Holds the views of one anime item and fills them from an Anime, with the subtitle text chosen by
 * the list type or library the anime belongs to. The optional text views are looked up once and
 * may be absent from a layout, so writes go through setText and setOnClickListener, which skip
 * null views and make shown views visible. Static helpers start playback of the anime's current
 * episode in three steps: show a toast, save the anime as active in ABCache, then open the video
 * player.
 */
package com.galrotia.animeboya.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.StringHelper;
import com.galrotia.animeboya.utils.constants.ABConstants.Libraries;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.storage.ABCache;

public class AnimeViewHolder extends RecyclerView.ViewHolder {
    public View parent;
    public ImageView art;
    /**
     * Any of these is null when the inflated layout has no view with the matching id.
     */
    public TextView subtitle, subtitle1, name, currentEpText, deleteText;

    public AnimeViewHolder(View itemView) {
        super(itemView);

        this.parent = itemView;
        this.art = itemView.findViewById(R.id.art);
        this.name = itemView.findViewById(R.id.name);
        this.subtitle = itemView.findViewById(R.id.subtitle);
        this.subtitle1 = itemView.findViewById(R.id.subtitle_1);
        this.currentEpText = itemView.findViewById(R.id.current_ep_text);
        this.deleteText = itemView.findViewById(R.id.delete_text);
    }

    /**
     * showText picks the fuller variant, which has a second subtitle line and, where the type
     * supports it, a watch button.
     */
    public void bind(Anime anime, Activity activity, boolean showText) {
        try {

            setText(name, anime.getName());
            // load art image
            Glide.with(activity)
                    .load(anime.getArtUrl())
                    .placeholder(R.drawable.place_holder)
                    .into(art);

            // Library constants share this switch with list type constants, so the type value of a
            // synced library anime is matched by its library.
            switch (anime.getAnimeType()) {
                case ListType.RECENT_ANIME_CHINESE:
                case ListType.RECENT_ANIME_SUB:
                case ListType.RECENT_ANIME_DUB:
                    setText(subtitle, anime.getCurrentEpisodeNum());
                    // Without showText only the episode number is written.
                    if (!showText)
                        break;

                    // Only the anime series source gets a release line here.
                    if (anime.getSource() == Sources.SOURCE_ANIME_SERIES)
                        setText(subtitle1, anime.getReleased());

                    setText(currentEpText, String.format("Watch %s", anime.getCurrentEpisodeNum()));
                    // Recent lists pass mode 0 and the ongoing list passes mode 1 to the same
                    // listener class.
                    setOnClickListener(currentEpText, new WatchButtonClickListener(anime, 0));

                    break;
                case ListType.RECENT_RELEASE_ONGOING:
                    // source is declared in this case and reused by the ANIME_LIST case below,
                    // because all cases share one switch scope.
                    byte source = anime.getSource();
                    if (showText) {
                        // Both gogo sources are treated alike; any other source shows a plain
                        // "Ongoing" status and a release line.
                        if (source == Sources.SOURCE_GOGO || source == Sources.SOURCE_GOGO_2) {
                            setText(subtitle, String.format("Ongoing | %s", anime.isDub() ? "DUB" : "SUB"));
                            setText(subtitle1, anime.getGenres());
                            setText(currentEpText, String.format("Watch %s", anime.getCurrentEpisodeNum()));
                            setOnClickListener(currentEpText, new WatchButtonClickListener(anime, 1));
                        } else {
                            setText(subtitle, "Ongoing");
                            setText(subtitle1, anime.getReleased());
                        }
                    } else {
                        if (source == Sources.SOURCE_GOGO || source == Sources.SOURCE_GOGO_2) {
                            setText(subtitle, anime.getCurrentEpisodeNum());
                        } else setText(subtitle, anime.getReleased());
                    }

                    break;
                case ListType.ANIME_LIST:
                case ListType.ANIME_LIST_BY:
                    source = anime.getSource();
                    // For any other source these list types write nothing.
                    if (source == Sources.SOURCE_GOGO || source == Sources.SOURCE_GOGO_2) {
                        if (showText) {
                            // The two cleaned parts are joined by a bare "|" with no spaces,
                            // unlike the " | " used in the library branch.
                            setText(subtitle, StringHelper.cleanString(anime.getReleased()) + "|" +
                                    StringHelper.cleanString(anime.getAiringStatus()));
                            setText(subtitle1, anime.getGenres());
                        } else setText(subtitle, StringHelper.cleanString(anime.getReleased()));
                    }

                    break;

                case Libraries.LIB_MAL:
                case Libraries.LIB_ANILIST:
                case Libraries.LIB_SIMKL:
                    // For example, sync progress 5 and current episode "12" give "Ep: 5/12".
                    String progress = "Ep: " + anime.getSyncData().getProgress() + "/" + anime.getCurrentEpisodeNum();
                    if (showText) {
                        setText(subtitle, anime.getReleased() + " | " + anime.getType() + " | " + anime.getAiringStatus());
                        // With a score of 8 this line reads "Ep: 5/12 | Score: 8/10"; the score is
                        // printed as stored, always over 10.
                        setText(subtitle1, progress + " | Score: " + anime.getSyncData().getScore() + "/10");
                    } else {
                        setText(subtitle, "Score: " + anime.getSyncData().getScore() + "/10");
                        setText(subtitle1, progress);
                    }

                    break;

                default:
                    // Any other type shows only the cleaned release text.
                    setText(subtitle, StringHelper.cleanString(anime.getReleased()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both public click helpers perform the same steps, so either can be wired to a watch action.
     */
    public static void playCurrentEpisodeOnClick(Anime anime, View v) {
        playCurrentEpisode(anime, v);
    }

    public static void playAnimeOnClick(Anime anime, View v) {
        playAnime(anime, v);
    }

    private static void playAnime(Anime anime, View v) {
        BaseActivity.showToast(String.format("Watch %s", anime.getCurrentEpisodeNum()));
        // The anime is cached before the player starts, and the episode number and link for the
        // player come from that same anime.
        ABCache.getInstance().saveActiveAnime(anime);
        BaseActivity.startVideoPlayerActivity(anime.getCurrentEpisodeNumInt(), anime.getCurrentEpisodeLink());
    }

    private static void playCurrentEpisode(Anime anime, View v) {
        BaseActivity.showToast(String.format("Watch %s", anime.getCurrentEpisodeNum()));
        ABCache.getInstance().saveActiveAnime(anime);
        BaseActivity.startVideoPlayerActivity(anime.getCurrentEpisodeNumInt(), anime.getCurrentEpisodeLink());
    }

    /**
     * The view is made visible before its text is set, so a view that is hidden in the layout
     * appears once it gets content; null views are skipped without error.
     */
    public void setText(TextView view, String text) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    public void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null)
            view.setOnClickListener(listener);
    }
}
