/*
 * Base class for screens, holding shared state and navigation. onCreate and onResume store the
 * current activity in a static weak reference. The static helpers use it to show toasts, open the
 * browser or an external player, and start other screens, so they need an activity to have been
 * created. It also drives storage access. onStart shows a notice while write permission is
 * missing, a granted request leads to a directory picker, and onActivityResult keeps the chosen
 * tree URI in ABCache.
 */
package com.galrotia.animeboya.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.galrotia.animeboya.BuildConfig;
import com.galrotia.animeboya.download.DownloadUtil;
import com.galrotia.animeboya.download.VideoQualityFetcherUI;
import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code that picks out the directory picker's result in onActivityResult.
     */
    private static final int SAF_CODE = 42;
    public Bundle bundle = new Bundle();
    /**
     * Set through enableFullScreen and read on each focus gain to apply immersive mode.
     */
    private boolean fullScreen = false;

    /**
     * Weak so a finished activity can still be garbage collected; holds the activity most recently
     * created or resumed.
     */
    private static WeakReference<Activity> weakActivity;

    public static Anime getActiveAnime() {
        return ABCache.getInstance().getActiveAnime();
    }

    public static Activity getActivity() {
        return weakActivity == null ? null : weakActivity.get();
    }

    /**
     * Unlike getAppContext, this has no null check and needs a live activity.
     */
    public static Application getApp(){
        return getActivity().getApplication();
    }

    public static Context getAppContext(){
        if (getActivity() == null)
            return null;
        return getActivity().getApplicationContext();
    }
    public static Context getContext() {
        return getActivity();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Sticky immersive keeps both bars hidden and lets a swipe show them only briefly; the
        // layout flags lay content out behind the bars with stable insets so it does not resize
        // when they toggle.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * True only when this build's flavor is named master.
     */
    public static boolean isMasterVersion(){
        return TextUtils.equals(BuildConfig.FLAVOR,"master");
    }

    public static boolean isWritePermissionGranted(){
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The picked tree comes back to onActivityResult under SAF_CODE.
     */
    void openSafPicker(DialogInterface dialog, int which){
        Intent intent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, SAF_CODE);
        dialog.dismiss();
    }

    void handleSafDenied(boolean finishOnDeny,DialogInterface dialog, int which){
        Toast.makeText(this, "Failed to get storage permission", Toast.LENGTH_LONG).show();
        dialog.dismiss();
        if(finishOnDeny)
            this.finish();
    }

    /**
     * finishOnDeny decides whether Cancel also closes the activity; the permission result path
     * passes true.
     */
    public void RequestSAFPermission(boolean finishOnDeny){
        new AlertDialog
                .Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Grant Storage Access")
                .setMessage("Please select the root directory to give access to storage")
                .setPositiveButton("Select", (dialog, which) -> openSafPicker(dialog,which))
                .setNegativeButton("Cancel", (dialog, which) -> handleSafDenied(finishOnDeny,dialog,which))
                .create()
                .show();
    }

    void onPermissionNoticeConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        askForPermission();
    }

    /**
     * The rationale call exists only from API 23; below it the flag stays false and the system
     * request is made directly. When it is true the notice is shown, and its OK button calls this
     * method again.
     */
    public void askForPermission() {
        boolean shouldShowRequestPermissionRationale = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (shouldShowRequestPermissionRationale)
            showPermissionNotice();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ABConstants.RequestCode.REQUEST_CODE_WRITE_PERMISSION);
    }

    public void enableFullScreen(boolean value) {
        fullScreen = value;
    }

    /**
     * finishAffinity closes this task's activities before System.exit ends the process.
     */
    public void exit() {
        finishAffinity();
        System.exit(0);
    }

    public void initActionbar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    static void makeToast(String msg) {
        Toast.makeText(BaseActivity.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the visibility captured before the fade: VISIBLE becomes GONE, while GONE or INVISIBLE
     * becomes VISIBLE.
     */
    private static void applyCustomViewVisibility(View view, int visibility) {
        view.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);

        if (view.getVisibility() == View.GONE)
            view.bringToFront();
    }

    public static void launchBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
    }

    public static void setActiveAnime(Anime anime) {
        ABCache.getInstance().saveActiveAnime(anime);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    public static void showToast(String text) {
        getActivity().runOnUiThread(() -> makeToast(text));
    }

    /**
     * Saves the anime as active in ABCache before starting the screen; the intent itself carries
     * no anime data.
     */
    public static void startAnimeActivity(Anime data) {
        setActiveAnime(data);
        Intent i = new Intent(getActivity(), _AnimeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(i);
    }

    public static void startExternalPlayer(String link){
        try {
            // The extension of the last path segment, so a query or a name without one gives no bogus type.
            String name = Uri.parse(link).getLastPathSegment();
            String type = name != null && name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "*";
            if (TextUtils.equals(type, "m3u8"))
                type = "application/vnd.apple.mpegurl";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setDataAndType(Uri.parse(link), type.contains("application")?type:"video/" + type);
            BaseActivity.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startMoreAnimeActivity(byte data) {
        startMoreAnimeActivity(data,null,null);
    }

    /**
     * url and genreName may be null, as the byte-only overload passes them; the screen receives
     * them as the url and genre_name extras.
     */
    public static void startMoreAnimeActivity(byte data, String url, String genreName) {
            Intent i = new Intent(getActivity(), MoreAnimeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("data", data);
            i.putExtra("url", url);
            i.putExtra("genre_name", genreName);
            getActivity().startActivity(i);
    }

    public static void startMoreAnimeActivity(Genre genre){
        startMoreAnimeActivity(genre.getType(),genre.getUrl(),genre.getName());
    }

    public static void startSearchActivity(String query) {
        Intent i = new Intent(getActivity(), SearchActivity.class);
        i.putExtra("data", query);
        getActivity().startActivity(i);
    }

    public static void startVideoPlayerActivity(int episode, String url) {
            // With the external_player setting on, url goes to the quality fetcher and the in-app
            // player is skipped; otherwise only the episode number is passed and url is not used.
            if(ABCache.getInstance().getSettingsBool("external_player")){
                new VideoQualityFetcherUI(getActivity()).getDownloadLinks(url);
                return;
            }

            Intent i = new Intent(getContext(), _VideoPlayerActivity.class);
            i.putExtra("current_episode", episode);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
    }

    public static void startWebViewActivity(String url, int episode) {
        // Negative episodes start nothing.
        if(episode < 0) return;
        Intent i = new Intent(getContext(), WebPlayerActivity.class);
        i.putExtra("current_episode", episode);
        i.putExtra("url", url);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(i);
    }


    /**
     * Not cancelable, so OK is the only way out, and it leads back to askForPermission.
     */
    public void showPermissionNotice() {
        new AlertDialog
                .Builder(this)
                .setTitle("Permission Required")
                .setMessage("Anime Boya requires permission to write in your external storage to save downloaded files.")
                .setPositiveButton("OK", this::onPermissionNoticeConfirmed)
                .setCancelable(false)
                .create()
                .show();
    }

    public void toggleCustomViewVisibility(View view) {
        int originVisibility = view.getVisibility();
        // Alpha below 1 fades in to 1, otherwise fades out to 0; a VISIBLE view at alpha 1 thus
        // fades to 0 and is set GONE after 300 ms.
        float alphaTo = view.getAlpha() < 1.0f ? 1.0f : 0.0f;

        view.animate()
                .setDuration(300)
                .alpha(alphaTo);

        // The delay matches the 300 ms animation, so visibility flips once the fade ends.
        view.postDelayed(
                () -> applyCustomViewVisibility(view, originVisibility), 300);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only an accepted directory picker result goes on.
        if (resultCode != RESULT_OK || requestCode != SAF_CODE)
            return;
        try {
            Uri uri = resultData.getData();
            // The download folder is created before permission is taken; any exception from here
            // on skips saving, so the picked flag stays unchanged.
            DownloadUtil.createDirectory(DocumentFile.fromTreeUri(this, uri),"AnimeBoya Downloads");
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

            grantUriPermission(getPackageName(),uri,takeFlags);
            // A persistable grant keeps access to the tree after the process restarts.
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            ABCache.getInstance().saveString("pickedDir",uri.toString());
            ABCache.getInstance().saveBool("picked",true);
        }catch (Exception e){
            Toast.makeText(this, "Failed to get storage permission", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on create and again on resume, so the static helpers target the screen in front,
        // including after returning from another one.
        weakActivity = new WeakReference<>(this);
        if (ABCache.getInstance().getSettingsBool("fullscreen"))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because one permission is requested; a grant chains
        // into the directory picker dialog with finishOnDeny true, while a denial does nothing
        // here.
        if (requestCode == ABConstants.RequestCode.REQUEST_CODE_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RequestSAFPermission(true);
                showToast("Permission Granted successfully");
            }
        }
    }

    @Override
    public void onResume() {
        weakActivity = new WeakReference<>(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so the notice reappears each time the screen becomes visible
        // while permission is missing.
        if (!isWritePermissionGranted())
            showPermissionNotice();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied here on each focus gain while fullScreen is set, not when
        // enableFullScreen is called.
        if (hasFocus && fullScreen)
            hideSystemUI();
    }
}
