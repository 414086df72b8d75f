package com.galrotia.animeboya.models.notice;

import com.google.gson.annotations.SerializedName;

/**
 * The notice shown on the home screen, read with Gson from the notice JSON.
 */
public class Announcement {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("link")
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
