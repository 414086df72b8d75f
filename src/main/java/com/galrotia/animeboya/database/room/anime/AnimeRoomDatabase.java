/*
 * Defines the Room database that holds the anime and episode tables, and hands out one shared
 * instance of it. getDatabase builds that instance on its first call and registers the single
 * migration. That migration takes a version 13 file to version 28. It copies the old anime rows
 * into a JSON backup in ABCache, then drops the table and creates the new animes and episodes
 * tables. Status values pass through AnimeWatchStatusConverter on their way in and out of SQL.
 */
package com.galrotia.animeboya.database.room.anime;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.gson.Gson;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.List;

@Database(entities = {Anime.class, Episode.class}, version = 28, exportSchema = false)
@TypeConverters(AnimeWatchStatusConverter.class)
public abstract class AnimeRoomDatabase extends RoomDatabase {
    private static final String ANIME_DATABASE = "anime_database";

    // Read and written only inside getDatabase, under the class lock.
    private static AnimeRoomDatabase instance;

    public abstract AnimeDao animeDao();

    public abstract EpisodeDao episodeDao();

    // Old rows are not copied into the new tables here. Once this runs they exist only as the
    // cached JSON, and the bool "backup" set to true marks that such a copy is waiting.
    public static final Migration MIGRATION_13_28 = new Migration(13, 28) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {

            List<Anime> animeList = new ArrayList<>();

            Cursor cursor = database.query("SELECT * FROM animes");

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    Anime anime = new Anime();

                    anime.setName(cursor.getString(cursor.getColumnIndex("name")));
                    anime.setArtUrl(cursor.getString(cursor.getColumnIndex("artUrl")));
                    anime.setLink(cursor.getString(cursor.getColumnIndex("link")));
                    anime.setGenres(cursor.getString(cursor.getColumnIndex("genres")));
                    anime.setAiringStatus(cursor.getString(cursor.getColumnIndex("airingStatus")));

                    // A Cursor read bypasses the type converter, so the raw integer is mapped back
                    // to a status with getByCode.
                    AnimeWatchStatus localStatus = AnimeWatchStatus.getByCode(cursor.getInt(cursor.getColumnIndex("localStatus")));
                    anime.setLocalStatus(localStatus);
                    // The old table kept sync data and the episode list as JSON text columns.
                    // Parsing them back means the backup holds full Anime values, episodes
                    // included.
                    anime.setSyncData(SyncData.fromJson(cursor.getString(cursor.getColumnIndex("syncData"))));
                    anime.setEpisodes(Episode.fromJson(cursor.getString(cursor.getColumnIndex("episodes"))));

                    animeList.add(anime);
                }

                // With no rows, neither key is written, so any earlier backup flag or JSON stays
                // as it was.
                if (!animeList.isEmpty()) {
                    Gson gson = new Gson();

                    String json = gson.toJson(animeList);
                    ABCache.getInstance().saveString("backup_json", json);
                    ABCache.getInstance().saveBool("backup", true);
                }

                cursor.close();
            }
            // The drop comes only after the rows have been serialized to the cache, so the old
            // data is captured before it is removed.
            database.execSQL("DROP TABLE animes");

            // The new animes table keys rows by name and has no syncData or episodes columns;
            // episodes move to their own table.
            database.execSQL("CREATE TABLE `animes` (\n" +
                    "\t`name` TEXT NOT NULL,\n" +
                    "\t`artUrl` TEXT,\n" +
                    "\t`released` TEXT,\n" +
                    "\t`link` TEXT,\n" +
                    "\t`genres` TEXT,\n" +
                    "\t`airingStatus` TEXT,\n" +
                    "\t`localStatus` INTEGER,\n" +
                    "\t`mediaId` INTEGER,\n" +
                    "\t`malId` INTEGER,\n" +
                    "\t`simklId` INTEGER,\n" +
                    "\t`mediaListId` INTEGER,\n" +
                    "\t`progress` INTEGER,\n" +
                    "\t`score` INTEGER,\n" +
                    "\t`status` INTEGER,\n" +
                    "\tPRIMARY KEY (`name`)\n" +
                    ");");

            // Each episode is keyed by its anime's name plus its number. The table declares that
            // deleting an anime row cascades to that anime's episodes.
            database.execSQL("CREATE TABLE `episodes` (\n" +
                    "\t`name` TEXT NOT NULL,\n" +
                    "\t`watched` INTEGER NOT NULL,\n" +
                    "\t`animeId` TEXT NOT NULL,\n" +
                    "\t`url` TEXT,\n" +
                    "\t`episodeNum` INTEGER NOT NULL,\n" +
                    "\tPRIMARY KEY (`animeId`,`episodeNum`),\n" +
                    "    FOREIGN KEY (`animeId`) REFERENCES `animes`(`name`) \n" +
                    "    ON DELETE CASCADE\n" +
                    ");");
        }
    };

    public static AnimeRoomDatabase getDatabase(final Context context) {
        // Locking on the class means concurrent first calls build only one database.
        synchronized (AnimeRoomDatabase.class) {
            if (instance == null) {
                // Passing the application context keeps the long-lived singleton from holding on
                // to the caller's context.
                RoomDatabase.Builder<AnimeRoomDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AnimeRoomDatabase.class, ANIME_DATABASE);
                builder.addMigrations(MIGRATION_13_28);
                instance = builder.build();
            }
            return instance;
        }
    }
}
