/*
 * Immutable pairing of a quality label with its URL; Serializable, so instances can be put in
 * Intent or Bundle extras.
 */
package com.galrotia.animeboya.models;

import java.io.Serializable;

public class Quality implements Serializable {

    private final String quality;

    private final String qualityUrl;

    public Quality(String quality, String qualityUrl) {
        this.quality = quality;
        this.qualityUrl = qualityUrl;
    }

    public String getQuality() {
        return quality;
    }

    public String getQualityUrl() {
        return qualityUrl;
    }

}
