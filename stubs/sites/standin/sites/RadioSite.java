// Stand-in for the radio stations the app's bundled stations.json names, at radio.example:
// /streams/<station>.mp3 or .aac is the station's live stream (a short real clip made once with
// ffmpeg, stubs/sites/data/radio.mp3 and radio.aac, sent chunked with no length and over again until
// the listener goes, as a live stream server does) and /favicons/<station>.png its icon. Unknown stations answer 404. Every request is counted
// in REQUESTS.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RadioSite implements Sites.Site {

    public static final List<String> STATIONS = Arrays.asList("anime-beats", "opening-themes", "lofi-sakura");
    private static final int[] COLORS = {0xE74C3C, 0xF39C12, 0xF5B7B1};
    /** The paths asked for, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @Override
    public String[] hosts() {
        return new String[]{"radio.example"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(path);
        String file = path.substring(path.lastIndexOf('/') + 1);
        String station = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        String ext = file.substring(station.length());
        if (!STATIONS.contains(station)) {
            Sites.send(exchange, 404, "text/plain", "no such station");
        } else if (path.startsWith("/favicons/") && ext.equals(".png")) {
            Sites.send(exchange, 200, "image/png", Catalog.png(COLORS[STATIONS.indexOf(station)], 32, 32));
        } else if (path.startsWith("/streams/") && (ext.equals(".mp3") || ext.equals(".aac"))) {
            byte[] clip;
            try (InputStream in = RadioSite.class.getResourceAsStream("/sites/radio" + ext)) {
                clip = in.readAllBytes();
            }
            exchange.getResponseHeaders().set("Content-Type", ext.equals(".mp3") ? "audio/mpeg" : "audio/aac");
            exchange.getResponseHeaders().set("icy-name", station);
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                while (true) for (int i = 0; i < clip.length; i += 1024) out.write(clip, i, Math.min(1024, clip.length - i));
            } catch (IOException listenerGone) {
                // the player stopped or was released
            }
        } else {
            Sites.send(exchange, 404, "text/plain", "not found");
        }
    }
}
