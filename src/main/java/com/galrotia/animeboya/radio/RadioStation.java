/*
 * Plain Gson model of one radio station as delivered in JSON. Each field is filled from the key
 * named in its SerializedName annotation, and the getters and setters read and write those fields
 * without checks. AudioPlayerService parses it from an intent extra and plays getUrl, and both it
 * and DescriptionAdapter show getName.
 */
package com.galrotia.animeboya.radio;

import com.google.gson.annotations.SerializedName;

/**
 * A model class represents a radio station
 */
public class RadioStation {

    /**
     * Gson sets private fields directly by reflection, not through the setters, so logic added to
     * a setter would not run on parsing.
     */
    @SerializedName("url")
    private String url;

    /**
     * Shown in notification text: "Playing " + name in AudioPlayerService and "Streaming " + name
     * in DescriptionAdapter.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("favicon")
    private String favicon;

    /**
     * The JSON key differs from the field name. The annotation ties "url_resolved" to urlResolved,
     * so the field may be renamed freely, but the key string must match the JSON.
     */
    @SerializedName("url_resolved")
    private String urlResolved;

    @SerializedName("stationuuid")
    private String stationuuid;

    @SerializedName("changeuuid")
    private String changeuuid;

    /**
     * Numeric values use boxed Integer, so a key missing from the JSON stays null rather than 0,
     * and unboxing it into an int would then throw.
     */
    @SerializedName("bitrate")
    private Integer bitrate;

    @SerializedName("votes")
    private Integer votes;

    @SerializedName("clicktrend")
    private Integer clicktrend;

    @SerializedName("hls")
    private Integer hls;

    /**
     * country and countrycode are separate keys, and nothing here keeps them consistent.
     */
    @SerializedName("country")
    private String country;

    @SerializedName("countrycode")
    private String countrycode;

    @SerializedName("state")
    private String state;

    /**
     * Time values stay as the raw strings from the JSON; nothing here parses them.
     */
    @SerializedName("lastchangetime")
    private String lastchangetime;

    @SerializedName("tags")
    private String tags;

    @SerializedName("clickcount")
    private Integer clickcount;

    @SerializedName("codec")
    private String codec;

    @SerializedName("language")
    private String language;

    @SerializedName("clicktimestamp")
    private String clicktimestamp;

    @SerializedName("lastcheckoktime")
    private String lastcheckoktime;

    @SerializedName("lastchecktime")
    private String lastchecktime;

    @SerializedName("lastlocalchecktime")
    private String lastlocalchecktime;

    @SerializedName("homepage")
    private String homepage;

    @SerializedName("lastcheckok")
    private Integer lastcheckok;

    /**
     * @return bitrate of station
     */
    public Integer getBitrate() {
        // May be null when the key was absent.
        return bitrate;
    }

    public String getChangeuuid() {
        return changeuuid;
    }

    public Integer getClickcount() {
        return clickcount;
    }

    public String getClicktimestamp() {
        return clicktimestamp;
    }

    public Integer getClicktrend() {
        return clicktrend;
    }

    public String getCodec() {
        return codec;
    }

    public String getCountry() {
        return country;
    }

    public String getCountrycode() {
        return countrycode;
    }

    /**
     * @return favicon url
     */
    public String getFavicon() {
        // Not used for the notification icon here, because DescriptionAdapter returns no large
        // icon.
        return favicon;
    }

    public Integer getHls() {
        return hls;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastchangetime() {
        return lastchangetime;
    }

    public Integer getLastcheckok() {
        return lastcheckok;
    }

    public String getLastcheckoktime() {
        return lastcheckoktime;
    }

    public String getLastchecktime() {
        return lastchecktime;
    }

    public String getLastlocalchecktime() {
        return lastlocalchecktime;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getStationuuid() {
        // Returned as received; no format is checked.
        return stationuuid;
    }

    public String getTags() {
        return tags;
    }

    /**
     * This URL, not urlResolved, is what AudioPlayerService hands to the player.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return resolved url for the station
     */
    public String getUrlResolved() {
        return urlResolved;
    }

    public Integer getVotes() {
        return votes;
    }

    //Setter Methods

    public void setBitrate(Integer bitrate) {
        // Setters store values as given, with no trimming or null checks, and let code build a
        // station without JSON.
        this.bitrate = bitrate;
    }

    public void setChangeuuid(String changeuuid) {
        this.changeuuid = changeuuid;
    }

    public void setClickcount(Integer clickcount) {
        this.clickcount = clickcount;
    }

    public void setClicktimestamp(String clicktimestamp) {
        this.clicktimestamp = clicktimestamp;
    }

    public void setClicktrend(Integer clicktrend) {
        this.clicktrend = clicktrend;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public void setHls(Integer hls) {
        this.hls = hls;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastchangetime(String lastchangetime) {
        this.lastchangetime = lastchangetime;
    }

    public void setLastcheckok(Integer lastcheckok) {
        this.lastcheckok = lastcheckok;
    }

    public void setLastcheckoktime(String lastcheckoktime) {
        this.lastcheckoktime = lastcheckoktime;
    }

    public void setLastchecktime(String lastchecktime) {
        this.lastchecktime = lastchecktime;
    }

    public void setLastlocalchecktime(String lastlocalchecktime) {
        this.lastlocalchecktime = lastlocalchecktime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStationuuid(String stationuuid) {
        this.stationuuid = stationuuid;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUrl(String url) {
        // The service reads url only when startPlayer builds a player.
        this.url = url;
    }

    public void setUrlResolved(String urlResolved) {
        this.urlResolved = urlResolved;
    }

    public void setVotes(Integer votes) {
        // Boxed like the other counts, so passing null clears the value.
        this.votes = votes;
    }
}
