/*
 * Collects playable video qualities for one embed page URL and keeps them in the qualities list,
 * so later calls return that list without network traffic. getQualityUrls rewrites the URL to a
 * JSON endpoint and first queries the CDN source API through getXtreamLinks. It then handles the
 * backup source and the primary source. An m3u8 playlist becomes one entry per resolution, an mp4
 * link is added directly, and any other link is replaced by the Location target of its redirect.
 * The helpers append to the shared list and catch their own I/O errors, and getQualityUrls catches
 * the rest, so entries added before a failure are still returned.
 */
package com.galrotia.animeboya.scrapers;

import android.text.TextUtils;

import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.scrapers.anime.videoLinkScraper.Scraper;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

import org.json.JSONArray;
import org.json.JSONObject;

public class Option1_2 extends Scraper {

    private final String TAG = "Option 1_2";

    /**
     * Every fetch helper fills this list, and getQualityUrls also checks it at its start as a
     * cache.
     */
    private final ArrayList<Quality> qualities = new ArrayList<>();

    /**
     * This embed page URL is rewritten to the JSON endpoint in getQualityUrls, and it is loaded
     * again as it is when the CDN fallback scans its server list.
     */
    private final String src;

    public Option1_2(String url) {
        src = url;
    }

    /**
     * Parse qualities from an m3u8 playlist.
     * @param url m3u8 url.
     */
    private void getM3u8Links( String url) {
        try {
            Connection connection = Jsoup.connect(url);
            connection.ignoreContentType(true);
            String raw = connection.get().html();
            // Resolution tags such as 1280x720 and stream paths are matched separately in the
            // playlist text and then paired by order, so the nth resolution goes with the nth
            // path.
            Pattern resolutionPattern = Pattern.compile("[0-9]{3,4}x[0-9]{3,4}");
            Pattern pathPattern = Pattern.compile("(drive//hls/(\\w)*/(\\w)*.m3u8)|(hls/(\\w)*/(\\w)*.m3u8)|(sub\\.\\d*\\.*\\d*\\.m3u8)|(dub\\.\\d*\\.*\\d*\\.m3u8)");
            Matcher resolutionMatcher = resolutionPattern.matcher(raw);
            Matcher pathMatcher = pathPattern.matcher(raw);
            // Matched paths are relative, so each is appended to the playlist URL cut just after
            // its last slash; a URL ending in /ep/index.m3u8 gives a base ending in /ep/.
            int length = url.lastIndexOf("/") + 1;
            String baseUrl = url.substring(0, length);
            boolean isFound = false;
            // The loop stops as soon as either matcher runs out, so extra resolutions or extra
            // paths are dropped.
            while (resolutionMatcher.find() && pathMatcher.find()) {
                    String title = raw.substring(resolutionMatcher.start(), resolutionMatcher.end());
                    String site = baseUrl + raw.substring(pathMatcher.start(), pathMatcher.end());
                    qualities.add(new Quality(title, site));
                    isFound = true;
            }
            // A playlist with no matched pair still yields one entry, labelled Unknown, that
            // points at the playlist itself.
            if(!isFound) {
                qualities.add(new Quality("Unknown", url));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getRedirectUrl(String url) {
        String redirect = null;
        try {
            Connection connection = Jsoup.connect(url);
            connection.ignoreContentType(true);
            // Redirects are not followed, so the Location header of the first response can be
            // read; the method returns null when the request fails or the header is absent.
            connection.followRedirects(false);
            redirect = connection.execute().header("location");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return redirect;
    }

    /**
     * The API URL is the fixed source API path plus the last path segment of the given URL, so a
     * URL ending in /v/abc123 yields that path followed by abc123.
     */
    private String getXtreamAPIUrl(String url) {
        String SOURCE_API_PATH = "https://fcdn.stream/api/source/";
        int start = url.lastIndexOf("/") + 1;
        String id = url.substring(start);
        return SOURCE_API_PATH + id;
    }

    private void getXtreamLinks(String url) {
        try {
            String apiUrl = getXtreamAPIUrl(url);
            Connection connection = Jsoup.connect(apiUrl);
            connection.ignoreContentType(true);
            // The API is called with POST, and its body is read as text and parsed as a JSON
            // object whose success flag decides what happens next.
            String json = connection.post().text();
            JSONObject obj = new JSONObject(json);
            boolean isSuccess = obj.getBoolean("success");
            // On failure, the server list on the embed page is scanned, with our host sent as
            // Referer. Each matching item repeats the API call, up to the first that succeeds.
            if (!isSuccess) {
                Connection con = Jsoup.connect(src);
                con.header("Referer", getHost());
                con.ignoreContentType(true);
                for (Element e :
                        con.get().select("ul[class=list-server-items]").select("li")) {
                    String label = e.text();
                    if (TextUtils.equals(label, "Xstreamcdn") || e.attr("data-video").contains("fcdn")) {
                        apiUrl = getXtreamAPIUrl(e.attr("data-video"));
                        Connection apiConnection = Jsoup.connect(apiUrl);
                        apiConnection.ignoreContentType(true);
                        json = apiConnection.post().text();
                        obj = new JSONObject(json);
                        isSuccess = obj.getBoolean("success");
                        if (isSuccess)
                            break;
                    }
                }
            }
            // Each data entry becomes one quality labelled with a DirectLink prefix. A file URL
            // that does not end with its declared type is replaced by its redirect target, which
            // is null if that lookup fails.
            if (isSuccess) {
                JSONArray srcArray = obj.getJSONArray("data");
                for (int i = 0; i < srcArray.length(); i++) {
                    obj = srcArray.getJSONObject(i);
                    String label = "DirectLink " + obj.getString("label");
                    String site = obj.getString("file");
                    String type = obj.getString("type");
                    if (!site.endsWith(type)) {
                        site = getRedirectUrl(site);
                    }
                    qualities.add(new Quality(label, site));
                }
            }
        } catch (Exception e) {
            // Any failure here, including a missing JSON key, ends only this step, and
            // getQualityUrls goes on to the other sources.
            e.printStackTrace();
        }
    }

    @Override
    public String getHost() {
        // This value is sent as the Referer header when the CDN fallback reloads the embed page.
        return "https://www1.gogoanime.cm/";
    }

    @Override
    public ArrayList<Quality> getQualityUrls() {
        // A non-empty list means an earlier call already produced results, so that list is
        // returned; an empty list from an earlier call leads to a full refetch.
        if (qualities.size() > 0)
            return qualities;
        try {
            // Modify url to retrieve the data in json format
            String source = src.replace("streaming.php", "ajax.php");
            if (!source.startsWith("http"))
                source = (source.startsWith("//") ? "https:" : "https://") + source;
            Connection connection = Jsoup.connect(source);
            connection.ignoreContentType(true);
            String json = connection.get().text();
            JSONObject object = new JSONObject(json);
            // Xstreamcdn request
            getXtreamLinks(object.getString("linkiframe"));
            // Only the first entry of source and of source_bk is read; an empty array throws, and
            // the method then returns whatever was added so far.
            JSONArray jsonArray = object.getJSONArray("source");
            String url = jsonArray.getJSONObject(0).getString("file");
            String quality = jsonArray.getJSONObject(0).getString("label");
            jsonArray = object.getJSONArray("source_bk");
            String url2 = jsonArray.getJSONObject(0).getString("file");
            String quality2 = jsonArray.getJSONObject(0).getString("label");
            // The backup source is processed before the primary one, so its entries follow any CDN
            // entries and come before the primary ones.
            if (!TextUtils.isEmpty(url2)) {
                if (url2.endsWith(".m3u8")) {
                    getM3u8Links(url2);
                } else if (url2.endsWith(".mp4")) {
                    qualities.add(new Quality(quality2, url2));
                } else {
                    String resUrl = this.getRedirectUrl(url2);
                    qualities.add(new Quality(quality2, resUrl));
                }
            }
            // The primary source gets the same three-way choice as the backup: playlist expansion,
            // a direct mp4 entry, or redirect resolution.
            if (!TextUtils.isEmpty(url)) {
                if (url.endsWith(".m3u8")) {
                    getM3u8Links(url);
                } else if (url.endsWith(".mp4")) {
                    qualities.add(new Quality(quality, url));
                } else {
                    url = this.getRedirectUrl(url);
                    qualities.add(new Quality(quality, url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qualities;
    }
}
