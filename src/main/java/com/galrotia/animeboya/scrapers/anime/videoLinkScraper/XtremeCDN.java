/*
 * Collects direct video links for an episode page. It finds the server entry with a fixed label,
 * takes the id at the end of its data-video URL and posts it to a fixed JSON source API. When the
 * API reports failure, the page is fetched again with a Referer header and each matching server
 * entry is tried until one succeeds. A successful response fills the cached qualities list. Any
 * file whose URL lacks its type extension is resolved through one redirect hop.
 */
package com.galrotia.animeboya.scrapers.anime.videoLinkScraper;

import android.text.TextUtils;

import com.galrotia.animeboya.models.Quality;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import org.json.JSONArray;
import org.json.JSONObject;

public class XtremeCDN extends Scraper {
    private final String src;
    /**
     * Cache filled by getXtreamLinks; once it has entries, getQualityUrls returns it without any
     * network call.
     */
    private final ArrayList<Quality>qualities;
    public XtremeCDN(String src){
        this.qualities=new ArrayList<>();
        this.src=src;
    }
    @Override
    public String getHost() {
        return "https://www1.gogoanime.cm/";
    }

    @Override
    public ArrayList<Quality> getQualityUrls() {
        if(qualities.size()>0){
            return qualities;
        }
        try {
            Connection connection= Jsoup.connect(src);
            // Server entries are li elements whose class is exactly "linkserver"; the first whose
            // text equals the label supplies the data-video URL.
            Elements elements=connection.get().select("li[class=linkserver]");
            String link=null;
            for(Element e:elements){
                if(e.text().equals("Xstreamcdn")){
                    link=e.attr("data-video");
                    break;
                }
            }
            // With no matching entry link stays null and the list stays empty.
            if(link!=null)
                getXtreamLinks(link);
        }catch (Exception e){e.printStackTrace();}
        return qualities;
    }

    private void getXtreamLinks(String url){
        if(url==null)
            return;
        try {
            Connection connection= Jsoup.connect(getXtreamAPIUrl(url));
            connection.ignoreContentType(true);
            // post() parses the response as a document, and text() returns its body text, which is
            // the JSON.
            String json=connection.post().text();
            JSONObject jsonObject=new JSONObject(json);
            boolean success=jsonObject.getBoolean("success");
            if(!success){
                // Fallback: reload src and try the matching server entries in turn, up to the first
                // whose response succeeds; its data is used.
                connection=Jsoup.connect(src);
                connection.header("Referer","https://www1.gogoanime.cm/");
                connection.ignoreContentType(true);
                Elements elements=connection.get().select("ul[class=list-server-items]").select("li");
                for(Element e:elements)
                {
                    // A server matches by its label or by "fcdn" in its data-video URL; each match
                    // costs one POST, and success holds the result of the last response tried.
                    if(TextUtils.equals(e.text(),"Xstreamcdn")||e.attr("data-video").contains("fcdn")){
                        connection=Jsoup.connect(getXtreamAPIUrl(e.attr("data-video")));
                        connection.ignoreContentType(true);
                        json=connection.post().text();
                        jsonObject=new JSONObject(json);
                        success=jsonObject.getBoolean("success");
                        if(success)
                            break;
                    }
                }
            }
            // If no response succeeded, success stays false and nothing is added.
            if(success){
                JSONArray array=jsonObject.getJSONArray("data");
                for(int i=0;i<array.length();i++){
                    jsonObject=array.getJSONObject(i);
                    // Each data item needs label, file and type; label "720p" gives the quality
                    // name "DirectLink 720p".
                    String quality="DirectLink "+jsonObject.getString("label");
                    String file=jsonObject.getString("file");
                    // A file not ending with its type, such as type "mp4" and a URL ending in an
                    // id, is replaced by the Location header of a single unfollowed request.
                    if(!file.endsWith(jsonObject.getString("type"))){
                        file=getRedirectUrl(file);
                    }
                    qualities.add(new Quality(quality,file));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private String getRedirectUrl(String url){
        try {
            Connection connection=Jsoup.connect(url);
            connection.ignoreContentType(true);
            connection.followRedirects(false);
            // Reads the Location header of the first response only; the result is null when the
            // header is absent or the request throws an IOException.
            return connection.execute().header("location");
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }
    private String getXtreamAPIUrl(String url){
        // Keeps the text after the last "/", so ".../v/abc123" yields a URL ending in
        // "/api/source/abc123"; a URL with no "/" is used whole, since lastIndexOf returns -1.
        return "https://fcdn.stream/api/source/"+url.substring(url.lastIndexOf("/")+1);
    }
    private void getM3u8Links(String url){
        try {
            Connection connection= Jsoup.connect(url);
            connection.ignoreContentType(true);
            String html=connection.get().html();
            Pattern resolutionPattern=Pattern.compile("[0-9]{3,4}x[0-9]{3,4}");
            Pattern pathPattern=Pattern.compile("(drive//hls/(\\w)*/(\\w)*.m3u8)|(hls/(\\w)*/(\\w)*.m3u8)|(sub\\.\\d*\\.*\\d*\\.m3u8)|(dub\\.\\d*\\.*\\d*\\.m3u8)");
            Matcher resolutionMatcher=resolutionPattern.matcher(html);
            Matcher pathMatcher=pathPattern.matcher(html);
            String baseUrl=url.substring(0,url.lastIndexOf("/")+1);
            boolean unFound=true;

            while (resolutionMatcher.find()&&pathMatcher.find()){
                String name=html.substring(resolutionMatcher.start(),resolutionMatcher.end());//name
                String link=baseUrl+html.substring(pathMatcher.start(),pathMatcher.end());//link
                qualities.add(new Quality(name,link));
                unFound=false;
            }
            if(unFound)
                qualities.add(new Quality("Unknown",url));

        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
