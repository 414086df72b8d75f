/*
 * Handles a SIMKL anime list reply for a LibraryListFragment and fills that fragment's adapter.
 * Each entry of the anime array becomes an Anime whose SyncData holds the score, the watched count
 * and the SIMKL id. Items are posted to the fragment's RecyclerView so the adapter changes on the
 * UI thread. Failures and unsuccessful replies call the fragment's error(), and parsed replies
 * call completed(). It reads and writes the fragment's package-private fields directly, so both
 * classes must stay in the same package.
 */
package com.galrotia.animeboya.fragments;

import androidx.annotation.NonNull;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.utils.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for SIMKL server Anime list
 */
class SimklListCallback implements Callback<ResponseBody> {

    /**
     * Fragment whose listType and libType this callback reads and whose adapter it fills.
     */
    public final LibraryListFragment listFragment;

    public SimklListCallback(LibraryListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        try {
            if (!response.isSuccessful()) {
                listFragment.error();
                return;
            }
            String results = response.body().string();
            Log.log("SIMKL:" + listFragment.listType + ":" + results);
            listFragment.completed();
            JSONArray array = new JSONObject(results).getJSONArray("anime");
            for (int i=0;i<array.length();i++){
                JSONObject mainObject = array.getJSONObject(i);
                Anime anime = new Anime();
                SyncData syncData = new SyncData();

                // A JSON null rating reads as the string "null" and is stored as score 0; any
                // other rating must parse as an integer.
                if (mainObject.getString("user_rating").equals("null")){
                    syncData.setScore(0);
                }else {
                    syncData.setScore(mainObject.getInt("user_rating"));
                }
                syncData.setProgress(mainObject.getInt("watched_episodes_count"));
                syncData.setSimklId(mainObject.getJSONObject("show").getJSONObject("ids").getInt("simkl"));

                anime.setName(mainObject.getJSONObject("show").getString("title"));
                // The reply holds only a poster path, which the next line wraps in a full image
                // URL with a fixed prefix and suffix.
                anime.setArtUrl(mainObject.getJSONObject("show").getString("poster"));
                anime.setArtUrl("https://simkl.in/posters/" + anime.getArtUrl() + "_m.jpg");
                anime.setReleased(mainObject.getJSONObject("show").getString("year"));
                anime.setCurrentEpisodeNum(mainObject.getString("total_episodes_count"));
                anime.setSyncData(syncData);
                // These entries give no format, so the type shows NA.
                anime.setType("NA");
                anime.setAnimeType(listFragment.libType);
                listFragment.recyclerView
                        .post(() -> addItem(anime));

            }
            listFragment.completed();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            listFragment.error();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
        t.printStackTrace();
        listFragment.error();
    }

    private void addItem(Anime anime) {
        listFragment.baseAdapter.add(anime);
    }

    /**
     * Reads SIMKL paging headers: with a page count of 5 and currentPage 1, haveNextPage becomes
     * true and currentPage becomes the X-Pagination-Page header plus one. A missing or non-numeric
     * header throws NumberFormatException, which is only printed.
     */
    private void checkPagingSimkl(@NonNull Headers headers) {
        try {
            int totalPages = Integer.parseInt(headers.get("X-Pagination-Page-Count"));
            listFragment.haveNextPage = totalPages > listFragment.currentPage;
            if (listFragment.haveNextPage) {
                listFragment.currentPage = Integer.parseInt(headers.get("X-Pagination-Page"));
                listFragment.currentPage ++;//increase page number
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
