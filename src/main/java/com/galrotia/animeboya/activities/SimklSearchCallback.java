/*
 * Handles Simkl text-search responses for SelectAnimeActivity, writing paging state and results
 * directly into the activity's fields. Paging comes from the pagination response headers. Items
 * come from a JSON array and become Anime entries whose SyncData holds only the Simkl id. Each
 * item is posted to the recycler view's thread, and failures are reported through the activity's
 * error method.
 */
package com.galrotia.animeboya.activities;

import android.text.TextUtils;

import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.utils.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.ResponseBody;

class SimklSearchCallback implements retrofit2.Callback<ResponseBody> {

    public final SelectAnimeActivity activity;

    public SimklSearchCallback(SelectAnimeActivity activity) {
        this.activity = activity;
    }

    /**
     * Example: a page count of 5 with currentPage 2 sets haveNextPage true, then currentPage
     * becomes X-Pagination-Page + 1, so 3. A missing header makes parseInt throw
     * NumberFormatException, which is caught with paging left unchanged.
     */
    private void checkPagingSimkl(Headers headers) {
        try {
            int pageCount = Integer.parseInt(headers.get("X-Pagination-Page-Count"));
            activity.haveNextPage = pageCount > activity.currentPage;
            if (activity.haveNextPage) {
                activity.currentPage = Integer.parseInt(headers.get("X-Pagination-Page"));
                activity.currentPage = activity.currentPage + 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    void addToAdapter(Anime anime) {
        activity.baseAdapter.add(anime);
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        activity.error();
    }

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        try {
            if (!response.isSuccessful()) {
                activity.error();
                return;
            }
            String result = response.body().string();
            Log.log("SIMKL:" + result);
            activity.completed();
            if (TextUtils.isEmpty(result)) {
                activity.error();
            }
            checkPagingSimkl(response.raw().headers());
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject animeObject = jsonArray.getJSONObject(i);
                Anime anime = new Anime();
                SyncData syncData = new SyncData();
                syncData.setSimklId(animeObject.getJSONObject("ids").getInt("simkl_id"));
                anime.setName(animeObject.getString("title"));
                anime.setArtUrl(animeObject.getString("poster"));
                // The poster field is a path fragment. It is expanded into a full image URL with
                // the "_m.jpg" suffix.
                anime.setArtUrl("https://simkl.in/posters/" + anime.getArtUrl() + "_m.jpg");
                anime.setReleased(animeObject.getString("year"));
                anime.setSyncData(syncData);
                anime.setType(animeObject.getString("type"));
                // Posting to the recycler view runs the adapter change on the UI thread, since
                // this callback may run elsewhere.
                activity.recyclerView.post(() -> addToAdapter(anime));
            }
            activity.completed();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
