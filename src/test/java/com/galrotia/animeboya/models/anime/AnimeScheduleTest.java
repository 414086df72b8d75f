/*
 * Checks that Gson parses a schedule list into AnimeSchedule days in order, each with its shows.
 * It also checks that a show's image getter returns the file name joined to the uploads base
 * address.
 */
package com.galrotia.animeboya.models.anime;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class AnimeScheduleTest {

    @Test
    public void theScheduleListParsesIntoDaysWithCoversUnderTheUploadsBase() {
        String scheduleList = "[{\"day\":\"Monday\",\"data\":[{\"image\":\"a.jpg\",\"slug\":\"a\",\"time\":\"10:00\",\"title\":\"Anime A\"}]},"
                + "{\"day\":\"Tuesday\",\"data\":[{\"image\":\"b.jpg\",\"slug\":\"b\",\"time\":\"11:30\",\"title\":\"Anime B\"},"
                + "{\"image\":\"c.jpg\",\"slug\":\"c\",\"time\":\"23:00\",\"title\":\"Anime C\"}]}]";

        AnimeSchedule[] days = new Gson().fromJson(scheduleList, AnimeSchedule[].class);

        assertEquals(2, days.length);
        assertEquals("Monday", days[0].getDay());
        assertEquals("Tuesday", days[1].getDay());
        assertEquals(2, days[1].getData().length);
        AnimeSchedule.Data c = days[1].getData()[1];
        assertEquals("Anime C", c.getTitle());
        assertEquals("23:00", c.getTime());
        // The JSON carries only c.jpg, so the base address comes from the getter, not from the
        // data.
        assertEquals("https://www.kickassanime.rs/uploads/c.jpg", c.getImage());
    }
}
