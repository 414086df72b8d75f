/*
 * Checks URLHelper's slug rules: outer spaces dropped, letters lowered, inner spaces hyphenated,
 * punctuation removed and accents stripped. It also checks the cover address built from the
 * prepared name.
 */
package com.galrotia.animeboya.scrapers.anime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLHelperTest {

    @Test
    public void prepareNameLowersHyphensAndDropsOtherSigns() {
        assertEquals("made-up-anime-2nd-season", URLHelper.prepareName(" Made Up Anime: 2nd Season! "));
    }

    @Test
    public void toSlugStripsAccentsFromLetters() {
        assertEquals("cafe-night", URLHelper.toSlug("Café Night"));
    }

    @Test
    public void artUrlIsTheCoverOfThePreparedName() {
        assertEquals("https://cdnimg.xyz/cover/made-up-anime.png", URLHelper.generateArtUrl("Made Up Anime"));
    }
}
