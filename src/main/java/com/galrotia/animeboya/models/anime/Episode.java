/*
 * Room entity for the episodes table, keyed by anime id and episode number. Its foreign key points
 * to the anime's name, so deleting an anime also deletes its episodes. fromJson and fromList
 * convert episode lists to and from JSON with Gson.
 */
package com.galrotia.animeboya.models.anime;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;

import com.google.gson.Gson;
import com.galrotia.animeboya.utils.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

@Entity(tableName = "episodes", primaryKeys = {"animeId", "episodeNum"},
        foreignKeys = @ForeignKey(entity = Anime.class, parentColumns = "name", childColumns = "animeId", onDelete = ForeignKey.CASCADE))
public class Episode {

    @NonNull
    private String animeId;

    private int episodeNum;

    private boolean watched;

    @NonNull
    private String name;

    private String url;

    public Episode() {
    }

    // @Ignore keeps Room on the no-arg constructor. The episode number is whatever
    // StringHelper.extractNumber yields for name, so two names that give the same number under one
    // anime share a primary key.
    @Ignore
    public Episode(String name, String url) {
        this.name = name;

        this.setEpisodeNum(StringHelper.extractNumber(name));

        this.url = url;
    }

    public static ArrayList<Episode> fromJson(String json) {

        // An anonymous TypeToken keeps the ArrayList<Episode> element type that erasure would
        // otherwise lose, so Gson builds Episode objects rather than maps.
        final Type episodeType = new TypeToken<ArrayList<Episode>>() {
        }.getType();

        return new Gson().fromJson(json, episodeType);

    }

    public static String fromList(ArrayList<Episode> episodes) {

        return new Gson().toJson(episodes);

    }

    public String getAnimeId() {
        return animeId;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setAnimeId(String animeId) {
        this.animeId = animeId;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }
}
