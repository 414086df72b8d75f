/*
 * Resolves a player page into video qualities: it swaps the page path for its load variant,
 * fetches that page, and reads JSON objects with label and file keys from its video scripts. When
 * none are read, the page address itself is the only entry, and the list is cached in the
 * instance.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import com.galrotia.animeboya.models.Quality;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class _Option1 extends Scraper {


    private final String src;

    private final ArrayList<Quality> qualities = new ArrayList<>();

    public _Option1(String src) {
        this.src = src;
    }

    @Override
    public String getHost() {
        return "Exoplayer";
    }

    @Override
    public ArrayList<Quality> getQualityUrls() {

        // Any stored entry, including the fallback, is returned as is, so only the first call
        // reaches the network.
        if (qualities.size() > 0) {
            return qualities;
        }

        try {

            String targetUrl = src.replace("streaming.php", "load.php");


            if (!targetUrl.startsWith("http")) {
                // A value starting with // gets only the scheme and colon; any other relative
                // value also gets the two slashes.
                targetUrl = ((targetUrl.startsWith("//")) ? "https:" : "https://") + targetUrl;
            }



            String scriptCode = Jsoup.connect(targetUrl).get().select("div[class=videocontent]").select("script").html();


            try {

                // Matches a brace and at least three more characters up to the end of that line,
                // since the dot does not cross newlines.
                String patternString = "\\{....*";

                Pattern pattern = Pattern.compile(patternString);

                Matcher matcher = pattern.matcher(scriptCode);

                // A match that is not valid JSON or lacks a key throws to the inner catch, which
                // ends the loop but keeps earlier entries.
                while (matcher.find()) {

                    JSONObject object = new JSONObject(scriptCode.substring(matcher.start(),matcher.end()));

                    System.out.println("Link:" + object.getString("file"));

                    qualities.add(new Quality(
                            object.getString("label"), object.getString("file")
                    ));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (qualities.size() == 0) {
                qualities.add(new Quality(
                        "[SERVER 1] Unknown",
                        targetUrl
                ));
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return qualities;
    }


}
