/*
 * Builds the user screen once its view exists. It first moves any cached pending backup into the
 * anime database. It then wires three tracker buttons: each opens the library list when a session
 * token for that service is stored, and otherwise starts an auth activity whose returned session
 * onActivityResult saves under the same key. The screen also shows six status sections, filled by
 * a chain of LiveData observers in loadList that ends by adding a History section and stopping the
 * refresh spinner. Pull-to-refresh restarts that chain, and the backup button writes every anime
 * as JSON to a private file on a new thread.
 */
package com.galrotia.animeboya.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.activities.AuthActivity;
import com.galrotia.animeboya.activities.BaseActivity;
import com.galrotia.animeboya.activities.LibraryListActivity;
import com.galrotia.animeboya.adapters.BaseAdapter;
import com.galrotia.animeboya.adapters.SuperRecyclerAdapter;
import com.galrotia.animeboya.adapters.SuperRecyclerItem;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.library.anilist.AniListAuthObject;
import com.galrotia.animeboya.library.mal.MalAuthObject;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.library.simkl.SimklAuthObject;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.constants.ABConstants.Bookmarks;
import com.galrotia.animeboya.utils.constants.ABConstants.Libraries;
import com.galrotia.animeboya.utils.constants.ABConstants.RequestCode;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UserFragment extends Fragment {

    /**
     * These views stay null until initialize runs from onViewCreated.
     */
    private View malLoginBtn;
    private View aniListLoginBtn;
    private View simklLoginBtn;
    private View backUpBtn;
    private RecyclerView recyclerView;
    /**
     * Rebuilt by initList on every load; updateList and loadList always write to the current
     * instance.
     */
    private SuperRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The list each step of the current load observes. A step starts once a load, and a new load
     * stops observing the lists of the one before.
     */
    private final Map<AnimeWatchStatus, LiveData<List<Anime>>> observedLists = new EnumMap<>(AnimeWatchStatus.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the returned root is handed back and wiring waits for
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    /**
     * Nothing is set up here, because setup needs the inflated layout and the view lifecycle owner
     * that loadList observes with.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initialize(@NonNull View view) {
        /* Restore a pending backup into the database */
        if(ABCache.getInstance().getBool("backup"))
        {
            // The cached JSON string is parsed into a List of Anime using the TypeToken type.
            List<Anime> list = new Gson().fromJson(ABCache.getInstance().getString("backup_json"),new TypeToken<List<Anime>>(){}.getType());
            // A null parse result saves nothing, but both cache values below are still reset.
            if(list!=null)
                for(Anime a : list) AniViewModel.getInstance(getActivity().getApplication()).saveAnime(a);
            // Clearing the JSON and the flag makes the restore run once. Without this, every view
            // creation would save the same anime again.
            ABCache.getInstance().saveString("backup_json","");
            ABCache.getInstance().saveBool("backup",false);
        }


        malLoginBtn = view.findViewById(R.id.mal);
        aniListLoginBtn = view.findViewById(R.id.anilist);
        simklLoginBtn = view.findViewById(R.id.simkl);
        backUpBtn = view.findViewById(R.id.backup);
        initButtons();
        // recyclerView and refreshLayout must be set before loadAnimeAsync, which calls
        // setRefreshing and builds the adapter into recyclerView.
        recyclerView = view.findViewById(R.id.recycler);
        refreshLayout = view.findViewById(R.id.pull_refresh);
        refreshLayout.setOnRefreshListener(this::loadAnimeAsync);
        loadAnimeAsync();

    }

    /**
     * Each call replaces the four click listeners. The token check runs at click time, so a
     * session saved after returning from auth is seen on the next tap.
     */
    private void initButtons() {
        SessionManager sm = SessionManager.getInstance(getContext());
        malLoginBtn.setOnClickListener(view -> handleMalLogin(sm, view));
        aniListLoginBtn.setOnClickListener(view -> handleAniListLogin(sm, view));
        simklLoginBtn.setOnClickListener(view -> handleSimklLogin(sm, view));
        backUpBtn.setOnClickListener(this::startBackupThread);
    }

    /**
     * The key checked here must match the one onActivityResult saves for this service. The AniList
     * and Simkl handlers follow the same pattern with their own keys.
     */
    private void handleMalLogin(SessionManager sm, View view) {
        if (sm.isTokenAvailable("mal_session")) {
            openLibraryList(Libraries.LIB_MAL);
        } else {
            BaseActivity.showToast("Log In");
            openWebAuth(Libraries.LIB_MAL);
        }
    }

    private void handleAniListLogin(SessionManager sm, View view) {
        if (sm.isTokenAvailable("anilist_session")) {
            openLibraryList(Libraries.LIB_ANILIST);
        } else {
            BaseActivity.showToast("Log In");
            openWebAuth(Libraries.LIB_ANILIST);
        }
    }

    private void handleSimklLogin(SessionManager sm, View view) {
        if (sm.isTokenAvailable("simkl_session")) {
            openLibraryList(Libraries.LIB_SIMKL);
        } else {
            BaseActivity.showToast("Log In");
            openWebAuth(Libraries.LIB_SIMKL);
        }
    }

    /**
     * Six empty sections are added in this order, which fixes their indices 0 to 5 as used by
     * updateList. A new adapter per load drops any History item from the previous load.
     */
    private void initList() {
        SuperRecyclerAdapter.Builder builder = new SuperRecyclerAdapter.Builder(getActivity());
        builder.addSection(AnimeWatchStatus.FAVOURITES.toString(), Bookmarks.TYPE_FAVOURITE, new ArrayList<>());
        builder.addSection(AnimeWatchStatus.WATCHING.toString(), Bookmarks.TYPE_WATCHING, new ArrayList<>());
        builder.addSection(AnimeWatchStatus.COMPLETED.toString(), Bookmarks.TYPE_WATCHED, new ArrayList<>());
        builder.addSection(AnimeWatchStatus.PAUSED.toString(), Bookmarks.TYPE_PAUSED, new ArrayList<>());
        builder.addSection(AnimeWatchStatus.DROPPED.toString(), Bookmarks.TYPE_DROPPED, new ArrayList<>());
        builder.addSection(AnimeWatchStatus.PLANNING.toString(), Bookmarks.TYPE_WATCH_LATER, new ArrayList<>());
        adapter = builder.build();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
    }

    private void openLibraryList(byte lib) {
        Intent intent = new Intent(getActivity(), LibraryListActivity.class);
        // The library is put as a byte extra, so the receiving side has to read it as a byte.
        intent.putExtra("lib_type", lib);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK stores the returned "session" string. Any other result, or an unmatched
        // request code, is ignored.
        if (requestCode == RequestCode.REQUEST_CODE_ANILIST_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                String res = data.getStringExtra("session");
                SessionManager.getInstance(getContext())
                        .save("anilist_session", res);
            }
        } else if (requestCode == RequestCode.REQUEST_CODE_MAL_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                String res = data.getStringExtra("session");
                SessionManager.getInstance(getContext())
                        .save("mal_session", res);
            }
        }
        else if (requestCode == RequestCode.REQUEST_CODE_SIMKL_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                String res = data.getStringExtra("session");
                SessionManager.getInstance(getContext())
                        .save("simkl_session", res);
            }
        }
    }

    public void openWebAuth(byte lib) {
        Intent intent = new Intent(getActivity(), AuthActivity.class);
        intent.putExtra("lib_type", lib);
        // lib 17: MyAnimeList, 18: AniList, 22: Simkl
        int requestCode;
        // The request code chosen here pairs with the matching branch in onActivityResult. A
        // library matching none of the three returns without starting anything.
        if (lib == Libraries.LIB_MAL) {
            intent.putExtra("url", MalAuthObject.getAuthUrl());
            requestCode = RequestCode.REQUEST_CODE_MAL_AUTH;
        } else if (lib == Libraries.LIB_ANILIST) {
            intent.putExtra("url", AniListAuthObject.getAuthUrl());
            requestCode = RequestCode.REQUEST_CODE_ANILIST_AUTH;
        }
        else if (lib == Libraries.LIB_SIMKL) {
            intent.putExtra("url", SimklAuthObject.getAuthUrl());
            requestCode = RequestCode.REQUEST_CODE_SIMKL_AUTH;
        } else {
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume() {
        // The check keeps onResume from touching the buttons before initialize has assigned them.
        if (aniListLoginBtn != null && malLoginBtn != null) {
            initButtons();
        }
        super.onResume();
    }


    /**
     * performBackup runs on a new thread, so the database read and file write happen off the
     * thread that handled the click. The view argument is not needed.
     */
    public void startBackupThread(View view) {
        new Thread(this::performBackup).start();
    }
    private void performBackup() {
        String msg;

        // Without write permission the only effect is a toast.
        if (BaseActivity.isWritePermissionGranted()) {

            // Every anime returned by _getAllAnime is serialized into one JSON array string.
            String json = new Gson().toJson(
                    AniViewModel.getInstance(getActivity().getApplication())._getAllAnime()
            );

            // On failure writeToFile has already shown its own toast, so returning here avoids a
            // second message.
            if (!writeToFile(json, getContext()))
                return;
            // Sets the status
            msg = "Backup successful";

        } else
            msg = "Write Storage permission is required";

        BaseActivity.showToast(msg);
    }

    /**
     * The spinner starts here and is turned off by the PLANNING observer.
     */
    private void loadAnimeAsync() {
        refreshLayout.setRefreshing(true);
        // Observers from the previous load are removed before the map is cleared. Otherwise old
        // LiveData would keep filling the sections of the new adapter, and clearing lets loadList
        // start every step again.
        for (LiveData<List<Anime>> list : observedLists.values())
            list.removeObservers(getViewLifecycleOwner());
        observedLists.clear();
        /*
         * Instantiating list
         */
        initList();
        loadList(AnimeWatchStatus.FAVOURITES);

    }

    /**
     * This is a chain: FAVOURITES, WATCHING, COMPLETED, PAUSED, DROPPED, PLANNING, then NONE. Each
     * observer fills its section, then starts the next step. A step already started in this load
     * is not started again, so a later emission only refills its own section.
     */
    private void loadList(final AnimeWatchStatus status) {
        // A status already in the map returns here. For example, when FAVOURITES emits again, it
        // refills section 0 and then calls loadList(WATCHING), which stops at this check.
        if (observedLists.containsKey(status))
            return;
        // NONE has no LiveData and is not put into the map. It inserts a History section backed by
        // a fresh BaseAdapter at index 0, which shifts the status sections down by one.
        if (status == AnimeWatchStatus.NONE) {
            BaseAdapter baseAdapter = new BaseAdapter(getActivity());
            adapter.addItem(new SuperRecyclerItem("History", Bookmarks.TYPE_HISTORY, baseAdapter), 0);

        } else if (status == AnimeWatchStatus.FAVOURITES) {
            // Favourites come from their own query, getAllFavAnime, capped at MAX_LOCAL entries.
            observedLists.put(status, AniViewModel.getInstance(getActivity().getApplication())
                    .getAllFavAnime(ABConstants.MAX_LOCAL));
            observedLists.get(status)
                    .observe(getViewLifecycleOwner(), new Observer<List<Anime>>() {
                        @Override
                        public void onChanged(List<Anime> list) {
                            // Each emission is copied into a new ArrayList before it reaches the
                            // nested adapter.
                            updateList(new ArrayList<>(list), 0);
                            loadList(AnimeWatchStatus.WATCHING);
                        }
                    });
            return;
        } else {
            // Every other status is queried through getAllAnime with the same MAX_LOCAL cap.
            observedLists.put(status, AniViewModel.getInstance(getActivity().getApplication())
                    .getAllAnime(status, ABConstants.MAX_LOCAL));
            observedLists.get(status)
                    .observe(getViewLifecycleOwner(), new Observer<List<Anime>>() {
                        @Override
                        public void onChanged(List<Anime> list) {

                            // This maps WATCHING through PLANNING to sections 1 to 5 and to the
                            // next step. The first four return early, so only PLANNING goes on to
                            // clear the spinner.
                            switch (status) {
                                case WATCHING:
                                    updateList(new ArrayList<>(list), 1);
                                    loadList(AnimeWatchStatus.COMPLETED);
                                    return;

                                case COMPLETED:
                                    updateList(new ArrayList<>(list), 2);
                                    loadList(AnimeWatchStatus.PAUSED);
                                    return;

                                case PAUSED:
                                    updateList(new ArrayList<>(list), 3);
                                    loadList(AnimeWatchStatus.DROPPED);
                                    return;

                                case DROPPED:
                                    updateList(new ArrayList<>(list), 4);
                                    loadList(AnimeWatchStatus.PLANNING);
                                    return;

                                case PLANNING:
                                    updateList(new ArrayList<>(list), 5);
                                    loadList(AnimeWatchStatus.NONE);
                                    // break rather than return, so control reaches
                                    // setRefreshing(false) below.
                                    break;
                            }

                            // The spinner turns off only after PLANNING's first emission, which
                            // can happen only after every earlier step has emitted at least once.
                            refreshLayout.setRefreshing(false);
                        }
                    });
        }


    }
    /**
     * Reads the private backup.json line by line. A file holding "a" and "b" on two lines yields
     * "\na\nb". A missing file or a read error is logged, and the initial empty value is returned.
     */
    private String readFromFile(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("backup.json");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Each line gets a leading newline, so the result starts with a line break and
                    // keeps the original line breaks.
                    stringBuilder.append("\n").append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.log("File not found: " + e.toString());
        } catch (IOException e) {
            Log.log("Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * position is among the six status sections; once History is inserted at 0 they move down by
     * one. When the item has no nested adapter, the data is dropped and only logged.
     */
    private void updateList(ArrayList<Anime> list, int position) {
        // With History at index 0, COMPLETED (position 2) is read from index 3; before History is
        // added, it is read from index 2.
        SuperRecyclerItem item = adapter.getItem("History".equals(adapter.getItem(0).getName()) ? position + 1 : position);
        if (item.getNestedAdapter() != null)
            item.getNestedAdapter().addNewList(list);
        else Log.log("nested adapter: null");
    }

    /**
     * MODE_PRIVATE overwrites the file. On IOException the user sees a toast, nothing is thrown
     * and false is returned.
     */
    private boolean writeToFile(String data, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("backup.json", Context.MODE_PRIVATE));
            // This writes the same file name that readFromFile opens. Closing the writer flushes
            // the data before success is reported.
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            return true;
        }
        catch (IOException e) {
            BaseActivity.showToast("Something went wrong while saving back file");
            return false;
        }
    }
}
