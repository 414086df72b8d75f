package com.galrotia.updatechecker;

import json.JsonFieldName;

public class Update {

    @JsonFieldName("code")
    private int code;

    @JsonFieldName("ver")
    private String ver;

    @JsonFieldName("downloadLink")
    private String downloadLink;

    @JsonFieldName("whatsNew")
    private String[] whatsNew;

    @JsonFieldName("immediateUpdate")
    private boolean immediateUpdate;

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
