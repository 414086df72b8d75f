// Stand-in for the app's notice server, notices.example: /notice.php answers text/html whose body
// text is the notice JSON (title, description, link), and /news.html is the page its link opens.
// -Dstandin.notice.down=true makes /notice.php answer 503 (a failed fetch).
package standin.sites;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class NoticeSite implements Sites.Site {

    public static final String TITLE = "Welcome to Anime Boya";
    public static final String DESCRIPTION = "Six new shows this season, pull down on the home tab to see them";
    public static final String LINK = "https://notices.example/news.html";

    @Override
    public String[] hosts() {
        return new String[]{"notices.example"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/notice.php")) {
            if (Boolean.getBoolean("standin.notice.down")) {
                Sites.send(exchange, 503, "text/html", "<html><body>503 Service Unavailable</body></html>");
                return;
            }
            String json = "{\"title\": \"" + TITLE + "\", \"description\": \"" + DESCRIPTION + "\", \"link\": \"" + LINK + "\"}";
            Sites.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>notice</title></head><body>" + json + "</body></html>");
        } else if (path.equals("/news.html")) {
            StringBuilder list = new StringBuilder();
            for (Catalog.Anime a : Catalog.ANIME) list.append("<li>").append(a.name).append(" (").append(a.season).append(")</li>");
            Sites.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + TITLE + "</title></head><body><h1>This season</h1><ul>" + list + "</ul></body></html>");
        } else {
            Sites.send(exchange, 404, "text/html", "<html><body>404 Not Found</body></html>");
        }
    }
}
