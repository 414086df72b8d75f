package com.galrotia.animeboya.library.mal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrotia.animeboya.library.session.SessionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

/**
 * Retrofit client for MyAnimeList. Requests carry the bearer token of "mal_session", or the client
 * id while no one is signed in.
 */
public class MalApiClient {

    private final MalApi api;

    public MalApiClient(Context context) {
        String token = SessionManager.getInstance(context).getAccessToken("mal_session");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    if (token != null)
                        request.header("Authorization", "Bearer " + token);
                    else
                        request.header("X-MAL-CLIENT-ID", MalAuthObject.getClientId());
                    return chain.proceed(request.build());
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl("https://api.myanimelist.net/v2/")
                .client(client)
                // Callbacks run on the main thread, as Retrofit does by default on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(MalApi.class);
    }

    public MalApi getApi() {
        return api;
    }
}
