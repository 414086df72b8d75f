/*
 * Room entity for the animes table, holding one show's details and its episode list. Fields marked
 * @Ignore live in memory only; the persisted columns come from AnimeBase and the embedded SyncData
 * fields. The constructor sets the text fields to "NA", so unset values are never null, and the
 * source defaults to SOURCE_GOGO. The sync checks read the ids in SyncData, where a value above
 * zero means linked.
 */
package com.galrotia.animeboya.models.anime;

import android.text.TextUtils;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.galrotia.animeboya.models.anime.base.AnimeBase;
import com.galrotia.animeboya.utils.constants.ABConstants;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "animes")
public class Anime extends AnimeBase {

    @Ignore
    private byte source;

    @Ignore
    private byte animeType;

    @Ignore
    private String id;

    @Ignore
    private List<Episode> episodes;

    @Ignore
    private String otherName;

    @Ignore
    private String plot, type;

    @Ignore
    private boolean isDub;

    /**
     * Embedded, so the SyncData fields become columns of this table. It may be null, and the sync
     * checks then report not synced.
     */
    @Embedded
    private SyncData syncData;

    public Anime() {

        released = "NA";

        otherName = "NA";

        airingStatus = "NA";

        genres = "NA";

        plot = "NA";

        type = "NA";

        name = "NA";

        episodes = new ArrayList<>();

        setSource(ABConstants.Sources.SOURCE_GOGO);

    }


    public byte getAnimeType() {
        return animeType;
    }

    /**
     * An out-of-range index, including any index on an empty list, returns a new Episode built
     * from the current episode number and link. That Episode is not added to the list.
     */
    public Episode getEpisode(int index) {

        if (index >= 0 && index < getEpisodeCount()) {
            return episodes.get(index);
        } else {
            return new Episode(getCurrentEpisodeNum(),getCurrentEpisodeLink());
        }

    }

    public int getEpisodeCount() {
        return episodes.size();
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    @Override
    public String getGenres() {
        return genres;
    }

    public String getId() {
        return id;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getPlot() {
        return plot;
    }

    public byte getSource() {
        return source;
    }

    public SyncData getSyncData() {
        return syncData;
    }

    public String getType() {
        return type;
    }

    public boolean isAniListSynced() {
        return syncData != null && syncData.getMediaId() > 0;
    }

    public boolean isDub() {
        return isDub;
    }

    public boolean isMALSynced() {
        return syncData != null && syncData.getMalId() > 0;
    }

    /**
     * Case-sensitive exact match; a null type gives false.
     */
    public boolean isMovie(){
        return TextUtils.equals(type,"Movie");
    }

    public boolean isSimklSynced() {
        return syncData != null && syncData.getSimklId() > 0;
    }

    public boolean isSynced() {
        return isMALSynced() || isAniListSynced() || isSimklSynced();
    }

    public void setAnimeType(byte animeType) {
        this.animeType = animeType;
    }

    public void setDub(boolean isDub) {
        this.isDub = isDub;
    }

    public void setEpisode(Episode episode) {
        this.episodes.add(episode);
    }

    /**
     * Replaces the episode at position in place; remove throws IndexOutOfBoundsException when
     * position is outside 0..size-1.
     */
    public void setEpisode(Episode episode, int position) {

        Episode epi = this.episodes.remove(position);

        if (epi != null) {
            this.episodes.add(position, episode);
        }

    }

    /**
     * Keeps the given list itself, so later setEpisode calls also change the caller's list.
     */
    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }

    @Override
    public void setGenres(String genres) {
        this.genres = genres.trim();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName.trim();
    }

    /**
     * Strips the label, so "Plot Summary: Two friends..." becomes "Two friends...". Like the other
     * trimming setters, it throws on null.
     */
    public void setPlot(String plot) {
        this.plot = plot.replace("Plot Summary: ", "").trim();
    }

    public void setSource(byte source) {
        this.source = source;
    }

    public void setSyncData(SyncData syncData) {
        this.syncData = syncData;
    }

    public void setType(String type) {
        this.type = type.trim();
    }

    public interface Callback {

        void onCompleted(Anime anime);

        void onError(Exception ex);

    }
}
