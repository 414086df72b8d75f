/*
 * Lets the user link the active anime to MyAnimeList, AniList and SIMKL accounts, edit its watch
 * status, score and episode progress, and push or remove that entry on each checked service.
 * onCreate takes the anime's stored SyncData if it is synced, or starts a new one, and the
 * pickers, the progress field and the select-anime result all write into that one shared syncData.
 * The sync button runs prepareSync and then submits an add to a background executor for each
 * checked service; the delete button submits the matching removals after a confirm dialog. Each
 * remote call sets a loading flag, and its callback clears it and calls success or error, which
 * hide the progress overlay only when all three flags are false. onDestroy saves the anime and its
 * SyncData on a background thread.
 */
package com.galrotia.animeboya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.database.room.anime.AniViewModel;
import com.galrotia.animeboya.fragments.BottomSheet;
import com.galrotia.animeboya.library.SyncCallback;
import com.galrotia.animeboya.library.anilist.AniListSync_;
import com.galrotia.animeboya.library.mal.MalSync;
import com.galrotia.animeboya.library.session.SessionManager;
import com.galrotia.animeboya.library.simkl.SimklSync;
import com.galrotia.animeboya.library.simkl.SimklUpdateModel;
import com.galrotia.animeboya.models.anime.Anime;
import com.galrotia.animeboya.models.anime.AnimeWatchStatus;
import com.galrotia.animeboya.models.anime.SyncData;
import com.galrotia.animeboya.models.bottomsheet.BottomSheetItem;
import com.galrotia.animeboya.models.bottomsheet.OnItemClickListener;
import com.galrotia.animeboya.utils.Log;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;

