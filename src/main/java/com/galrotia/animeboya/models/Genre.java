package com.galrotia.animeboya.models;

/**
 * A genre, season or fixed list of anime that opens a list of more anime. The type is the list
 * type the list screen is started with (8 genre, 9 season).
 */
public class Genre {

    private String name;

    private String url;

    private byte type;

    public Genre() {
    }

    public Genre(String name, byte type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
