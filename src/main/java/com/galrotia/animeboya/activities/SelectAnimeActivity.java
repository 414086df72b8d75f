/*
 * Searches one linked anime tracker for the active anime's name and shows the matches, then
 * returns the chosen entry's tracker ids as the activity result. getAnimeList picks AniList,
 * MyAnimeList or Simkl by which session token exists and enqueues an asynchronous request. The
 * response handlers parse the JSON into Anime items, append them on the UI thread and update the
 * shared paging fields haveNextPage, currentPage and nextPageUrl. Scrolling calls tryLoadMore,
 * which fetches further pages, while pull-to-refresh resets paging and clears the list first.
 * Tapping an item opens a confirmation dialog whose confirm button sets the result and finishes.
 */
package com.galrotia.animeboya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.library.anilist.AniListApiClient;
import com.galrotia.animeboya.library.anilist.AniListQuery;
import com.galrotia.animeboya.library.mal.MalApi;
import com.galrotia.animeboya.library.mal.MalApiClient;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.library.simkl.SimklApiClient;
import com.galrotia.animeboya.library.simkl.SimklAuthObject;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.models.anime.base.AnimeBase;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.RecyclerViewHelper;
import com.galrotia.animeboya.utils.ads.Ads;

import id.ionbit.ionalert.IonAlert;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SelectAnimeActivity extends BaseActivity  {

    RecyclerView recyclerView;
    BaseAdapter baseAdapter;
    /**
     * Set by each response handler, including SimklSearchCallback. It gates tryLoadMore and makes
     * the MyAnimeList branch fetch nextPageUrl instead of repeating the search.
     */
    boolean haveNextPage = false;
    /**
     * A 1-based page number sent to AniList and Simkl. The handlers advance it to the page after
     * the one just received.
     */
    int currentPage = 1;
    /**
     * The full URL of the next MyAnimeList page, taken from the response's paging object.
     */
    private String nextPageUrl = null;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can switch between the grid and list
     * menu items.
     */
    private Menu menu;
    /**
     * The column count. It starts at 1 so that the first initRecycler call switches to the
     * 3-column grid.
     */
    private int span = 1;
    /**
     * True while a request is in flight. It is cleared by completed and error, so tryLoadMore
     * cannot start a second request at the same time.
     */
    private boolean loading;
    private SwipeRefreshLayout refreshLayout;

    /**
     * A missing "next" key throws JSONException, which is treated as the last page: a toast is
     * shown and false is returned. A value that does not start with "https" also counts as no next
     * page.
     */
    private boolean checkPaging(JSONObject jsonObject) {
        try {
            nextPageUrl = jsonObject.getString("next");
            return nextPageUrl.startsWith("https");
        } catch (JSONException e) {
            showToast("Loading completed");
        }
        return false;
    }

    // runOnUiThread callbacks
    final void completed() {
        // Called from network callback threads. The flag is cleared on that thread, and only the
        // view change is posted to the UI thread.
        loading = false;
        runOnUiThread(this::hideRefreshIndicator);
    }
    final void error() {
        loading = false;
        runOnUiThread(this::showFetchErrorMessage);
    }

    /**
     * Only the first linked tracker is queried, in the order AniList, then MyAnimeList, then
     * Simkl. If none of the three tokens is present, no request is made and the indicator is
     * turned off again.
     */
    private void getAnimeList() {
        // The indicator is turned on before any branch is taken. Each request path turns it off
        // through completed or error.
        refreshLayout.setRefreshing(true);
        // The active anime's name is the search text for all three trackers.
        AnimeBase ongoing = getActiveAnime();
        SessionManager manager = SessionManager.getInstance(this);

        if (manager.isTokenAvailable("anilist_session")) {
            // Set before the request is enqueued, so scroll events arriving meanwhile are ignored
            // by tryLoadMore.
            loading = true;
            AniListApiClient aniListApiClient = new AniListApiClient(getActivity());
            okhttp3.Call call = aniListApiClient.getOkHttpClient().newCall(aniListApiClient.getOkHttpRequest(getQuery(ongoing.getName())));
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    e.printStackTrace();
                    error();
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    // This runs on OkHttp's background thread, which is why processAniListResponse
                    // posts its adapter updates with runOnUiThread.
                    processAniListResponse(response);
                }
            });

            return;
        }
        // get MyAnimeList.net
        if (manager.isTokenAvailable("mal_session")) {
            loading = true;
            MalApiClient malApiClient = new MalApiClient(this);
            MalApi malApi = malApiClient.getApi();
            retrofit2.Call<ResponseBody> call;
            // A true value means a previous response reported a further page, so the stored URL is
            // fetched as-is rather than issuing a fresh search by name.
            if (haveNextPage) {
                call = malApi.nextPage(nextPageUrl);
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        error();
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        processMalResults(response);
                    }
                });
            }
            else {
                call = malApi.search(ongoing.getName());
                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        error();
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        processMalResults(response);
                    }
                });
            }
            return;
        }
        // get Simkl result
        if (manager.isTokenAvailable("simkl_session")) {
            loading = true;
            SimklApiClient simklApiClient = new SimklApiClient(getActivity());
            // Requests page currentPage with 10 results per page, authenticated by the Simkl
            // client id.
            retrofit2.Call<ResponseBody> call = simklApiClient.getApi().searchByText(ongoing.getName(), SimklAuthObject.getClientId(), currentPage, 10);
            // The callback writes its paging state and items straight back into this activity.
            call.enqueue(new SimklSearchCallback(this));
            return;
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the variables JSON, for example
     * {"search":"Title","type":"ANIME","page":1,"perPage":10}. Returns null if building it
     * throws.
     */
    private String getQuery(String title) {
        try {
            JSONObject json = new JSONObject();
            json.put("search", title);
            json.put("type", "ANIME");
            json.put("page", currentPage);
            json.put("perPage", 10);
            // The JSON built above is passed as the variables string into
            // AniListQuery.getAnimeIdQuery, whose result becomes the request built in
            // getAnimeList.
            return AniListQuery.getAnimeIdQuery(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Toggles the layout. With span 3 it switches to a single-column list using
     * anime_modal_ongoing and resets item sizes to 0,0. Otherwise it switches to a 3-column grid
     * using anime_modal_ with items sized from the screen.
     */
    private void initRecycler() {
        int id = 0;
        if (span == 3) {
            span = 1;
            id = R.layout.anime_modal_ongoing;
            baseAdapter.setNewItemAttributes(0, 0);
        }
        else {
            span = 3;
            // Runs after span becomes 3, because resizeItem divides the screen size by span.
            resizeItem();
            id = R.layout.anime_modal_;
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, span);
        recyclerView.setLayoutManager(gridLayoutManager);
        baseAdapter.setViewId(id);
        // The adapter is set again so that the new view id and layout manager apply to every
        // visible item.
        recyclerView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();

    }

    void hideRefreshIndicator() {
        Log.log("list.size:" + baseAdapter.getItemCount());
        refreshLayout.setRefreshing(false);
    }

    void showFetchErrorMessage() {
        refreshLayout.setRefreshing(false);
        showToast("Something went wrong while fetching anime list");
    }

    /**
     * Only ids from the entry's SyncData are returned. AniList results fill media_id and mal_id,
     * MyAnimeList results fill mal_id, and Simkl results fill simkl_id.
     */
    private void confirmAnimeSelection(Anime anime, IonAlert ionAlert) {
        showToast(anime.getName() + " selected");
        ionAlert.dismissWithAnimation();
        Intent intent = new Intent();
        SyncData syncData = anime.getSyncData();
        // Without sync data the intent carries no extras, but the result is still RESULT_OK.
        if (syncData != null) {
            intent.putExtra("media_id", syncData.getMediaId());
            intent.putExtra("mal_id", syncData.getMalId());
            intent.putExtra("simkl_id", syncData.getSimklId());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The confirm listener receives the dialog itself, so confirmAnimeSelection can dismiss it
     * before finishing.
     */
    void showConfirmDialog(final Anime activeAnime) {
        IonAlert confirmDialog = new IonAlert(getContext(), IonAlert.WARNING_TYPE)
                .setTitleText("Select \"" + activeAnime.getName() + "\" ?");
        confirmDialog.
                showCancelButton(true)
                .setConfirmClickListener(alert -> confirmAnimeSelection(activeAnime, alert)).
                show();
    }

    /**
     * Resets paging so that getAnimeList fetches the first page again; for MyAnimeList this means
     * a search rather than nextPage. The adapter gets an empty list so new results are not
     * appended to the old ones.
     */
    void resetPagingAndReload() {
        currentPage = 1;
        haveNextPage = false;
        baseAdapter.addNewList(new ArrayList<>());
        getAnimeList();
    }

    /**
     * Loads only when the last response reported another page and no request is running. This
     * keeps repeated scroll events from queuing duplicate requests.
     */
    void tryLoadMore(int page) {
        if (haveNextPage && !loading)
            getAnimeList();
    }

    void appendAniListItem(Anime anime) {
        baseAdapter.add(anime);
    }

    void appendMalItem(Anime mal) {
        baseAdapter.add(mal);
    }

    /**
     * Expects data.Page to hold a pageInfo object and a media array. Any missing key throws and
     * ends in the error path.
     */
    private void processAniListResponse(Response response) {
        try {
            if (response.code() == 200) {
                String result = response.body().string();
                Log.log(result);
                JSONObject resultJson = new JSONObject(result);
                resultJson = resultJson.getJSONObject("data").getJSONObject("Page");
                haveNextPage = resultJson.getJSONObject("pageInfo").getBoolean("hasNextPage");
                // For example, a response for page 2 with hasNextPage true sets currentPage to 3
                // for the next call. With false, currentPage is left alone and tryLoadMore stops
                // loading.
                if (haveNextPage) {
                    currentPage = resultJson.getJSONObject("pageInfo").getInt("currentPage");
                    currentPage++;
                }
                JSONArray jsonArray = resultJson.getJSONArray("media");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Anime anime = new Anime();
                    SyncData syncData = new SyncData();
                    syncData.setMediaId(jsonObject.getInt("id"));
                    // A null or missing idMal gives 0, so the entry is not linked to MAL.
                    syncData.setMalId(jsonObject.optInt("idMal"));
                    anime.setSyncData(syncData);
                    // The romaji title is shown as the name, seasonYear is kept as a string, and
                    // the format value is stored as the genres text.
                    anime.setName(jsonObject.getJSONObject("title").getString("romaji"));
                    anime.setAiringStatus(jsonObject.getString("status"));
                    anime.setReleased(jsonObject.getString("seasonYear"));
                    anime.setGenres(jsonObject.getString("format"));
                    anime.setArtUrl(jsonObject.getJSONObject("coverImage").getString("large"));

                    // Each item is posted separately because this method runs on the network
                    // thread. Items posted before a later parse failure stay in the list.
                    runOnUiThread(() -> appendAniListItem(anime));

                }

                // Reached only when every entry parsed; otherwise the catch reports an error
                // instead.
                completed();
            } else {
                error();
                Log.log(response.message());
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error();
        }
    }

    /**
     * Expects a paging object and a data array whose elements wrap each anime in a "node" object.
     */
    private void processMalResults(retrofit2.Response<ResponseBody> response) {
        try {
            if (response.raw().code() == 200) {
                String result = response.body().string();
                Log.log(result);
                JSONObject resultJson = new JSONObject(result);
                // The paging object must be present, or getJSONObject throws and the whole page is
                // reported as an error.
                haveNextPage = checkPaging(resultJson.getJSONObject("paging"));
                JSONArray jsonArray = resultJson.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("node");
                    Anime malAnime = new Anime();
                    SyncData syncData = new SyncData();
                    syncData.setMalId(jsonObject.getInt("id"));
                    malAnime.setSyncData(syncData);
                    malAnime.setName(jsonObject.getString("title"));
                    malAnime.setArtUrl(jsonObject.getJSONObject("main_picture").getString("large"));
                    // Status and media_type are uppercased. No release year is parsed here, so
                    // "NA" is stored.
                    malAnime.setAiringStatus(jsonObject.getString("status").toUpperCase());
                    malAnime.setReleased("NA");
                    malAnime.setGenres(jsonObject.getString("media_type").toUpperCase());
                    runOnUiThread(() -> appendMalItem(malAnime));

                }
                completed();
            } else {
                error();
                Log.log(response.raw().message());
            }
        } catch (Exception e ) {
            error();
            e.printStackTrace();
        }
    }

    /**
     * Example: a 1080x2340 pixel screen with span 3 gives items 360 pixels wide and 780 pixels
     * high.
     */
    private void resizeItem() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int currentWidth = displayMetrics.widthPixels / span;
        int newHeight = displayMetrics.heightPixels / span;
        baseAdapter.setNewItemAttributes(currentWidth, newHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_anime);
        initActionbar("Select Anime");
        showToast("Select the correct anime from the list");
        Ads ads = new Ads(this, findViewById(R.id.ad_container));
        ads.initBanner();
        recyclerView = findViewById(R.id.recycler);
        baseAdapter = new BaseAdapter(this);
        // Must follow the adapter's creation, because initRecycler configures and attaches
        // baseAdapter.
        initRecycler();
        baseAdapter.setOnClickListener(this::showConfirmDialog);
        //a swipe to refresh
        refreshLayout = findViewById(R.id.pull_refresh);
        refreshLayout.setOnRefreshListener(this::resetPagingAndReload);
        // The helper is given tryLoadMore as its scroll callback; that is what drives loading of
        // further pages.
        new RecyclerViewHelper(recyclerView, this::tryLoadMore);
        // Runs after refreshLayout is assigned, since getAnimeList turns the refresh indicator on
        // as its first step.
        getAnimeList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_anime_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.gridview_menuitem || id == R.id.listview_menuitem) {
            item.setVisible(false);
            menu.getItem(id == R.id.listview_menuitem ? 1 : 0).setVisible(true);
            initRecycler();
        }
        return super.onOptionsItemSelected(item);
    }


}
