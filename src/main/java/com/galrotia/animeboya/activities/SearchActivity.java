/*
 * Runs a keyword search against the scraper picked by the cached source and shows the results in a
 * paged list. A query from the "data" extra only fills the input; searching starts from the
 * button, which passes the text through validateKeyword. A query is accepted when it has at least
 * three characters and differs from the last accepted one; it then resets paging, clears results
 * and fetches the current page. Each fetch runs as an immediate-priority background task whose
 * Future is kept so a newer search or onDestroy cancels one still running, and onEndReach asks for
 * later pages.
 */
package com.galrotia.animeboya.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.scrapers.anime.AnimeScraper_;
import com.galrotia.animeboya.utils.AnimeListView;
import com.galrotia.animeboya.utils.RecyclerViewHelper;
import com.galrotia.animeboya.utils.ads.Ads;
import com.galrotia.animeboya.utils.constants.ABConstants;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.concurrent.Future;

public class SearchActivity extends BaseActivity implements RecyclerViewHelper.Listener {

    private Future animeFetcher;
    private String oldSearchString;
    private String searchString;
    private AppCompatEditText searchInput;
    private AnimeListView animeListView;
    private int source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The source is read once here, so a later change in the cache does not affect this
        // screen.
        source = ABCache.getInstance().getSource();

        new Ads(this, findViewById(R.id.ad_container)).initBanner();

        searchString = getIntent().getStringExtra("data");
        searchInput = findViewById(R.id.search_input);

        animeListView = new AnimeListView.ListFragmentBuilder()
                .rootView(findViewById(R.id.search_activity))
                .activity(this)
                .recyclerViewHelperListener(this)
                .build();
        animeListView.init();

        if (searchString != null && !searchString.isEmpty()) {
            searchInput.setText(searchString);
        }
    }

    private void cancel() {
        // cancel(true) interrupts a task still running; a finished one is left alone.
        if (animeFetcher != null && !animeFetcher.isDone()) animeFetcher.cancel(true);
    }

    private void search(int page) {
        // An empty query does nothing and leaves any earlier fetch running.
        if (!TextUtils.isEmpty(searchString)) {
            cancel();

            animeFetcher = DefaultExecutorSupplier.getInstance()
                    .forBackgroundTasks()
                    .submit(new PriorityRunnable(Priority.IMMEDIATE) {
                        @Override
                        public void run() {
                            // searchString is read when the task runs, not when it is submitted.
                            AnimeScraper_ fetchSearch = new AnimeScraper_(animeListView, animeListView, ABConstants.ListType.SEARCH, searchString);
                            fetchSearch.fetch(page, source);
                        }
                    });
        }
    }

    @Override
    public void onEndReach(int page) {
        // For SOURCE_FOUR_ANIME only page 1 is fetched. Example: page 2 shows a "Loaded" toast for
        // that source, but calls search(2) for any other.
        if (page > 1 && source == ABConstants.Sources.SOURCE_FOUR_ANIME) {
            Toast.makeText(this, "Loaded", Toast.LENGTH_SHORT).show();
        } else {
            search(page);
        }
    }

    private void validateKeyword() {
        // Example: "na" is rejected as too short, and submitting "naruto" a second time is
        // rejected as unchanged.
        if (!TextUtils.isEmpty(searchString) && searchString.length() >= 3 && !TextUtils.equals(searchString, oldSearchString)) {
            animeListView.resetPageCount();
            animeListView.clearAdapter();
            search(animeListView.getCurrentPage());
            oldSearchString = searchString;
        } else {
            // A rejected query leaves the last accepted one for the next pages.
            searchString = oldSearchString;
        }
    }

    public void searchButtonOnClick(View view) {
        // searchString is overwritten before validation; the rejected branch puts back the
        // previous accepted value.
        searchString = searchInput.getText().toString();
        validateKeyword();
    }


    @Override
    public void onDestroy() {
        // Interrupts a running scrape before the activity is torn down.
        cancel();
        super.onDestroy();
    }
}
