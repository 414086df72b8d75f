/*
 * Maps the update JSON through Gson onto keys code, ver, downloadLink, whatsNew and
 * immediateUpdate. Missing keys leave the defaults 0, null or false.
 */
package com.galrotia.updatechecker;

import com.google.gson.annotations.SerializedName;

public class Update {

    @SerializedName("code")
    private int code;

    @SerializedName("ver")
    private String ver;

    @SerializedName("downloadLink")
    private String downloadLink;

    @SerializedName("whatsNew")
    private String[] whatsNew;

    @SerializedName("immediateUpdate")
    private boolean immediateUpdate;

    /**
     * Has no annotation, so Gson maps it by its field name. UpdateChecker always overwrites it
     * after parsing.
     */
    private boolean update;


    public int getCode() {
        return code;
    }


    public String getDownloadLink() {
        return downloadLink;
    }

    public String getVer() {
        return ver;
    }

    public String[] getWhatsNew() {
        return whatsNew;
    }

    public boolean isImmediateUpdate() {
        return immediateUpdate;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
