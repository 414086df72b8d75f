package com.galrotia.animeboya.library.simkl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A SIMKL sync body. Gson writes it in the shape SIMKL takes:
 * {"shows":[{"to":"watching","title":"...","year":"...","ids":{"simkl":1,"mal":2}}]}.
 * Fields left unset are left out. Rating and episode are no part of that shape; they go to
 * sync/ratings and sync/history through getRatingsBody and getHistoryBody.
 */
public class SimklUpdateModel {

    private final ArrayList<Model> shows = new ArrayList<>();

    public void setShow(Model show) {
        shows.clear();
        shows.add(show);
    }

    /**
     * {"shows":[{title, year, ids, "rating":n}]} for the shows rated 1 to 10, or null when none is.
     */
    JsonObject getRatingsBody() {
        JsonArray array = new JsonArray();
        for (Model show : shows) {
            if (show.rating > 0) {
                JsonObject item = show.toIdentity();
                item.addProperty("rating", show.rating);
                array.add(item);
            }
        }
        return wrap(array);
    }

    /**
     * {"shows":[{title, year, ids, "episodes":[{"number":1},...,{"number":n}]}]} for the shows with
     * n watched episodes, or null when none has any.
     */
    JsonObject getHistoryBody() {
        JsonArray array = new JsonArray();
        for (Model show : shows) {
            if (show.episode > 0) {
                JsonArray episodes = new JsonArray();
                for (int number = 1; number <= show.episode; number++) {
                    JsonObject episode = new JsonObject();
                    episode.addProperty("number", number);
                    episodes.add(episode);
                }
                JsonObject item = show.toIdentity();
                item.add("episodes", episodes);
                array.add(item);
            }
        }
        return wrap(array);
    }

    private static JsonObject wrap(JsonArray shows) {
        if (shows.size() == 0)
            return null;
        JsonObject body = new JsonObject();
        body.add("shows", shows);
        return body;
    }

    public static class Model {
        private String to;
        private String title;
        private String year;
        private Id ids;
        private transient int rating;
        private transient int episode;

        public void setTo(String to) {
            this.to = to;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        /**
         * The number of episodes watched.
         */
        public void setEpisode(int episode) {
            this.episode = episode;
        }

        /**
         * SIMKL takes one "ids" object per show, so the given ids are merged into it.
         */
        public void setIds(List<Id> ids) {
            Id merged = new Id(0);
            for (Id id : ids) {
                if (id.simkl != null)
                    merged.simkl = id.simkl;
                if (id.mal != null)
                    merged.mal = id.mal;
            }
            this.ids = merged;
        }

        /**
         * The show's title, year and ids, without status.
         */
        private JsonObject toIdentity() {
            JsonObject identity = new Gson().toJsonTree(this).getAsJsonObject();
            identity.remove("to");
            return identity;
        }
    }

    /**
     * Ids that are not above zero (0 or -1 mark a library that is not linked) are left out.
     */
    public static class Id {
        private Integer simkl;
        private Integer mal;

        public Id(int simklId) {
            this.simkl = simklId > 0 ? simklId : null;
        }

        public void setMal(int malId) {
            this.mal = malId > 0 ? malId : null;
        }
    }
}