import id.ionbit.ionalert.IonAlert;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimeSyncActivity extends BaseActivity {

    /**
     * Shared by the watch-status and score pickers; onPause and onStop dismiss whichever sheet was
     * built last.
     */
    private BottomSheet bottomSheet;
    /**
     * Row highlighted in the watch-status sheet. It holds the status code with the favourites
     * offset removed, as computed in initWatchStatus.
     */
    private int selectedIndex;
    private Button watchStatusButton;
    private Button scoreButton;
    private Anime anime;
    /**
     * Written by every picker, by prepareSync and by onActivityResult, and read by every add and
     * remove call; the remove callbacks set its ids to -1.
     */
    private SyncData syncData;
    private CheckBox simklCheckBox;
    private CheckBox aniListCheckBox;
    private CheckBox malCheckBox;
    private Ads ads;
    private Button selectAnime;
    private Button deleteButton;
    /**
     * True once a remote id is known, either because the anime was already synced or because
     * SelectAnimeActivity returned a positive id; onSyncClick refuses to run without it.
     */
    private boolean selected;
    /**
     * The first three are a snapshot of the checkboxes taken by getSelectedLibs; save holds
     * prepareSync's result on sync and is set true on delete.
     */
    private boolean anilist, mal, simkl, save;
    private EditText watchProgressEt;
    private View progressLayout;
    private TextView progressText;
    /**
     * Each loading flag is set inside the background task just before its request and cleared
     * first thing in its callback; hideProgressLayout keeps the overlay up while any flag is true.
     */
    private boolean malLoading;
    private boolean anilistLoading;
    /**
     * Package-visible so SimklUpdateCallback can clear it from its own callbacks.
     */
    boolean simklLoading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anime_sync);

        progressLayout = findViewById(R.id.progress_layout);
        progressText = findViewById(R.id.progress_text);
        setProgressText("Please wait");

        ads = new Ads(this, findViewById(R.id.ad_container));
        ads.initBanner();
        ads.initInterstitialAd(false);

        initActionbar("Sync Anime");

        // A synced anime reuses its stored SyncData, so ids from earlier links are kept; otherwise
        // a fresh SyncData starts from the local status.
        anime = getActiveAnime();
        selected = anime.isSynced();
        if (selected) {
            syncData = anime.getSyncData();
            Log.log(SyncData.toJson(syncData));
        } else {
            syncData = new SyncData();
            syncData.setStatus(anime.getLocalStatus());
        }


        fillAnimeInfo();

        initCheckBoxes();

        // The button field must be assigned before initWatchStatus, which sets its text and click
        // listener.
        watchStatusButton = findViewById(R.id.watch_status_button);
        initWatchStatus();

        // Same ordering: initAnimeScore writes to scoreButton.
        scoreButton = findViewById(R.id.anime_score_button);
        initAnimeScore();

        deleteButton = findViewById(R.id.delete_anime_button);
        // Removal needs existing remote ids, so delete starts enabled only for an anime that is
        // already synced.
        deleteButton.setEnabled(selected);
        deleteButton.setOnClickListener(this::onDeleteClick);

        selectAnime = findViewById(R.id.select_anime_button);
        // Once any one service is linked the button shows the anime name instead of its default
        // label.
        if (anime.isMALSynced() || anime.isAniListSynced() || anime.isSimklSynced()) {
            selectAnime.setText(anime.getName());
        }
        // The picker stays enabled until all three services are linked; an anime linked to MAL and
        // AniList only can still be picked for SIMKL.
        selectAnime.setEnabled(!(anime.isMALSynced() && anime.isAniListSynced() && anime.isSimklSynced()));
        selectAnime.setOnClickListener(this::onSelectAnimeClick);

        watchProgressEt = findViewById(R.id.watch_progress);
        // Pre-filled with the stored progress; prepareSync reads the text back when syncing.
        watchProgressEt.setText(String.valueOf(syncData.getProgress()));
        Button sync = findViewById(R.id.sync);

        sync.setOnClickListener(this::onSyncClick);


    }

    /**
     * onSyncClick and onDeleteClick call this first, so later steps use the checkbox states from
     * that moment. onDeleteConfirmed relies on the values captured by onDeleteClick.
     */
    private void getSelectedLibs() {
        anilist = aniListCheckBox.isChecked();
        mal = malCheckBox.isChecked();
        simkl = simklCheckBox.isChecked();
    }

    void setProgressText(String text) {
        // Posted to the view's queue so callers on background threads can use it.
        progressText.post(() -> progressText.setText(text));
    }

    private void saveData() {
        // SyncData is kept on the anime only while it still reports synced; otherwise it is
        // cleared before the view model saves the anime.
        anime.setSyncData(anime.isSynced() ? syncData : null);
        AniViewModel.getInstance(getApplication()).saveAnime(anime);
        Log.log("SyncData::" + SyncData.toJson(syncData));
    }


    private void fillAnimeInfo() {
        ImageView art = findViewById(R.id.art);
        TextView name = findViewById(R.id.name);
        name.setVisibility(View.VISIBLE);
        TextView subtitle = findViewById(R.id.subtitle);
        subtitle.setVisibility(View.VISIBLE);
        TextView subtitle_1 = findViewById(R.id.subtitle_1);
        subtitle_1.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load(anime.getArtUrl())
                .placeholder(R.drawable.place_holder)
                .into(art);
        name.setText(anime.getName());
        // Strips the label prefixes: "Released: 2019" and "Status: Ongoing" become " 2019" and "
        // Ongoing", giving " 2019 |  Ongoing".
        subtitle.setText(String.format("%s |%s", anime.getReleased().replace("Released:", ""), anime.getAiringStatus().replace("Status:", " ")));
        subtitle_1.setText(anime.getGenres());
    }

    private void initCheckBoxes() {
        // Each checkbox is enabled only when a session token exists for that service. It starts
        // checked only when the anime is also already linked there.
        SessionManager manager=SessionManager.getInstance(this);
        aniListCheckBox = findViewById(R.id.anilist_checkbox);
        malCheckBox = findViewById(R.id.mal_checkbox);
        simklCheckBox = findViewById(R.id.simkl_checkbox);
        boolean isMal=manager.isTokenAvailable("mal_session");
        malCheckBox.setChecked(isMal && anime.isMALSynced());
        malCheckBox.setEnabled(isMal);
        boolean isAniList=manager.isTokenAvailable("anilist_session");
        aniListCheckBox.setChecked(isAniList && anime.isAniListSynced());
        aniListCheckBox.setEnabled(isAniList);
        boolean isSimkl=manager.isTokenAvailable("simkl_session");
        simklCheckBox.setChecked(isSimkl && anime.isSimklSynced());
        simklCheckBox.setEnabled(isSimkl);
    }

    private void initWatchStatus() {
        // Folds favourites statuses back to their base code: any code at or above FAVOURITES's
        // code has that code subtracted, so FAVOURITES plus 2 becomes 2. A null status counts as
        // code 0.
        AnimeWatchStatus status = anime.getLocalStatus();
        int code = selectedIndex = status != null ? status.getCode() : 0;
        int favouritesCode = AnimeWatchStatus.FAVOURITES.getCode();
        if (code >= favouritesCode)
            code = selectedIndex - favouritesCode;

        selectedIndex = code;
        // This replaces syncData's status with the folded one, dropping the favourites offset. It
        // runs again after each pick in the sheet.
        syncData.setStatus(AnimeWatchStatus.getByCode(selectedIndex));
        watchStatusButton.setText(syncData.getStatus().toString());
        watchStatusButton.setOnClickListener(this::onWatchStatusClick);
    }

    private void initWatchList() {
        // A new sheet is built on each click, with the current folded status highlighted.
        bottomSheet = new BottomSheet.Builder(R.menu.watching_status_menu,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        // The menu item id is taken directly as a status code and stored on the
                        // anime; initWatchStatus then folds it and refreshes syncData and the
                        // button.
                        AnimeWatchStatus status = AnimeWatchStatus.getByCode(itemId);
                        anime.setLocalStatus(status);
                        initWatchStatus();
                    }

                    @Override
                    public void onDismiss() {

                    }
                })
                .setAutoClose(true)
                .setHeader(new BottomSheetItem("Watch Status"))
                .setSelectedIndex(selectedIndex)
                .build();
        bottomSheet.show(getSupportFragmentManager(), "WatchStatus");

    }

    private void initAnimeScore() {
        scoreButton.setText("Score " + syncData.getScore());
        scoreButton.setOnClickListener(this::onScoreClick);
    }

    private void initAnimeScoreList() {
        // The chosen menu item id becomes the score as is, and the current score is the
        // highlighted row.
        bottomSheet = new BottomSheet.Builder(R.menu.anime_score_menu, new OnItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                syncData.setScore(itemId);
                initAnimeScore();

            }

            @Override
            public void onDismiss() {

            }
        }).setAutoClose(true)
                .setHeader(new BottomSheetItem("Anime Score"))
                .setSelectedIndex(syncData.getScore())
                .build();

        bottomSheet.show(getSupportFragmentManager(), "AnimeScore");
    }

    void onScoreClick(View v) {
        initAnimeScoreList();

    }

    void onWatchStatusClick(View v) {
        initWatchList();
    }

    void onDeleteClick(View v) {
        // Checkbox states are captured here, before the dialog, and the confirm handler uses these
        // values.
        getSelectedLibs();
        if (mal || anilist || simkl) {
            new IonAlert(this, IonAlert.WARNING_TYPE)
                    .setTitleText("Delete \"" + anime.getName() + "\" from your all the selected libraries account ?")
                    .showCancelButton(true)
                    .setConfirmClickListener(this::onDeleteConfirmed).show();
        } else {
            // With nothing checked there is no service to delete from, so only a toast is shown.
            showToast("Invalid selection!! please select a library to sync");
        }

    }

    void initAfterDelete() {
        // Called after every sync or removal result, not only after deletes. It is posted because
        // those callbacks may arrive off the UI thread, and it recomputes selected and both
        // buttons from the anime's current link state.
        deleteButton.post(() -> {
            selected = anime.isSynced();
            deleteButton.setEnabled(selected);

            selectAnime.setEnabled(!anime.isMALSynced() || !anime.isAniListSynced() || !anime.isSimklSynced());
            selectAnime.setText(selected ? anime.getName() : "Select Anime");
        });
    }

    void onDeleteConfirmed(IonAlert ionAlert) {
        // Each checked service gets its own removal task on the background executor. Each result
        // calls success or error on its own, so one toast appears per service.
        save = true;
        if (mal) {
            removeFromMal();
        }
        if (anilist) {
            removeFromAniList();
        }
        if (simkl) {
            removeFromSimkl();
        }


        ionAlert.dismissWithAnimation();
    }

    void onSelectAnimeClick(View v) {
        // This request code is what onActivityResult matches.
        startActivityForResult(new Intent(getActivity(), SelectAnimeActivity.class), ABConstants.RequestCode.REQUEST_CODE_SELECT_ANIME);
    }

    void onSyncClick(View v) {
        // Syncing needs a remote id from a stored link or from the picker.
        if (!selected) {
            showToast("Select anime");
        } else {
            // prepareSync also attaches syncData to the anime, so it runs before the per-service
            // id checks below.
            save = prepareSync();
            if (save) {
                getSelectedLibs();

                // Services are checked in MAL, AniList, SIMKL order. A missing id returns early
                // and skips the later services, but requests already submitted for earlier ones
                // keep running.
                if (mal) {
                    if (!anime.isMALSynced()) {
                        showSelectAgainNotice("MAL");
                        return;
                    } else {
                        syncMal();
                    }
                }

                if (anilist) {
                    if (!anime.isAniListSynced()) {
                        showSelectAgainNotice("AniList");
                        return;
                    } else {
                        syncAniList();
                    }
                }

                if (simkl) {
                    // SIMKL also accepts a MAL id, which syncSimkl puts into the same request id
                    // entry.
                    if (!anime.isSimklSynced() && !anime.isMALSynced()) {
                        showSelectAgainNotice("SIMKL");
                        return;
                    } else {
                        syncSimkl();
                    }
                }

            }

        }
    }

    private void showSelectAgainNotice(String msg) {
        // Confirming reopens the anime picker with the same request code as onSelectAnimeClick, so
        // onActivityResult handles both.
        new IonAlert(this, IonAlert.WARNING_TYPE)
                .setTitleText(msg + " id is empty")
                .setContentText("Please select an Anime to obtain the " + msg)
                .showCancelButton(true)
                .setConfirmClickListener(this::onSelectAgainConfirmed).show();
    }

    void onSelectAgainConfirmed(IonAlert ionAlert) {
        ionAlert.dismissWithAnimation();
        startActivityForResult(new Intent(getActivity(), SelectAnimeActivity.class), ABConstants.RequestCode.REQUEST_CODE_SELECT_ANIME);
    }

    /**
     * Empty text, non-numeric text and values outside int range all give 0 instead of throwing.
     */
    private int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private boolean prepareSync() {
        // A missing status counts as NONE, as in initWatchStatus.
        if (anime.getLocalStatus() == null || anime.getLocalStatus() == AnimeWatchStatus.NONE) {
            showToast("Watching status must not be NONE");
            return false;
        }

        int code = anime.getLocalStatus().getCode();
        int favouritesCode = AnimeWatchStatus.FAVOURITES.getCode();
        if (code >= favouritesCode) {
            code = code - favouritesCode;
        }
        AnimeWatchStatus status;
        // Codes 0 and 1 are both sent as CURRENT; any other code maps back through getByCode.
        if (code == 0 || code == 1) {
            status = AnimeWatchStatus.CURRENT;
        } else {
            status = AnimeWatchStatus.getByCode(code);
        }

        syncData.setStatus(status);

        // Unparsable progress text is stored as 0.
        int progress = parseInt(watchProgressEt.getText().toString());
        syncData.setProgress(progress);
        anime.setSyncData(syncData);
        return (anime.isSynced() ? syncData.getAniListUpdateVariable()
                : syncData.getAniListAddVariable())!=null;
    }


    private void syncMal() {
        // The whole syncData goes to MAL's add. The callback only logs the result and reports it;
        // it does not change syncData.
        MalSync malSync = new MalSync(new SyncCallback() {
            @Override
            public void onSuccess(String result) {
                malLoading = false;
                Log.log("MAL:" + result);
                success("MyAnimeList");
            }

            @Override
            public void onError(Exception error, String toast) {
                malLoading = false;
                error();
            }
        });
        // The flag is set and the overlay shown inside the task, so they take effect only once the
        // executor runs it.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                malLoading = true;
                showProgressLayout();
                malSync.add(syncData, AnimeSyncActivity.this);
            }
        });
    }

    final void success(String libraryName) {
        // hideProgressLayout leaves the overlay visible while another service's flag is still
        // true. The buttons are refreshed either way.
        showToast(libraryName + " Sync Successful");
        hideProgressLayout();
        initAfterDelete();
    }

    final void error() {
        // Shared by every callback's failure path and by unparsable AniList and SIMKL replies.
        showToast("Something went wrong while syncing");
        hideProgressLayout();
        initAfterDelete();
    }

    private void removeFromMal() {
        // On success the MAL id becomes -1 to mark the link as gone, and the anime gets the
        // updated SyncData so initAfterDelete sees the new state.
        MalSync malSync = new MalSync(new SyncCallback() {
            @Override
            public void onSuccess(String result) {
                malLoading = false;
                initSyncData();
                if (syncData != null)
                    syncData.setMalId(-1);

                anime.setSyncData(syncData);
                success("MyAnimeList");
            }

            @Override
            public void onError(Exception error, String toast) {
                malLoading = false;
                error();
            }
        });
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                malLoading = true;
                showProgressLayout();
                malSync.delete(syncData, AnimeSyncActivity.this);
            }
        });

    }

    private void initSyncData() {
        // Only replaces a null syncData, taking the anime's stored one if present and a new
        // SyncData otherwise; a non-null syncData is left as is.
        if (syncData == null) {
            syncData = anime.getSyncData() != null ? anime.getSyncData() : new SyncData();
        }

    }

    private void removeFromAniList() {
        // The delete variable is built from syncData when the task runs. On success the media id
        // and the list entry id both become -1.
        AniListSync_ aniListSync = new AniListSync_(new SyncCallback() {
            @Override
            public void onSuccess(String result) {
                anilistLoading = false;
                initSyncData();
                if (syncData != null) {
                    syncData.setMediaId(-1);
                    syncData.setMediaListId(-1);
                }
                anime.setSyncData(syncData);
                success("AniList");
            }

            @Override
            public void onError(Exception error, String toast) {
                anilistLoading = false;
                error();
            }
        });

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                anilistLoading = true;
                showProgressLayout();
                aniListSync.delete(syncData.getAniListDeleteVariable(), AnimeSyncActivity.this);
            }
        });


    }

    private void syncAniList() {
        // On success it reads data.SaveMediaListEntry.id from the reply and stores it as the list
        // entry id. A reply without that path goes to error instead of success.
        AniListSync_ aniListSync = new AniListSync_(new SyncCallback() {
            @Override
            public void onSuccess(String result) {
                anilistLoading = false;
                try {
                    Log.log("AniList:" + result);
                    JSONObject resultObject = new JSONObject(result);
                    JSONObject savedEntry =
                            resultObject.getJSONObject("data")
                                    .getJSONObject("SaveMediaListEntry");
                    syncData.setMediaListId(savedEntry.getInt("id"));
                    success("AniList");
                } catch (JSONException e) {
                    e.printStackTrace();
                    error();
                }
            }

            @Override
            public void onError(Exception error, String toast) {
                anilistLoading = false;
                error();
            }
        });

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                anilistLoading = true;
                showProgressLayout();
                aniListSync.add(syncData.getAniListAddVariable(), AnimeSyncActivity.this);
            }
        });


    }


    /**
     * Builds a single-show SIMKL request. The status is mapped from the one prepareSync folded,
     * and the year field gets the raw released string.
     */
    public void syncSimkl() {

        String simklStatus = syncData.getSimklStatus(syncData.getStatus());
        SimklUpdateModel.Model show = new SimklUpdateModel.Model();
        SimklUpdateModel updateModel = new SimklUpdateModel();

        show.setTitle(anime.getName());
        show.setYear(anime.getReleased());
        show.setTo(simklStatus);
        show.setRating(syncData.getScore());
        show.setEpisode(syncData.getProgress());

        // A single id entry carries both the SIMKL id and the MAL id.
        ArrayList<SimklUpdateModel.Id> ids = new ArrayList<>();
        SimklUpdateModel.Id id = new SimklUpdateModel.Id(syncData.getSimklId());
        id.setMal(syncData.getMalId());
        ids.add(id);
        show.setIds(ids);

        updateModel.setShow(show);
        // SimklUpdateCallback handles the reply: it checks whether anything was added and then
        // starts a follow-up call.
        SimklSync simklSync = new SimklSync(new SimklUpdateCallback(this, updateModel));

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                simklLoading = true;
                showProgressLayout();
                simklSync.add(updateModel, AnimeSyncActivity.this);
            }
        });
    }

    private void removeFromSimkl() {
        // This uses the same title, year and ids as syncSimkl but no status, rating or episode; on
        // success the SIMKL id becomes -1.
        SimklUpdateModel.Model show = new SimklUpdateModel.Model();
        SimklUpdateModel updateModel = new SimklUpdateModel();

        show.setTitle(anime.getName());
        show.setYear(anime.getReleased());

        ArrayList<SimklUpdateModel.Id> ids = new ArrayList<>();
        SimklUpdateModel.Id id = new SimklUpdateModel.Id(syncData.getSimklId());
        id.setMal(syncData.getMalId());
        ids.add(id);
        show.setIds(ids);

        updateModel.setShow(show);

        SimklSync simklSync = new SimklSync(new SyncCallback() {
            @Override
            public void onSuccess(String result) {
                simklLoading = false;
                initSyncData();
                if (syncData != null) {
                    syncData.setSimklId(-1);
                }
                anime.setSyncData(syncData);
                success("SIMKL");
                Log.log("SIMKL:" + result);
            }

            @Override
            public void onError(Exception error, String toast) {
                simklLoading = false;
                error();
            }
        });

        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                simklLoading = true;
                showProgressLayout();
                simklSync.delete(updateModel, AnimeSyncActivity.this);
            }
        });

    }

    void showProgressLayout() {
        // Posted so background tasks can call it.
        progressLayout.post(() -> {
            progressLayout.setVisibility(View.VISIBLE);
        });
    }

    void hideProgressLayout() {
        Log.log("mal:" + malLoading + " anilist:" + anilistLoading + " simkl:" + simklLoading);
        // The overlay hides only when all three flags are false. With MAL and AniList both in
        // flight, the first result leaves it up and the second hides it.
        if (!malLoading && !anilistLoading && !simklLoading) {
            progressLayout.post(() -> {
                progressLayout.setVisibility(View.GONE);

            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras default to -1. All three ids are overwritten, so picking again replaces
        // earlier ids, and the selection counts if any id is positive.
        if (requestCode == ABConstants.RequestCode.REQUEST_CODE_SELECT_ANIME && resultCode == RESULT_OK) {
            syncData.setMalId(data.getIntExtra("mal_id", -1));
            syncData.setMediaId(data.getIntExtra("media_id", -1));
            syncData.setSimklId(data.getIntExtra("simkl_id", -1));
            selected = syncData.getMalId() > 0 || syncData.getMediaId() > 0 || syncData.getSimklId() > 0;
            if (selected) {
                selectAnime.setText(anime.getName());
                Log.log("malId:" + syncData.getMalId());
            }


        }
    }

    @Override
    public void onDestroy() {
        // The save is submitted to run after the activity is gone; it writes the anime with
        // whatever syncData holds at that point.
        DefaultExecutorSupplier.getInstance().forBackgroundTasks().submit(new PriorityRunnable(Priority.MEDIUM) {
            @Override
            public void run() {
                saveData();
            }
        });

        ads.showInterstitial();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // The sheet is dismissed so it is not left attached when the activity stops.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        // Same dismissal on pause, since a sheet may have been built since the last stop.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        super.onPause();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen, which leads to onDestroy's save.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
