/*
 * Pairs each download status with a fixed integer code so it can be stored as a number and read
 * back.
 */
package com.galrotia.animeboya.download.enums;

public enum DownloadStatus {
    PENDING(0),
    STARTED(1),
    RUNNING(2),
    STOPPED(3),
    ERROR(4),
    COMPLETED(5),
    NOT_FOUND(6),
    PAUSED(7),
    PROCESSING(8);
    private final int code;

    DownloadStatus(int code){
        this.code = code;
    }

    /**
     * Scans the constants in order; code 7 gives PAUSED, while an unknown code such as 42 falls
     * back to PENDING.
     */
    public static DownloadStatus getByCode(int code){
        DownloadStatus[] values = DownloadStatus.values();
        for (DownloadStatus value : values) {
            if (value == null) return PENDING;
            if (value.code == code) return value;
        }
        return PENDING;
    }

    /**
     * A null status yields 0, the same code as PENDING.
     */
    public static int getStatusInt(DownloadStatus status){
        if (status != null) return status.getCode();
        return 0;
    }

    public int getCode(){
        return code;
    }
}
