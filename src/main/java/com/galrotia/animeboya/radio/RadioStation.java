package com.galrotia.animeboya.radio;

import h7.b_2;

/**
 * A model class represents a radio station
 */
public class RadioStation {

    /**
     * Instances come from Gson parsing the "data" extra in AudioPlayerService, and keys missing
     * from that JSON leave their fields null. url is passed to Uri.parse there, so playback needs
     * it non-null.
     */
    @b_2("url")
    private String url;

    /**
     * name fills the notification texts "Playing ..." and "Streaming ...".
     */
    @b_2("name")
    private String name;

    @b_2("favicon")
    private String favicon;

    /**
     * AudioPlayerService streams url; this value is kept but not read there.
     */
    @b_2("url_resolved")
    private String urlResolved;

    @b_2("stationuuid")
    private String stationuuid;

    @b_2("changeuuid")
    private String changeuuid;

    /**
     * Numeric fields are Integer, so a value absent from the parsed JSON stays null rather than 0.
     * Unboxing such a value into an int throws NullPointerException.
     */
    @b_2("bitrate")
    private Integer bitrate;

    @b_2("votes")
    private Integer votes;

    @b_2("clicktrend")
    private Integer clicktrend;

    /**
     * hls is held as an Integer, not a boolean.
     */
    @b_2("hls")
    private Integer hls;

    @b_2("country")
    private String country;

    @b_2("countrycode")
    private String countrycode;

    @b_2("state")
    private String state;

    /**
     * Times stay as the strings received, and nothing in this class parses them.
     */
    @b_2("lastchangetime")
    private String lastchangetime;

    @b_2("tags")
    private String tags;

    @b_2("clickcount")
    private Integer clickcount;

    @b_2("codec")
    private String codec;

    @b_2("language")
    private String language;

    @b_2("clicktimestamp")
    private String clicktimestamp;

    @b_2("lastcheckoktime")
    private String lastcheckoktime;

    @b_2("lastchecktime")
    private String lastchecktime;

    @b_2("lastlocalchecktime")
    private String lastlocalchecktime;

    @b_2("homepage")
    private String homepage;

    @b_2("lastcheckok")
    private Integer lastcheckok;

    /**
     * @return bitrate of station
     */
    public Integer getBitrate() {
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
        return stationuuid;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Returns null when the parsed JSON had no url.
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
        this.url = url;
    }

    public void setUrlResolved(String urlResolved) {
        this.urlResolved = urlResolved;
    }

    public void setVotes(Integer votes) {
        this.votes = votes;
    }
}
