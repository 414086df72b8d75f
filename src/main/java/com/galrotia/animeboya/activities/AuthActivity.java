/*
 * Carries out an authorization-code login for one of three tracking libraries. onCreate opens the
 * given authorization URL in a Custom Tab, and the redirect back arrives in onNewIntent. There the
 * code query parameter is taken and, by the lib type read in onCreate, passed to one token
 * exchange method. Each exchange shows a progress dialog and posts to its service's token
 * endpoint; on HTTP 200 with a body it returns the raw response text as the "session" extra with
 * RESULT_OK. Every outcome ends in close(), which dismisses the dialog and finishes.
 */
package com.galrotia.animeboya.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.library.anilist.AniListApiClient;
import com.galrotia.animeboya.library.anilist.AniListAuthObject;
import com.galrotia.animeboya.library.mal.MalApiClient;
import com.galrotia.animeboya.library.mal.MalAuthObject;
import com.galrotia.animeboya.library.simkl.SimklApiClient;
import com.galrotia.animeboya.library.simkl.SimklAuthObject;
import com.galrotia.animeboya.utils.constants.ABConstants;

import id.ionbit.ionalert.IonAlert;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class AuthActivity extends BaseActivity {
    /**
     * Replaced on each initProgress call; dismissProgress acts on the latest one, so initProgress
     * has to run first.
     */
    private IonAlert progressDialog;
    /**
     * Library type from the lib_type extra, -1 when absent; set in onCreate and read when the
     * redirect reaches onNewIntent.
     */
    private byte lib;

    /**
     * Dismissal goes through runOnUiThread, so close can be called from whichever thread a network
     * callback runs on.
     */
    private void close() {
        runOnUiThread(this::dismissProgress);
        finish();
    }

    /**
     * An OAuth2 authorization-code grant sent as a JSON body; redirect_uri has to equal the one
     * used in the authorization request, or the token endpoint rejects the code.
     */
    private void getAniListAccessToken(String code){
        initProgress();

        JsonObject fields = new JsonObject();
        fields.addProperty("code",code);
        fields.addProperty("client_id", AniListAuthObject.getClientId());
        fields.addProperty("client_secret", AniListAuthObject.getSecret());
        fields.addProperty("redirect_uri","com.galrotia.animeboya.auth://callback");
        fields.addProperty("grant_type","authorization_code");

        AniListApiClient client = new AniListApiClient(this);
        client.getApi().getAccessToken("https://anilist.co/api/v2/oauth/token",fields).enqueue(new WebAuthResponseHandler(this) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = null;
                try {
                    // string() consumes the body, so it is read once here; a null body, as
                    // Retrofit gives for an unsuccessful status, leaves s null and leads to the
                    // error toast.
                    if (response.body() != null) s = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("AniList","onResponse: "+s);

                int code = response.code();

                // Success needs both status 200 and readable text; the whole JSON response goes
                // back unparsed as the session extra.
                if (code == 200 && s != null){
                    Intent i = new Intent();
                    i.putExtra("session",s);
                    setResult(RESULT_OK,i);
                    showToast("Login Successful");
                    finish();
                }
                else
                    showToast("something went wrong while generating access token");

                // Runs on both branches, so the progress dialog is dismissed whether or not the
                // exchange succeeded.
                close();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                Log.e("Anilist",e.getMessage());
                showToast("something went wrong while generating access token");
                Log.d("JSON", call.request().toString());

                close();
            }
        });
    }

    /**
     * Sends the grant as separate arguments and passes MalAuthObject's code verifier rather than a
     * client secret.
     */
    private void getMalAccessToken(String code) {
        initProgress();

        MalApiClient client = new MalApiClient(this);
        client.getApi().getAccessToken("https://myanimelist.net/v1/oauth2/token",
                MalAuthObject.getClientId(),
                "authorization_code",
                code,
                "com.galrotia.animeboya.auth://callback",
                MalAuthObject.getCodeVerifier())
                .enqueue(new WebAuthSecondaryHandler(this) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String s = null;
                        try {
                            if (response.body() != null) s = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.d("MAL","onResponse: "+s);

                        int code = response.code();

                        if (code == 200 && s != null){
                            Intent i = new Intent();
                            i.putExtra("session",s);
                            setResult(RESULT_OK,i);
                            showToast("Login Successful");
                            finish();
                        }
                        else
                            showToast("something went wrong while generating access token");

                        close();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        Log.e("MAL",e.getMessage());
                        showToast("something went wrong while generating access token");

                        close();
                    }
                });
    }

    /**
     * Same grant shape as the AniList exchange, sent to this service's token endpoint with its own
     * client id and secret.
     */
    private void getSimklAccessToken(String code){
        initProgress();

        JsonObject fields = new JsonObject();
        fields.addProperty("code",code);
        fields.addProperty("client_id", SimklAuthObject.getClientId());
        fields.addProperty("client_secret", SimklAuthObject.getSecret());
        fields.addProperty("redirect_uri","com.galrotia.animeboya.auth://callback");
        fields.addProperty("grant_type","authorization_code");

        SimklApiClient client = new SimklApiClient(this);
        client.getApi().getAccessToken("https://api.simkl.com/oauth/token",fields).enqueue(new WebAuthResponseHandler(this) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = null;
                try {
                    if (response.body() != null) s = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("SIMKL","onResponse: "+s);

                int code = response.code();

                if (code == 200 && s != null){
                    Intent i = new Intent();
                    i.putExtra("session",s);
                    setResult(RESULT_OK,i);
                    showToast("Login Successful");
                    finish();
                }
                else
                    showToast("something went wrong while generating access token");

                close();

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                Log.e("SIMKL",e.getMessage());
                showToast("something went wrong while generating access token");
                Log.d("JSON", call.request().toString());

                close();
            }
        });
    }

    /**
     * Back press can cancel it though no cancel button is shown; cancelling only hides the dialog
     * and leaves the request running.
     */
    private void initProgress(){
        progressDialog = new IonAlert(this, IonAlert.PROGRESS_TYPE)
                .setSpinKit("DoubleBounce")
                .showCancelButton(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    void dismissProgress(){
        progressDialog.dismissWithAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        String url = getIntent().getStringExtra("url");
        // -1 is the default when the extra is missing, so a negative value marks a launch without
        // a library type.
        lib = getIntent().getByteExtra("lib_type", (byte) -1);
        if(lib<0) finish();

        Log.d("AUTH",url);

        // colorPrimary tints both the Custom Tab toolbar and the navigation bar.
        int color = getResources().getColor(R.color.colorPrimary);

        // Custom Tab intent for the authorization page
        Intent intent = new Intent(Intent.ACTION_VIEW);
        CustomTabColorSchemeParams.Builder builder = new CustomTabColorSchemeParams.Builder();
        builder.setToolbarColor(color);
        builder.setNavigationBarColor(color);

        // A session extra holding a null binder is what marks an ACTION_VIEW intent as a Custom
        // Tab request for browsers that support it; without it the URL opens as an ordinary
        // browser page.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle bundle = new Bundle();
            bundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(bundle);
        }

        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);

        // The built params hold Integer colors that are null when unset, hence the checks before
        // copying them into the extras.
        Integer navigationBarColor = builder.build().navigationBarColor;
        Integer toolbarColor = builder.build().toolbarColor;
        Bundle bundle = new Bundle();

        if (toolbarColor != null)
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        if (navigationBarColor != null)
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor);
        intent.putExtras(bundle);
        // 0 is the library's default share state.
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE",0);
        intent.setData(Uri.parse(url));
        ContextCompat.startActivity(this, intent, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redirect without a data URI finishes the activity; one with a URI that fails the
        // checks below leaves it open.
        Uri uri = null;
        if (intent != null && intent.getData() != null)
            uri = intent.getData();
        if (uri!=null) {
            String actualUrl = uri.toString();
            // The code must be the first query parameter: callback?code=abc passes, while
            // callback?state=x&code=abc lacks "?code=" and is left unhandled, as is any other lib
            // value.
            if ((lib == ABConstants.Libraries.LIB_MAL || lib == ABConstants.Libraries.LIB_ANILIST || lib == ABConstants.Libraries.LIB_SIMKL) && actualUrl.contains("?code=")) {
                String authCode = uri.getQueryParameter("code");
                if(lib==ABConstants.Libraries.LIB_MAL) {
                    Log.d("MAL","AuthCode:" + authCode);
                    getMalAccessToken(authCode);
                }
                else if(lib==ABConstants.Libraries.LIB_SIMKL){
                    Log.d("SIMKL","AuthCode:" + authCode);
                    getSimklAccessToken(authCode);
                }
                else if (lib==ABConstants.Libraries.LIB_ANILIST){
                    Log.d("ANILIST","AuthCode:" + authCode);
                    getAniListAccessToken(authCode);
                }
                }
        }
        else
            finish();
    }
}
