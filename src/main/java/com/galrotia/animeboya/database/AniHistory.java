package com.galrotia.animeboya.database;

import com.google.gson.Gson;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * Keeps the viewing history as one JSON list in the cache under a single key. It is stored oldest
 * first, and get() hands it out newest first.
 */
public class AniHistory {

    private static final String HISTORY_KEY = "histories";
    private final Gson gson;
    private final ABCache cache;

    public AniHistory(ABCache cache) {
        this.cache = cache;
        this.gson = new Gson();
    }

    /**
     * Clears the history data stored in the cache.
     */
    public void clear() {
        cache.clear(HISTORY_KEY);
    }

    /**
     * Retrieves the list of history items from the cache.
     *
     * @return The list of history items.
     */
    public List<Anime> get() {
        String historyJson = cache.getString(HISTORY_KEY);

        Type type = new TypeToken<List<Anime>>() {
        }.getType();
        List<Anime> history = gson.fromJson( historyJson, type);

        // Gson returns null when nothing has been saved yet, so callers get an empty, mutable list
        // instead.
        if (history == null) {
            return new ArrayList<>();
        } else {
            Collections.reverse(history); // Reverse the order of the history items
            return history;
        }
    }

    /**
     * Registers a new item in the history.
     *
     * @param anime The anime to be registered in the history.
     */
    public void register(Anime anime) {
        List<Anime> currentHistory = get();
        // get() returns the newest first; restore the stored order before appending
        Collections.reverse(currentHistory);
        // Appending keeps the stored list oldest first. There is no duplicate check, so
        // registering the same anime twice stores it twice.
        currentHistory.add(anime);
        String json = gson.toJson(currentHistory);
        cache.saveString( HISTORY_KEY, json);
    }
}
