/*
 * Shows one of the user's anime lists from one of three online libraries and pages through it. The
 * library is chosen by the byte library type and the list by the list type, both passed in the
 * arguments. loadAnimeFromLibrary sends an AniList query, a MAL request or a SIMKL request. Each
 * reply is parsed into Anime items with SyncData, which are posted to the RecyclerView and added
 * to the adapter; completed() or error() then clears the loading flag and stops the refresh
 * spinner. The parsers set the paging fields and the next load reads them; pull-to-refresh resets
 * them, and reaching the list end loads another page only when one exists and no load is running.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.library.anilist.AniListApiClient;
import com.galrotia.animeboya.library.anilist.AniListQuery;
import com.galrotia.animeboya.library.mal.MalApi;
import com.galrotia.animeboya.library.mal.MalApiClient;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.library.simkl.SimklApiClient;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeClickListener;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.RecyclerViewHelper;
import com.galrotia.animeboya.utils.constants.ABConstants.Libraries;

import id.ionbit.ionalert.IonAlert;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryListFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    BaseAdapter baseAdapter;
    /**
     * Library constant from Libraries that picks the branch in loadAnimeFromLibrary; it is also
     * stored on each parsed Anime through setAnimeType.
     */
    byte libType;
    /**
     * Status sent to the library: the AniList query's status variable, MAL's getUserAnimeList
     * argument and SIMKL's getList argument.
     */
    String listType;

    /**
     * Set by the response parsers and reset to false by reloadFromStart; for MAL it also picks the
     * next-page URL request over the first-page request.
     */
    boolean haveNextPage = false;
    /**
     * Full next-page URL from the last MAL reply's paging object, used only while haveNextPage is
     * true.
     */
    private String nextPageUrl;
    /**
     * 1-based page sent in AniList and SIMKL requests; the AniList parser sets it to the reply's
     * page plus one when more pages exist.
     */
    int currentPage = 1;
    /**
     * True from the start of a request until completed() or error(); handleEndReached skips
     * loading while it is set, so the same page is not requested twice.
     */
    private boolean loading;

    /**
     * Starts at 1 so the first initRecycler call switches to the three-column grid.
     */
    private int spanCount = 1;

    public LibraryListFragment() {
        // Required empty public constructor
    }

    /**
     * Values go in the arguments Bundle so onCreate can read them back, including after the
     * fragment is recreated.
     */
    public static LibraryListFragment newInstance(byte type, String listType) {
        LibraryListFragment libraryListFragment = new LibraryListFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("lib_type", type);
        bundle.putString("list_type", listType);
        libraryListFragment.setArguments(bundle);
        return libraryListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            libType = getArguments().getByte("lib_type");
            listType = getArguments().getString("list_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_with_pull_to_refresh, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        Log.log((String) menuItem.getTitle());
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.pull_refresh);

        // Temporary linear layout; initRecycler, called below, replaces it with a
        // GridLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before initRecycler, which sets its item size and item layout.
        baseAdapter = new BaseAdapter(getActivity());
        initRecycler();
        recyclerView.setAdapter(baseAdapter);
        // Tapping an item only offers a search for its name; the confirm button closes the dialog
        // and opens search with that name.
        baseAdapter.setOnClickListener(new AnimeClickListener() {
            @Override
            public void onClick(Anime anime) {
                new IonAlert(getActivity(), IonAlert.NORMAL_TYPE)
                        .setTitleText("Search anime in Anime Boya ?")
                        .setContentText("Currently the library operations are limited to search only.")
                        .showCancelButton(true)
                        .setConfirmText("Search")
                        .setConfirmClickListener(new IonAlert.ClickListener() {
                            @Override
                            public void onClick(IonAlert sDialog) {
                                sDialog.dismissWithAnimation();
                                BaseActivity.startSearchActivity(anime.getName());
                            }
                        }).show();
            }
        });
        // A pull clears the list and paging state and loads from the first page again.
        refreshLayout.setOnRefreshListener(this::reloadFromStart);
        // The helper reports when the list end is reached; handleEndReached decides whether
        // another page is fetched.
        new RecyclerViewHelper(recyclerView, this::handleEndReached);
    }

    /**
     * Toggles the layout. From spanCount 1 it switches to a three-column grid with anime_modal_
     * and items sized to a third of the screen. From spanCount 3 it switches to one column with
     * anime_modal_ongoing.
     */
    public void initRecycler() {
        int layoutId;
        if (spanCount == 3) {
            spanCount = 1;
            baseAdapter.setNewItemAttributes(0, 0);
            layoutId = R.layout.anime_modal_ongoing;
        } else {
            layoutId = R.layout.anime_modal_;
            spanCount = 3;
            // Must run after spanCount is set to 3, because resizeItem divides the screen size by
            // spanCount.
            resizeItem();
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        baseAdapter.setViewId(layoutId);
        // The adapter is set again and notified after the layout manager and item layout change,
        // so the existing items are shown with the new layout.
        recyclerView.setAdapter(baseAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        Log.log("onResume:" + listType);
        // Loads only when the list is empty, so coming back to the fragment keeps pages already
        // loaded; the null checks cover a view that has not been built yet.
        if (baseAdapter != null && baseAdapter.getItemCount() == 0 && refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            loadAnimeFromLibrary();
        }
        super.onResume();
    }

    /**
     * Item size is the screen divided by spanCount. For example, 1080x1920 pixels with spanCount 3
     * gives items of 360x640.
     */
    private void resizeItem() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels /  spanCount;
        int height = displayMetrics.heightPixels / spanCount;
        baseAdapter.setNewItemAttributes(width, height);
    }

    /**
     * Network callbacks can run off the UI thread, so the spinner change is posted to the
     * RecyclerView instead of done here.
     */
    final void completed() {
        this.loading = false;
        recyclerView.post(this::logCompleted);
    }

    /**
     * Same handoff as completed(), but the posted step shows an error toast.
     */
    final void error() {
        this.loading = false;
        recyclerView.post(this::showErrorState);
    }

    void showErrorState() {
        refreshLayout.setRefreshing(false);
        BaseActivity.showToast("Something went wrong while fetching anime list");
    }

    void logCompleted() {
        Log.log("list.size:" + baseAdapter.getItemCount());
        refreshLayout.setRefreshing(false);
    }

    private void loadAnimeFromLibrary() {
        // Each branch sets loading before it enqueues its request; a library type matching no case
        // sends nothing.
        switch (libType) {
            case Libraries.LIB_ANILIST:
                this.loading = true;
                SessionManager sessionManager = SessionManager.getInstance(getActivity());
                // AniList user id that the session stored under the anilist_user_id key.
                int userId = sessionManager.getUserId("anilist_user_id");
                String query = getQuery(userId);
                AniListApiClient aniListApiClient = new AniListApiClient(getActivity());
                // Plain OkHttp call whose callbacks run on OkHttp's worker threads, which is why
                // parsed items are posted to the RecyclerView.
                okhttp3.Call call = aniListApiClient.getOkHttpClient().newCall(aniListApiClient.getOkHttpRequest(query));
                okhttp3.Callback httpCallback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        e.printStackTrace();
                        error();
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) {
                        processAniListResponse(response);
                    }
                };
                call.enqueue(httpCallback);
                return;
            case Libraries.LIB_MAL:
                this.loading = true;
                MalApi malApi = new MalApiClient(getActivity()).getApi();
                Call<ResponseBody> malCall;
                // A follow-up MAL page is fetched through the full next URL from the previous
                // reply; otherwise the first page for listType is requested.
                if (this.haveNextPage) {
                    malCall = malApi.nextPage(this.nextPageUrl);
                    malCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            t.printStackTrace();
                            error();
                        }

                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            processMalResults(response);
                        }
                    });
                    return;
                }
                malCall = malApi.getUserAnimeList(listType);
                malCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        error();
                    }

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        processMalResults(response);
                    }
                });
                return;
            case Libraries.LIB_SIMKL:
                this.loading = true;
                SimklApiClient simklApiClient = new SimklApiClient(getActivity());
                // Asks SIMKL for page currentPage with 10 entries; SimklListCallback parses the
                // reply.
                Call<ResponseBody> simklCall = simklApiClient.getApi().getList(listType, currentPage, 10);

                simklCall.enqueue(new SimklListCallback(this));
                return;
        }
    }

    private void processAniListResponse(okhttp3.Response response) {
        try {
            if (response.code() == 200) {
                // string() reads the whole body and closes it.
                String results = response.body().string();
                Log.log(results);
                JSONObject pageObject = new JSONObject(results).getJSONObject("data").getJSONObject("Page");
                // Example: pageInfo with currentPage 2 and hasNextPage true sets currentPage to 3
                // for the next getQuery; with hasNextPage false, currentPage keeps its value.
                haveNextPage = pageObject.getJSONObject("pageInfo").getBoolean("hasNextPage");//get next page info
                if (haveNextPage) {
                    currentPage = pageObject.getJSONObject("pageInfo").getInt("currentPage");
                    currentPage++;
                }
                JSONArray mediaArray = pageObject.getJSONArray("mediaList");
                // A missing or mistyped field throws JSONException, which the catch turns into
                // error(); items already posted for this reply stay in the list.
                for (int i = 0; i < mediaArray.length(); i++) {
                    JSONObject mainObject = mediaArray.getJSONObject(i);
                    Anime animeModel = new Anime();
                    SyncData syncData = new SyncData();
                    syncData.setMediaListId(mainObject.getInt("id"));
                    syncData.setProgress(mainObject.getInt("progress"));
                    syncData.setScore(mainObject.getInt("score"));
                    animeModel.setSyncData(syncData);
                    JSONObject media = mainObject.getJSONObject("media");

                    //get title
                    JSONObject mediaTitle = media.getJSONObject("title");
                    animeModel.setName(mediaTitle.getString("romaji"));//set name

                    animeModel.setAiringStatus(media.getString("status"));

                    animeModel.setReleased(media.getString("seasonYear"));

                    animeModel.setType(media.getString("format"));

                    animeModel.setCurrentEpisodeNum(media.getString("episodes"));

                    JSONObject coverImage = media.getJSONObject("coverImage");
                    animeModel.setArtUrl(coverImage.getString("large"));
                    animeModel.setAnimeType(libType);
                    // Posts run in order on the UI thread, so items keep the reply's order.
                    recyclerView.post(() -> addAniListItem(animeModel));
                }
                // completed() posts after every item post, so the size it logs includes this page.
                completed();
            } else {
                error();
                Log.log("AniList::ResponseCode:" + response.code());
                Log.log(response.message());
                // The body is not read on this path, so the response is closed here.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error();
        }
    }

    private void processMalResults(Response<ResponseBody> response) {
        try {
            // Only HTTP 200 is parsed; any other code reports error() and logs the code and
            // message.
            if (response.raw().code() == 200) {
                String results = response.body().string();
                System.out.println(results);
                JSONObject paging;
                JSONArray data;
                JSONObject jsonObject = new JSONObject(results);
                paging = jsonObject.getJSONObject("paging");
                // checkPaging also stores nextPageUrl for the next load.
                this.haveNextPage = checkPaging(paging);//get next page info
                data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject node = data.getJSONObject(i).getJSONObject("node");//node object
                    JSONObject listStatus = data.getJSONObject(i).getJSONObject("list_status");
                    Anime anime = new Anime();
                    SyncData syncData = new SyncData();
                    syncData.setMalId(node.getInt("id"));
                    syncData.setScore(listStatus.getInt("score"));
                    syncData.setProgress(listStatus.getInt("num_episodes_watched"));
                    anime.setSyncData(syncData);
                    anime.setName(node.getString("title"));//set name
                    anime.setArtUrl(node.getJSONObject("main_picture").getString("large"));//set art url
                    // Underscore-joined status words become upper-case words, for example
                    // finished_airing becomes FINISHED AIRING.
                    anime.setAiringStatus(node.getString("status").replaceAll("_", " ").toUpperCase());
                    // optString gives an empty string for a missing key and "null" for JSON null,
                    // and both show as NA. Otherwise only the text before the first dash is kept,
                    // and a date without a dash leaves released unset.
                    String date = node.optString("start_date");
                    if (TextUtils.isEmpty(date) || TextUtils.equals(date, "null")) {
                        date = "NA";
                        anime.setReleased(date);
                    } else {
                        if (date.contains("-")) {
                            date = date.split("-")[0];
                            anime.setReleased(date);
                        }

                    }
                    anime.setCurrentEpisodeNum(node.getString("num_episodes"));
                    anime.setType(node.getString("media_type").toUpperCase());
                    anime.setAnimeType(libType);
                    recyclerView.post(() -> addMalItem(anime));
                }
                completed();
            } else {
                error();
                Log.log("MalList::ResponseCode:" + response.raw().code());
                Log.log(response.raw().message());
            }

        } catch (Exception e) {
            error();
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when paging has a next value starting with https, which it stores in
     * nextPageUrl. A reply without next throws JSONException, which shows a "Loading completed"
     * toast and returns false.
     */
    private boolean checkPaging(JSONObject paging) {
        try {
            this.nextPageUrl = paging.getString("next");
            return this.nextPageUrl.startsWith("https");
        } catch (JSONException e) {
            BaseActivity.showToast("Loading completed");
            return false;
        }
    }

    /**
     * Run through recyclerView.post, so the adapter is only changed on the UI thread.
     */
    void addAniListItem(Anime animeModel) {
        baseAdapter.add(animeModel);
    }

    void addMalItem(Anime animeModel) {
        baseAdapter.add(animeModel);
    }

    /**
     * Builds the AniList variables (user id, ANIME, listType as status, currentPage and 20 per
     * page) and hands them to AniListQuery; returns null if the JSON cannot be built.
     */
    private String getQuery(int userId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("type", "ANIME");
            jsonObject.put("status", listType);
            jsonObject.put("page", currentPage);
            jsonObject.put("perPage", 20);
            return AniListQuery.getUserMediaListQuery(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resets paging so AniList and SIMKL ask for page 1 and MAL uses the first-page request; an
     * old nextPageUrl stays but is ignored while haveNextPage is false.
     */
    void reloadFromStart() {
        haveNextPage = false;
        currentPage = 1;
        // Empties the adapter first so the reload does not append to the old items.
        this.baseAdapter.addNewList(new ArrayList<>());
        loadAnimeFromLibrary();
    }

    /**
     * The page argument is not used; the fragment's own paging fields decide whether to load.
     */
    void handleEndReached(int page) {
        Log.log("End recycler:haveNextPage:" + haveNextPage + " loading:" + this.loading);
        if (this.haveNextPage && !this.loading) {
            refreshLayout.setRefreshing(true);
            loadAnimeFromLibrary();
        }
    }
}
