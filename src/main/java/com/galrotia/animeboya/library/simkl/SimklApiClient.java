package com.galrotia.animeboya.library.simkl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galrotia.animeboya.library.session.SessionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for SIMKL. Every request carries the app's simkl-api-key and, once signed in,
 * the bearer token of "simkl_session".
 */
public class SimklApiClient {

    private final SimklApi api;

    public SimklApiClient(Context context) {
        String token = SessionManager.getInstance(context).getAccessToken("simkl_session");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder()
                            .header("simkl-api-key", SimklAuthObject.getClientId())
                            .header("Content-Type", "application/json");
                    if (token != null)
                        request.header("Authorization", "Bearer " + token);
                    return chain.proceed(request.build());
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl("https://api.simkl.com/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, as Retrofit does by default on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(SimklApi.class);
    }

    public SimklApi getApi() {
        return api;
    }
}
