package com.galrotia.animeboya.library.anilist;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * AniList's REST part: only the token endpoint. Everything else goes through GraphQL.
 */
public interface AniListApi {

    @POST
    Call<ResponseBody> getAccessToken(@Url String url, @Body JsonObject body);
}
