/*
 * Builds a version 13 database file by hand with raw SQLite, then opens it through Room with
 * MIGRATION_13_28 and checks the outcome. The new anime table must be empty. The old rows must
 * have been saved as a JSON backup in ABCache, under the backup flag and the backup_json string.
 */
package com.galrotia.animeboya.database.room.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.Episode;
import com.galrotia.animeboya.utils.storage.ABCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnimeRoomDatabaseTest {

    @Test
    public void migrationFrom13BacksUpTheOldRowsAndLeavesTheNewSchema() {
        Application app = RuntimeEnvironment.getApplication();
        // The cache is initialised first because the checks below read the backup from it.
        ABCache.init(app);
        File file = app.getDatabasePath("old_anime_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old table keeps the sync data and the episode list as JSON text in single columns,
        // and the local status as an integer.
        old.execSQL("CREATE TABLE animes (name TEXT NOT NULL PRIMARY KEY, artUrl TEXT, link TEXT, genres TEXT,"
                + " airingStatus TEXT, localStatus INTEGER, syncData TEXT, episodes TEXT)");
        old.execSQL("INSERT INTO animes VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{"Made Up Anime",
                "https://cdnimg.xyz/cover/made-up-anime.png", "https://www1.gogoanime.cm/category/made-up-anime",
                "Action", "Ongoing", 7, "{\"malId\":42,\"status\":\"WATCHING\"}",
                "[{\"animeId\":\"Made Up Anime\",\"episodeNum\":1,\"watched\":true,\"name\":\"Episode 1\","
                        + "\"url\":\"https://www1.gogoanime.cm/made-up-anime-episode-1\"}]"});
        // Stamping the file with user version 13 is what makes Room choose the 13-to-28 migration
        // when it opens the file.
        old.setVersion(13);
        old.close();

        // Room validates the migrated tables against the entities when it opens the database.
        AnimeRoomDatabase db = Room.databaseBuilder(app, AnimeRoomDatabase.class, "old_anime_database")
                .addMigrations(AnimeRoomDatabase.MIGRATION_13_28).allowMainThreadQueries().build();
        // Room opens the database lazily, so this first query is what runs the migration and the
        // schema check. The new table comes out empty.
        assertTrue(db.animeDao()._getAllAnime().isEmpty());
        db.close();

        assertTrue(ABCache.getInstance().getBool("backup"));
        // The anonymous TypeToken subclass keeps the List<Anime> element type, which Gson needs in
        // order to build Anime objects rather than maps.
        List<Anime> backup = new Gson().fromJson(ABCache.getInstance().getString("backup_json"),
                new TypeToken<List<Anime>>() {}.getType());
        Anime anime = backup.get(0);
        assertEquals("Made Up Anime", anime.getName());
        // The old integer status is expected back as WATCHING_FAV. The sync id and the episode's
        // watched flag come through the JSON columns.
        assertEquals(AnimeWatchStatus.WATCHING_FAV, anime.getLocalStatus());
        assertEquals(42, anime.getSyncData().getMalId());
        Episode episode = anime.getEpisode(0);
        assertTrue(episode.isWatched());
    }
}
