package com.galrotia.animeboya.library.anilist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrotia.animeboya.library.session.SessionManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Clients for AniList: Retrofit for the token call, OkHttp requests for its GraphQL endpoint.
 * Every request asks for JSON and, once signed in, carries the bearer token of "anilist_session".
 */
public class AniListApiClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String token;
    private final OkHttpClient okHttpClient;

    public AniListApiClient(Context context) {
        token = SessionManager.getInstance(context).getAccessToken("anilist_session");
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    if (token != null)
                        request.header("Authorization", "Bearer " + token);
                    return chain.proceed(request.build());
                })
                .build();
    }

    public AniListApi getApi() {
        return new Retrofit.Builder()
                .baseUrl("https://anilist.co/api/v2/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does by default on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(AniListApi.class);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * A GraphQL POST whose body is a complete {"query": ..., "variables": ...} document, as
     * AniListQuery builds them.
     */
    public Request getOkHttpRequest(String json) {
        return new Request.Builder()
                .url("https://graphql.anilist.co")
                .post(RequestBody.create(json, JSON))
                .build();
    }
}
