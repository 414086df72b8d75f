// Stand-in for the app's update manifest: raw.githubusercontent.com (the splash screen's
// update.json and the APK it links to) and updates.example (the same JSON for the desktop
// update-checker main). Which version it offers is a setting, read on every request, so one run
// can see "no update" and "update available": -Dstandin.update.code=N offers version code N
// (default 49, the installed build), -Dstandin.update.immediate=true marks it immediate and
// -Dstandin.update.down=true makes the manifest answer 503 (a failed check).
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateSite implements Sites.Site {

    static final String REPO = "/example-dev/AnimeBoya/master";

    @Override
    public String[] hosts() {
        return new String[]{"raw.githubusercontent.com", "updates.example"};
    }

    static int offeredCode() {
        return Integer.getInteger("standin.update.code", 49);
    }

    /** The version name of a code: 49 is the installed 1.052, 50 is 1.053, and so on. */
    static String versionName(int code) {
        return String.format(java.util.Locale.ROOT, "1.%03d", code + 3);
    }

    static String apkPath(int code) {
        return REPO + "/release/AnimeBoya-" + versionName(code) + ".apk";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        int code = offeredCode();
        boolean manifest = host.equals("updates.example")
                ? path.equals("/app/update.json") || path.equals("/update.json")
                : path.equals(REPO + "/update.json");
        if (manifest) {
            if (Boolean.getBoolean("standin.update.down")) {
                Sites.send(exchange, 503, "text/plain", "503: service unavailable");
                return;
            }
            String json = "{\"code\": " + code + ", \"ver\": \"" + versionName(code) + "\","
                    + " \"downloadLink\": \"https://raw.githubusercontent.com" + apkPath(code) + "\","
                    + " \"whatsNew\": [\"Faster home screen\", \"Pick the source from the support tab\", \"Fixes for downloads\"],"
                    + " \"immediateUpdate\": " + Boolean.getBoolean("standin.update.immediate") + "}";
            Sites.send(exchange, 200, "text/plain; charset=utf-8", json);
        } else if (host.equals("raw.githubusercontent.com") && path.equals(apkPath(code))) {
            Sites.send(exchange, 200, "application/vnd.android.package-archive", apk(code));
        } else {
            Sites.send(exchange, 404, "text/plain", "404: Not Found");
        }
    }

    /** A small zip named like the release, holding its version; enough for a download to land. */
    private static byte[] apk(int code) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("versionCode=" + code + "\nversionName=" + versionName(code) + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
