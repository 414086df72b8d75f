/*
 * A Robolectric test of AuthActivity: started with the MAL authorization URL and then handed a
 * callback carrying a code the service never issued, the activity must finish cancelled, set no
 * result intent and show the token error toast. The sites start once for the class, so the token
 * exchange reaches a server.
 */
package com.galrotia.animeboya.activities;

import static com.galrotia.animeboya.library.StandInLibraries.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.galrotia.animeboya.library.mal.MalAuthObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.sites.Sites;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sites' TLS server runs in this JVM
public class AuthActivityTest {

    @BeforeClass
    public static void sites() throws Exception {
        Sites.start();
    }

    @Test
    public void aCodeTheServiceDidNotIssueSignsNoOneIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is started the way the sign-in flow would launch it, with a library type
        // extra and the MAL authorization URL.
        Intent start = new Intent(app, AuthActivity.class).putExtra("lib_type", (byte) 17).putExtra("url", MalAuthObject.getAuthUrl());
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, start).setup();

        // newIntent delivers the redirect as a new VIEW intent to the already running activity;
        // the site never issued the code "forged".
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.galrotia.animeboya.auth://callback?code=forged")));
        // The token request finishes asynchronously, so the test waits until the activity is
        // finishing.
        waitFor(() -> auth.get().isFinishing());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth.get()).getResultCode());
        assertNull(shadowOf(auth.get()).getResultIntent());
        assertEquals("something went wrong while generating access token", ShadowToast.getTextOfLatestToast());
    }
}
