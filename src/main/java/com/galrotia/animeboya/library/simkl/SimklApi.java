package com.galrotia.animeboya.library.simkl;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * SIMKL API, relative to https://api.simkl.com/.
 */
public interface SimklApi {

    @POST
    Call<ResponseBody> getAccessToken(@Url String url, @Body JsonObject body);

    /**
     * Answers a JSON array; the X-Pagination-Page and X-Pagination-Page-Count headers tell the
     * paging.
     */
    @GET("search/anime")
    Call<ResponseBody> searchByText(@Query("q") String query, @Query("client_id") String clientId,
                                    @Query("page") int page, @Query("limit") int limit);

    /**
     * All of the user's anime with one status. SIMKL answers the whole list at once.
     */
    @GET("sync/all-items/anime/{status}")
    Call<ResponseBody> getList(@Path("status") String status, @Query("page") int page,
                               @Query("limit") int limit);

    @POST("sync/add-to-list")
    Call<ResponseBody> addToList(@Body SimklUpdateModel body);

    @POST("sync/ratings")
    Call<ResponseBody> addRatings(@Body JsonObject body);

    @POST("sync/history")
    Call<ResponseBody> addToHistory(@Body JsonObject body);

    @POST("sync/history/remove")
    Call<ResponseBody> removeFromHistory(@Body SimklUpdateModel body);
}
