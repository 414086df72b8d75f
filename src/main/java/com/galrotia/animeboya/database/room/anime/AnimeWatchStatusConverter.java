package com.galrotia.animeboya.database.room.anime;

import androidx.room.TypeConverter;

import com.galrotia.animeboya.models.anime.AnimeWatchStatus;

/**
 * Stores an AnimeWatchStatus as its code. Aliases share a code, so CURRENT reads back as WATCHING
 * and ON_HOLD as PAUSED.
 */
public class AnimeWatchStatusConverter {

    @TypeConverter
    public static Integer toCode(AnimeWatchStatus status) {
        return status == null ? null : status.getCode();
    }

    @TypeConverter
    public static AnimeWatchStatus toStatus(Integer code) {
        return code == null ? null : AnimeWatchStatus.getByCode(code);
    }
}
