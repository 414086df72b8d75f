/*
 * Runs MainProgram's main through MainTest.run and compares its whole printed output. The output
 * lists each link found on the embed page, then one line per quality.
 */
package com.galrotia.animeboya.scrapers.anime.sources;

import static org.junit.Assert.assertEquals;

import com.galrotia.updatechecker.MainTest;

import org.junit.Test;

import standin.sites.Sites;

/** The desktop main as `./run com.galrotia.animeboya.scrapers.anime.sources.MainProgram` runs it. */
public class MainProgramTest {

    @Test
    public void printsEachLinkOfTheEmbedPageThenItsQualities() throws Exception {
        // The sites are started inside the test, before main runs and makes its requests.
        Sites.start();

        assertEquals("Link:https://streamani.net/media/starlight-harbor-episode-1/master.m3u8\n"
                + "Link:https://streamani.net/media/starlight-harbor-episode-1.mp4\n"
                + "hls P\nHD P\n", MainTest.run(MainProgram::main));
    }
}
