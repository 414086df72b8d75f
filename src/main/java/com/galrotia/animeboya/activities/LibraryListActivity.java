/*
 * Shows the user's anime list from one of three tracking services as five swipeable status tabs.
 * onCreate reads the library type from the intent and checks for that service's stored session
 * token. It then builds one LibraryListFragment per status, using the service's own status keys,
 * and hands them with the tab titles to initTabs. For AniList with no saved user id, it first asks
 * the AniList API for the current viewer on an OkHttp background call, saves the id, and builds
 * the tabs only after that succeeds. The page listener tracks currentTab so the menu's view toggle
 * can rebuild the visible fragment, and log out clears that service's stored keys.
 */
package com.galrotia.animeboya.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.TabsAdapter;
import com.galrotia.animeboya.fragments.LibraryListFragment;
import com.galrotia.animeboya.library.anilist.AniListApiClient;
import com.galrotia.animeboya.library.anilist.AniListQuery;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.constants.ABConstants;

import id.ionbit.ionalert.IonAlert;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LibraryListActivity extends BaseActivity{
    private SessionManager sessionManager;
    /**
     * names and fragments are parallel lists given to TabsAdapter: names[i] is the title of
     * fragments[i], so each switch case must add its fragments in the same order as these titles.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private byte libType;
    /**
     * Updated by the page listener in initTabs; the view toggle uses it to pick the fragment to
     * refresh.
     */
    private int currentTab;
    private Menu menu;
    IonAlert progressDialog;

    private void getAniListUserId(){
        showToast("Fetching your userid");
        initProgress();
        AniListApiClient apiClient = new AniListApiClient(getActivity());
        // The request body comes from AniListQuery.getCurrentUserQuery, and the enqueued call
        // answers on an OkHttp worker thread, which is why the dialog and tab changes below go
        // through runOnUiThread.
        Call call = apiClient.getOkHttpClient()
                .newCall(apiClient
                        .getOkHttpRequest(AniListQuery.getCurrentUserQuery()));
        call.enqueue(new LibraryListCallback() {
            void dismissProgressOnFailure(){
                progressDialog.dismissWithAnimation();
            }

            void dismissProgressAndShowTabs(){
                progressDialog.dismissWithAnimation();
                initTabs();
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(()-> dismissProgressOnFailure());
                showToast("Failed to fetch userid");
                finish();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()){
                    try {
                        // Expects the shape data.Viewer.id; a missing key or non-integer id
                        // throws, is caught below, and falls through to the failure toast and
                        // finish.
                        JSONObject json = new JSONObject(response.body().string())
                                .getJSONObject("data")
                                .getJSONObject("Viewer");
                        SessionManager
                                .getInstance(getContext())
                                .saveUserId("anilist_user_id", json.getInt("id"));
                        showToast("Successfully fetched your AniList userid");
                        // Tabs are built only now because onCreate returned early for AniList when
                        // no id was stored.
                        runOnUiThread(()-> dismissProgressAndShowTabs());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Log.log("AniListUserId::ResponseCode:"+response.code());
                    Log.log(response.message());
                    response.close();
                }
                // Reached on a non-success HTTP status or on any exception while reading or
                // parsing the body.
                showToast("Failed to fetch userid");
                finish();
            }
        });
    }

    private void initProgress(){
        progressDialog = new IonAlert(this, IonAlert.PROGRESS_TYPE)
                .setSpinKit("DoubleBounce")
                .showCancelButton(false);
        // Cancelable, so back can close the spinner; the enqueued call itself is not cancelled
        // here.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Must run after fragments is filled, since the adapter is built from the current names and
     * fragments lists; setupWithViewPager then takes the tab titles from that adapter.
     */
    void initTabs(){
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), names, fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
    }

    private void invalid(){
        showToast("Access token not found");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list);

        // A missing extra yields -1, which fails the check below.
        libType = getIntent().getByteExtra("lib_type", (byte) -1);
        if (libType < 0){
            finish();
        }

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        sessionManager = SessionManager.getInstance(this);

        names.add("Watching");
        names.add("Completed");
        names.add("Paused");
        names.add("Dropped");
        names.add("Planning");

        // Each service has its own status keys, in tab order; for example, the third tab, Paused,
        // maps to "on_hold" for MyAnimeList, "PAUSED" for AniList and "hold" for SIMKL.
        switch (libType){
            case ABConstants.Libraries.LIB_MAL:
                initActionbar("MyAnimeList");
                if (!sessionManager.isTokenAvailable("mal_session")){
                    invalid();
                }
                fragments.add(LibraryListFragment.newInstance(libType, "watching"));
                fragments.add(LibraryListFragment.newInstance(libType, "completed"));
                fragments.add(LibraryListFragment.newInstance(libType, "on_hold"));
                fragments.add(LibraryListFragment.newInstance(libType, "dropped"));
                fragments.add(LibraryListFragment.newInstance(libType, "plan_to_watch"));
                break;
            case ABConstants.Libraries.LIB_ANILIST:
                initActionbar("AniList");
                if (!sessionManager.isTokenAvailable("anilist_session")  ){
                    invalid();
                }
                fragments.add(LibraryListFragment.newInstance(libType, "CURRENT"));
                fragments.add(LibraryListFragment.newInstance(libType,"COMPLETED"));
                fragments.add(LibraryListFragment.newInstance(libType, "PAUSED"));
                fragments.add(LibraryListFragment.newInstance(libType,"DROPPED"));
                fragments.add(LibraryListFragment.newInstance(libType, "PLANNING"));
                // A stored value of 0 is treated as no id yet.
                int userId = sessionManager.getUserId("anilist_user_id");
                if (userId == 0){
                    getAniListUserId();
                    // Returns before initTabs; the request callback calls it once the id is saved.
                    return;
                }
                break;
            case ABConstants.Libraries.LIB_SIMKL:
                initActionbar("SIMKL");
                if (!sessionManager.isTokenAvailable("simkl_session")){
                    invalid();
                }

                fragments.add(LibraryListFragment.newInstance(libType, "watching"));
                fragments.add(LibraryListFragment.newInstance(libType, "completed"));
                fragments.add(LibraryListFragment.newInstance(libType, "hold"));
                fragments.add(LibraryListFragment.newInstance(libType, "notinteresting"));
                fragments.add(LibraryListFragment.newInstance(libType, "plantowatch"));
                break;
            default:
                // An unknown non-negative type gets no fragments and no tabs, which the view
                // toggle below guards against.
                return;
        }
           initTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    void onLogOutConfirmed(IonAlert ionAlert){
        // For AniList the cached user id is cleared too, so the next visit fetches it again.
        if (libType == ABConstants.Libraries.LIB_MAL){
            sessionManager.clear("mal_session");
        }else if (libType == ABConstants.Libraries.LIB_ANILIST){
            sessionManager.clear("anilist_session");
            sessionManager.clear("anilist_user_id");
        }else if (libType == ABConstants.Libraries.LIB_SIMKL){
            sessionManager.clear("simkl_session");
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.log_out:
                new IonAlert(this, IonAlert.WARNING_TYPE)
                        .setTitleText("Are you sure you want to Log Out now?")
                        .showCancelButton(true).setConfirmText("Confirm")
                        .setConfirmClickListener(this::onLogOutConfirmed)
                        .show();
                break;
            case R.id.listview_menuitem:
            case R.id.gridview_menuitem:
                // Empty when onCreate took the default branch; otherwise the fragment at
                // currentTab rebuilds its recycler.
                if (fragments.size() > 0){
                    item.setVisible(false);
                    // Hides the tapped item and shows its counterpart by position: index 2 after a
                    // list-view tap, index 1 after a grid-view tap, so this relies on the item
                    // order in library_menu.
                    menu.getItem((id == R.id.listview_menuitem) ? 2 : 1).setVisible(true);
                    ((LibraryListFragment)fragments.get(currentTab)).initRecycler();
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
