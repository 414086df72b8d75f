/*
 * Watch-list states, each keyed by an int code.
 */
package com.galrotia.animeboya.models.anime;

public enum AnimeWatchStatus {

    /**
     * Some constants share a code as aliases: WATCHING and CURRENT are 1, PAUSED and ON_HOLD are
     * 3, and PLANNING and PLAN_TO_WATCH are 5.
     */
    NONE(0),
    WATCHING(1),
    CURRENT(1),
    COMPLETED(2),
    PAUSED(3),
    ON_HOLD(3),
    DROPPED(4),
    PLANNING(5),
    PLAN_TO_WATCH(5),
    FAVOURITES(6),
    WATCHING_FAV(7),
    COMPLETED_FAV(8),
    PAUSED_FAV(9),
    DROPPED_FAV(10),
    PLANNING_FAV(11);

    private int code;

    AnimeWatchStatus() {
    }

    AnimeWatchStatus(int code) {
        this.code = code;
    }

    /**
     * Returns the first declared constant with the code, so 1 gives WATCHING and never CURRENT;
     * unknown codes give NONE.
     */
    public static AnimeWatchStatus getByCode(int code) {

        for (AnimeWatchStatus status : AnimeWatchStatus.values()) {

            if (status == null) {
                break;
            }

            if (status.code == code) {
                return status;
            }

        }

        return NONE;

    }

    /**
     * A null status maps to 0, the same code as NONE.
     */
    public static int getStatusInt(AnimeWatchStatus watchStatus) {

        if (watchStatus != null) {
            return watchStatus.code;
        }

        return 0;

    }

    public int getCode() {
        return code;
    }

}
