/*
 * Resolves a player URL into quality entries by posting its id query parameter to a fixed player
 * API and reading the JSON "url" array of size/src pairs. getQualityUrls does the network work and
 * caches the entries in qualities. host is filled in only by that call, so getHost returns null
 * before it.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import android.net.Uri;

import com.galrotia.animeboya.models.Quality;
import com.galrotia.animeboya.utils.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionGenoAnime extends Scraper {
    private final String src;
    private String host;
    private final ArrayList<Quality>qualities;
    private final String API_URL="https://genoanime.com/player/genovids.php";
    public OptionGenoAnime(String src){
        this.qualities=new ArrayList<>();
        this.src=src;
    }
    @Override
    public String getHost() {
        return host;
    }

    @Override
    public ArrayList<Quality> getQualityUrls(){
        // A non-empty list is returned unchanged, so the request runs only until some call yields
        // an entry; an empty result is fetched again on the next call.
        if(qualities.size()>0)
            return qualities;
        try {
            Uri uri=Uri.parse(src);
            host=uri.getHost();
            // id picks the video at the API; alt, when present, becomes the backup entry below.
            String id=uri.getQueryParameter("id");
            String backupUrl=uri.getQueryParameter("alt");
            Connection connection=Jsoup.connect(API_URL);
            connection.method(Connection.Method.POST);
            connection.followRedirects(true);
            connection.data("id",id);
            String json=connection.execute().parse().text();
            JSONObject jsonObject=new JSONObject(json);
            JSONArray array=jsonObject.getJSONArray("url");
            for(int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                // Each element needs both "size" and "src" strings, otherwise getString throws and
                // the catch ends the loop.
                qualities.add(new Quality(object.getString("size"),object.getString("src")));
            }
            // The backup, when src carries one, is appended last, and only if the whole response
            // parsed. An exception mid-loop keeps the entries already added, and they are then cached.
            if(backupUrl!=null)
                qualities.add(new Quality("1080P",backupUrl));
            Log.log("GENOANIMEqualities length:"+qualities.size());

        }catch (Exception e){
            e.printStackTrace();
        }

        return qualities;
    }
}
