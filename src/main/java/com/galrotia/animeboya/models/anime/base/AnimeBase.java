package com.galrotia.animeboya.models.anime.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.scrapers.anime.URLHelper;

/**
 * Minimal information about an anime
 */
@SuppressWarnings("unused")
public class AnimeBase {
    @PrimaryKey
    @NonNull
    public String name;
    public String link;
    public String artUrl;
    public String released;
    @Ignore
    public String currentEpisodeLink;
    @Ignore
    public String currentEpisodeNum;
    public String airingStatus;
    public String genres;
    public AnimeWatchStatus localStatus;

    /**
     * The constructor goes through setLocalStatus rather than assigning, so a new object starts
     * with a non-null status. isFavourite copes with the null it sees during this first call.
     */
    public AnimeBase() {
        // set default status
        setLocalStatus(AnimeWatchStatus.NONE);
    }

    /**
     * @return anime airing status as string
     */
    public String getAiringStatus() {
        return airingStatus;
    }

    /**
     * @return poster url/cover picture url of the anime
     */
    public String getArtUrl() {
        return artUrl;
    }

    /**
     * @return link of the current episode
     */
    public String getCurrentEpisodeLink() {
        return currentEpisodeLink;
    }

    /**
     * @return number of the current episode
     */
    public String getCurrentEpisodeNum() {
        return currentEpisodeNum;
    }

    /**
     * Numeric part of the {@link #currentEpisodeNum} or -1 on failure
     *
     * @return current episode number
     */
    public int getCurrentEpisodeNumInt() {
        if (!TextUtils.isEmpty(currentEpisodeNum)) {
            try {
                // The last number is parsed, without its fraction, so "Episode 12" and "12.5" give
                // 12 and "Season 2 Episode 5" gives 5. A string with no digits, or with more digits
                // than an int holds, fails to parse and falls through to -1.
                return Integer.parseInt(currentEpisodeNum.replaceFirst("^.*?(\\d+)(\\.\\d+)?\\D*$", "$1"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @return genres as string
     */
    public String getGenres() {
        return genres;
    }

    /**
     * @return link of the anime, normally for accessing seasons/episodes
     */
    public String getLink() {
        // Without an app context the stored link is returned as is. Otherwise it is passed through
        // URLHelper.convertSource together with the status and the name.
        return (BaseActivity.getAppContext() == null) ? link : URLHelper.convertSource(link, localStatus, name);
    }

    /**
     * @return current local AnimeWatchStatus
     */
    public AnimeWatchStatus getLocalStatus() {
        return localStatus;
    }

    /**
     * @return anime name
     */
    public String getName() {
        return name;
    }

    /**
     * @return anime released year
     */
    public String getReleased() {
        return released;
    }

    /**
     * Function to check whether an anime is added to the user's favourites
     *
     * @return true if favourite else false
     */
    public boolean isFavourite() {
        // status may be missing, so handle accordingly
        if (localStatus == null)
            return false;
        // Favourite and watch state share one code. setLocalStatus stores favourite plus a watch
        // state as the sum of their codes, so any code at or above FAVOURITES counts as favourite.
        return localStatus.getCode() >= AnimeWatchStatus.FAVOURITES.getCode();
    }

    /**
     * @param airingStatus anime airing status
     */
    public void setAiringStatus(String airingStatus) {
        // A null argument is ignored and the previous value is kept; anything else is stored
        // trimmed.
        if (airingStatus != null)
            this.airingStatus = airingStatus.trim();
    }

    /**
     * @param artUrl cover picture url/poster url
     */
    public void setArtUrl(String artUrl) {
        this.artUrl = artUrl;
    }

    /**
     * @param currentEpisodeLink url of latest episode
     */
    public void setCurrentEpisodeLink(String currentEpisodeLink) {
        this.currentEpisodeLink = currentEpisodeLink;
    }

    /**
     * @param currentEpisodeNum latest episode number
     */
    public void setCurrentEpisodeNum(String currentEpisodeNum) {
        this.currentEpisodeNum = currentEpisodeNum;
    }

    /**
     * @param genres genres as string
     */
    public void setGenres(String genres) {
        // Null is ignored here too, keeping the previous genres.
        if (genres != null)
            this.genres = genres.trim();
    }

    /**
     * @param link anime url, normally for seasons and episodes retrieval
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @param status AnimeWatchStatus of this anime; FAVOURITES toggles the favourite part
     *               of the current code, other watch states keep an existing favourite
     */
    public void setLocalStatus(AnimeWatchStatus status) {
        // Null is treated as NONE. Since NONE is not in the switch, this also clears any
        // favourite.
        if (status == null)
            status = AnimeWatchStatus.NONE;

        int newCode = status.getCode();

        // With favourite code F and watch code w, toggling on stores F + w. Toggling off stores F
        // - (F + w) = -w, which Math.abs turns back into w.
        switch (status) {
            case FAVOURITES:
                if (!isFavourite()) {
                    // this is non favorite object and a favorite is appearing,
                    // set favorite code + current code
                    newCode += (localStatus == null) ? 0 : localStatus.getCode();
                } else {
                    // this is favorite object and a non favorite is appearing
                    // set current code -favorite code
                    newCode -= (localStatus == null) ? 0 : localStatus.getCode();
                }
                break;

            // Changing the watch state keeps an existing favourite by adding F back. Any status
            // not listed here stores its own code and drops the favourite.
            case WATCHING:
            case CURRENT:
            case COMPLETED:
            case PAUSED:
            case DROPPED:
            case PLANNING:
                // check whether we must add favorite code
                if (isFavourite())
                    newCode += AnimeWatchStatus.FAVOURITES.getCode();
                break;
        }
        // Math.abs turns the negative result of the un-favourite branch into the plain watch code.
        this.localStatus = AnimeWatchStatus.getByCode(Math.abs(newCode));
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param released released year
     */
    public void setReleased(String released) {
        this.released = released;
    }

    /**
     * toggle (if anime added to Favorites reset else add it to Favorites)
     */
    public void toggleFavourite() {
        // Calling this twice returns to the original status, for example w to F + w and back to w.
        setLocalStatus(AnimeWatchStatus.FAVOURITES);
    }
}
