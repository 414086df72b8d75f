/*
 * Checks CookiesHelper.deleteCookies and getDomainName against Android's CookieManager.
 */
package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookiesHelperTest {

    @Test
    public void everyCookieOfTheLinkIsEmptiedForItsDomain() throws Exception {
        String link = "https://www.animeseries.so/watch/iron-garden-episode-2.html";
        CookieManager cookies = CookieManager.getInstance();
        // One cookie is set for the bare domain and one for the host alone, and both must be
        // emptied.
        cookies.setCookie(link, "session=abc; Domain=animeseries.so");
        cookies.setCookie(link, "theme=dark");

        CookiesHelper.deleteCookies(link);
        CookiesHelper.deleteCookies("https://4anime.to/");

        // Cookies are emptied rather than removed: the names stay, with blank values. A link that
        // never had cookies still has none, so getCookie gives null.
        assertEquals("session=; theme=", cookies.getCookie(link));
        assertNull(cookies.getCookie("https://4anime.to/"));
        // The leading www label is dropped from the host.
        assertEquals("animeseries.so", CookiesHelper.getDomainName(link));
    }
}
