// Stand-in for the device's web browser (and the Custom Tab it shows for an app): an ACTION_VIEW of
// an http(s) URL is fetched, following http(s) redirects; where a page redirects to another scheme
// (the app's own, as an OAuth sign-in ends), the browser hands that URL to the app as Android's
// browsers do: an ACTION_VIEW intent in category BROWSABLE, resolved through the manifest's intent
// filters to the activity that takes it. Whoever runs the activities (the console, a test) starts
// or delivers that intent.
package standin.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public final class Browser {

    private Browser() {
    }

    /** True for what a browser opens: ACTION_VIEW of an http or https URL. */
    public static boolean opens(Intent intent) {
        String scheme = intent.getData() == null ? null : intent.getData().getScheme();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && ("http".equals(scheme) || "https".equals(scheme));
    }

    /**
     * Opens the intent's page. Returns the intent a redirect hands to an app, with its activity
     * set, or null when the page ends in the browser (a page of its own, an error, or a scheme no
     * activity takes).
     */
    public static Intent open(Context context, Intent view) throws IOException {
        String url = view.getDataString();
        for (int hops = 0; hops < 20; hops++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            try (InputStream page = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (page != null) page.readAllBytes();
            }
            connection.disconnect();
            if (code / 100 != 3 || location == null) return null;
            url = URI.create(url).resolve(location.trim()).toString();
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ResolveInfo info = context.getPackageManager().resolveActivity(app, 0);
                return info == null ? null : app.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }
}
