/*
 * Pairs the two download kinds, segmented and direct, with the integer codes 0 and 1 for storage.
 */
package com.galrotia.animeboya.download.enums;

public enum DownloadType {
    SEGMENTED(0),
    DIRECT(1);

    private int code;
    DownloadType(){
    }

    DownloadType(int code){
        this.code = code;
    }

    /**
     * An unknown code, such as 5, falls back to DIRECT.
     */
    public static DownloadType getByCode(int code){
        DownloadType[] values = DownloadType.values();
        for (DownloadType value: values){
            if (value == null) return DIRECT;
            if( value.code == code) return value;
        }
        return DIRECT;
    }

    /**
     * A null type yields 0.
     */
    public static int getTypeInt(DownloadType type){
        if (type != null) return type.getCode();
        return 0;
    }

    public int getCode() {
         return code;
    }
}
