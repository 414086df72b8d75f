/*
 * Gson model of one day in an airing schedule: a day string plus an array of entries, each with a
 * title, slug, air time and image path, mapped by the SerializedName keys.
 */
package com.galrotia.animeboya.models.anime;

import com.google.gson.annotations.SerializedName;

public class AnimeSchedule {

    @SerializedName("data")
    private Data[] data;

    @SerializedName("day")
    private String day;

    public Data[] getData() {
        return data;
    }

    public String getDay() {
        return day;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public static class Data {

        @SerializedName("image")
        private String image;

        @SerializedName("slug")
        private String slug;

        @SerializedName("time")
        private String time;

        @SerializedName("title")
        private String title;

        /**
         * Prepends a fixed uploads base to the stored relative path on every read, while setImage
         * keeps the raw value. A null image yields the base followed by "null".
         */
        public String getImage() {
            return "https://www.kickassanime.rs/uploads/" + image;
        }

        public String getSlug() {
            return slug;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
