/*
 * Shared constants: numeric limits, byte codes for sources, scraper modes, tracking libraries,
 * bookmark types and list types, and string keys for settings, request codes and intent extras.
 * The byte groups reuse small numbers, so a code means something only together with its group; for
 * example, 0 is SOURCE_GOGO, OPTION_1 and ANIME_LIST alike.
 */
package com.galrotia.animeboya.utils.constants;

public class ABConstants {


    /**
     * 1024 bytes, which is one KiB.
     */
    public static final int BUFFER_SIZE = 1024;
    public static final int MAX_BATCH_DOWNLOAD = 24;
    public static final int DEFAULT_MAX_DOWNLOADS = 1;
    public static final int MAX_LOCAL = 5;
    public static final int MAX_RETRIES = 3;

    public static final String WATCH_VERSION = "watch";
    public static final String GAMEZOP_URL = "https://games.gamezop.com/?id=YOUR_GAMEZOP_ID";

    public static final String REPOSITORY_LINK = "https://github.com/example-user/AnimeBoya/";
    public static final String MASTER_VERSION = "master";

    /**
     * Source ids run from 0 to 4 with no gaps; SOURCE_GOGO_2 is 3, not adjacent to SOURCE_GOGO.
     */
    public static class Sources {
        public static final byte SOURCE_GOGO = 0;
        public static final byte SOURCE_ANIME_SERIES = 1;
        public static final byte SOURCE_FOUR_ANIME = 2;
        public static final byte SOURCE_GOGO_2 = 3;
        public static final byte SOURCE_GENO_ANIME = 4;
    }

    /**
     * The combined options have their own codes rather than bit flags. OPTION_1_2 is 3, not
     * OPTION_1 | OPTION_2 (0 | 1 = 1), so combinations can only be tested by equality.
     */
    public static class Scrapers {
        public static final byte OPTION_1 = 0;
        public static final byte OPTION_2 = 1;
        public static final byte OPTION_3 = 2;
        public static final byte OPTION_1_2 = 3;
        public static final byte OPTION_1_2_3 = 4;
        public static final byte WEB_PLAYER = 5;
    }

    /**
     * Library ids 17, 18 and 22 fall in gaps of ListType and next to Bookmarks (10 to 16), so no
     * value is shared among these three groups. Keeping it that way means checking the other two
     * groups when adding a code.
     */
    public static class Libraries {
        public static final byte LIB_ANILIST = 18;
        public static final byte LIB_MAL = 17;
        public static final byte LIB_SIMKL = 22;
    }

    public static class Bookmarks {

        /**
         * Bookmark types fill 10 to 16, but not in declaration order: TYPE_FAVOURITE is 12 while
         * TYPE_WATCHING is 10.
         */
        public static final byte TYPE_FAVOURITE = 12;
        public static final byte TYPE_WATCHING = 10;
        public static final byte TYPE_WATCHED = 11;
        public static final byte TYPE_WATCH_LATER = 13;
        public static final byte TYPE_HISTORY = 14;
        public static final byte TYPE_PAUSED = 15;
        public static final byte TYPE_DROPPED = 16;

    }

    /**
     * Values span 0 to 9 and 19 to 21, plus 99 and -99; RECENT_ANIME_RAW is 20 even though it is
     * listed first. A byte holds -128 to 127, so both 99 and -99 fit and the casts change nothing.
     */
    public static class ListType {
        public static final byte RECENT_ANIME_RAW = 20;
        public static final byte RECENT_ANIME_SUB = 2;

        public static final byte RECENT_ANIME_DUB = 3;
        public static final byte NEW_ANIME_SEASON = 4;
        public static final byte POPULAR_ANIME_LIST = 5;
        public static final byte SEARCH = 6;
        public static final byte RECENT_RELEASE_ONGOING = 7;
        public static final byte TYPE_GENRE = 8;
        public static final byte TYPE_SEASON = 9;
        public static final byte TYPE_GENRE_ANIME_SERIES = 21;

        public static final byte ANIME_LIST_BY = 19;

        public static final byte ANIME_LIST = 0;
        public static final byte MOVIE_LIST = 1;
        public static final byte RANDOM = (byte) 99;
        public static final byte RECENT_ANIME_CHINESE = (byte) -99;

    }

    /**
     * Each value is a key string and sometimes differs from the constant's name, for example
     * DARK_MODE_KEY is "darkmode" and AUTO_RESUME_KEY is "resume_video_auto", so search by the
     * string when tracing stored values.
     */
    public static class Settings {
        public static final String SDCARD_KEY = "sdcard";
        public static final String PIN_WATCH_LATER_KEY = "watch_later_pin";
        public static final String ONGOING_ANIME_KEY = "ongoing";
        public static final String RECENT_SUB_KEY = "recent_sub";
        public static final String RECENT_DUB_KEY = "recent_dub";

        public static final String CHINESE_ANIME_KEY = "chinese_sub";

        public static final String POPULAR_ANIME_KEY = "popular_anime";

        public static final String SOURCE_KEY = "source";
        public static final String DOWNLOAD_LOCATION_KEY = "download_location";

        public static final String SCAN_EPISODE_KEY = "scan_episode";
        public static final String EXTERNAL_DOWNLOADER_KEY = "external_downloader";
        public static final String EXTERNAL_PLAYER_KEY = "external_player";
        public static final String DARK_MODE_KEY = "darkmode";
        public static final String AUTO_RESUME_KEY = "resume_video_auto";
        public static final String AUTO_PLAY_NEXT = "auto_play_next";
        public static final String PIN_FAV_KEY = "fav_pin";
        public static final String PIN_WATCHING_KEY = "watching_pin";
        public static final String PIN_WATCHED_KEY = "watched_pin";
        public static final String PIN_PAUSED_KEY = "paused_anime_pin";
        public static final String PIN_DROPPED_KEY = "dropped_anime_pin";

        public static final String FULLSCREEN_KEY = "fullscreen";

        public static final String NOTICE_KEY = "notice";

        public static final String HIDE_DOWNLOADED_FILE_KEY = "hide_downloaded";

        public static final String PICKED_KEY = "picked";
        public static final String PICKED_DIR_KEY = "pickedDir";
        public static final String SCHEDULES_KEY = "schedules";
        public static final String REGISTER_HISTORY_KEY = "register_history";
    }

    /**
     * Codes 1 to 4 and 11 are all distinct, so a returned result can be matched to the request
     * that started it.
     */
    public static class RequestCode {
        public static final int REQUEST_CODE_ANILIST_AUTH = 1;
        public static final int REQUEST_CODE_MAL_AUTH = 2;
        public static final int REQUEST_CODE_SELECT_ANIME = 3;
        public static final int REQUEST_CODE_SIMKL_AUTH = 4;
        public static final int REQUEST_CODE_WRITE_PERMISSION = 11;
    }

    /**
     * String keys for values passed between screens; the sender and the receiver must use the same
     * constant for a value to be found.
     */
    public static class IntentKeys {
        public static final String DATA = "data";
        public static final String LIST_TYPE = "list_type";
        public static final String GENRE_NAME = "genre_name";
        public static final String URL = "url";
        public static final String LAST_STATE = "state";
        public static final String CURRENT_EPISODE = "current_episode";
        public static final String LIB_TYPE = "lib_type";
    }
}
