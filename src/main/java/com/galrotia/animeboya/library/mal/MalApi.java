package com.galrotia.animeboya.library.mal;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * MyAnimeList API v2, relative to https://api.myanimelist.net/v2/. status and media_type are no
 * default fields, so every query names the fields the screens read.
 */
public interface MalApi {

    @FormUrlEncoded
    @POST
    Call<ResponseBody> getAccessToken(@Url String url,
                                      @Field("client_id") String clientId,
                                      @Field("grant_type") String grantType,
                                      @Field("code") String code,
                                      @Field("redirect_uri") String redirectUri,
                                      @Field("code_verifier") String codeVerifier);

    /**
     * Follows the absolute paging.next URL of an earlier answer.
     */
    @GET
    Call<ResponseBody> nextPage(@Url String url);

    @GET("anime?limit=10&fields=id,title,main_picture,status,media_type")
    Call<ResponseBody> search(@Query("q") String query);

    @GET("users/@me/animelist?fields=list_status,status,start_date,num_episodes,media_type&limit=20")
    Call<ResponseBody> getUserAnimeList(@Query("status") String status);

    /**
     * Adds or updates the entry. A null field is left out, and MyAnimeList keeps its value.
     */
    @FormUrlEncoded
    @PATCH("anime/{id}/my_list_status")
    Call<ResponseBody> updateListStatus(@Path("id") int malId,
                                        @Field("status") String status,
                                        @Field("score") Integer score,
                                        @Field("num_watched_episodes") Integer numWatchedEpisodes);

    @DELETE("anime/{id}/my_list_status")
    Call<ResponseBody> deleteListStatus(@Path("id") int malId);
}
