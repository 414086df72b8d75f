// Stand-in for the airing-schedule site, www.kickassanime.rs: its home page is text/html whose script
// holds "scheduleList":[...], seven days Monday first, each day two of the Catalog's anime (image,
// slug, time, title), and /uploads/<slug>.png serves their covers. Every request is counted in
// REQUESTS. -Dstandin.schedule.down=true makes the page answer 503; -Dstandin.schedule.broken=true
// makes it hold a cut-off list (a changed page layout).
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScheduleSite implements Sites.Site {

    public static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    /** The paths asked for, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    @Override
    public String[] hosts() {
        return new String[]{"www.kickassanime.rs"};
    }

    /** The anime listed on day d (0 = Monday). */
    public static Catalog.Anime[] day(int d) {
        return new Catalog.Anime[]{Catalog.ANIME.get(d % 6), Catalog.ANIME.get((d + 3) % 6)};
    }

    /** The airing time of the n-th anime (0 or 1) of day d. */
    public static String time(int d, int n) {
        return String.format("%02d:%02d", 9 + d + 8 * n, 30 * n);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(path);
        if (path.equals("/") && Boolean.getBoolean("standin.schedule.down")) {
            Sites.send(exchange, 503, "text/html", "<html><body>503 Service Unavailable</body></html>");
        } else if (path.equals("/")) {
            StringBuilder list = new StringBuilder("[");
            for (int d = 0; d < DAYS.length; d++) {
                list.append(d == 0 ? "" : ",").append("{\"day\":\"").append(DAYS[d]).append("\",\"data\":[");
                Catalog.Anime[] anime = day(d);
                for (int n = 0; n < anime.length; n++) {
                    list.append(n == 0 ? "" : ",").append("{\"image\":\"").append(anime[n].cover()).append("\",\"slug\":\"")
                            .append(anime[n].slug).append("\",\"time\":\"").append(time(d, n)).append("\",\"title\":\"")
                            .append(anime[n].name).append("\"}");
                }
                list.append("]}");
            }
            list.append("]");
            String schedule = Boolean.getBoolean("standin.schedule.broken") ? list.substring(0, list.indexOf("\"title\":\"") + 10) + "}]}]" : list.toString();
            Sites.send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>KickAssAnime</title></head><body>\n"
                    + "<div id=\"app\"></div>\n<script>window.appData = {\"name\":\"KickAssAnime\",\"scheduleList\":" + schedule
                    + ",\"version\":1};</script>\n</body></html>");
        } else if (path.startsWith("/uploads/") && path.endsWith(".png")
                && Catalog.bySlug(path.substring("/uploads/".length(), path.length() - 4)) != null) {
            Catalog.Anime anime = Catalog.bySlug(path.substring("/uploads/".length(), path.length() - 4));
            Sites.send(exchange, 200, "image/png", Catalog.png(anime.color, 60, 80));
        } else {
            Sites.send(exchange, 404, "text/html", "<html><body>404 Not Found</body></html>");
        }
    }
}
