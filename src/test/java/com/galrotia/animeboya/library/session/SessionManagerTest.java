/*
 * Checks that SessionManager treats a saved token response as a login only while it holds a
 * non-empty access_token. It also checks that sessions are kept per key and removed by clear.
 */
package com.galrotia.animeboya.library.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * Taken from the Robolectric application for each test instance; each test saves its own key
     * before reading it.
     */
    private final SessionManager sessions = SessionManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void aStoredTokenResponseIsALoginUntilCleared() {
        sessions.save("mal_session", "{\"token_type\":\"Bearer\",\"expires_in\":2678400,\"access_token\":\"tok-1\",\"refresh_token\":\"r\"}");

        assertTrue(sessions.isTokenAvailable("mal_session"));
        assertEquals("tok-1", sessions.getAccessToken("mal_session"));
        assertFalse(sessions.isTokenAvailable("anilist_session"));

        sessions.clear("mal_session");
        assertFalse(sessions.isTokenAvailable("mal_session"));
    }

    @Test
    public void aSessionWithoutAnAccessTokenIsNoLogin() {
        // Null, empty, the text null, non-JSON, a JSON array, an error object and an empty
        // access_token must each read as no login. The same key is overwritten each round.
        for (String session : new String[]{null, "", "null", "not json", "[]", "{\"error\":\"invalid_grant\"}", "{\"access_token\":\"\"}"}) {
            sessions.save("simkl_session", session);
            assertFalse(String.valueOf(session), sessions.isTokenAvailable("simkl_session"));
        }
    }
}
