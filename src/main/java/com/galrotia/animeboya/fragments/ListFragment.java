/*
 * Builds a browse screen with a fixed two-column grid of four list shortcuts, plus genre and
 * season grids filled by a scraper for the source stored in ABCache. loadGenres runs
 * AnimeFilterScraper.fetchGenres on a background executor and keeps its Future in genreFetcher.
 * The scraper reports back through onCompleted or onError, and both stop the refresh spinner.
 * onStop and onDestroy cancel a running fetch, onStart starts it again if it was cancelled, and
 * pull-to-refresh starts a new one.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.GenreAdapter;
import com.galrotia.animeboya.models.Genre;
import com.galrotia.animeboya.scrapers.anime.AnimeFilterScraper;
import com.galrotia.animeboya.utils.constants.ABConstants.ListType;
import com.galrotia.animeboya.utils.constants.ABConstants.Sources;
import com.galrotia.animeboya.utils.multiprocess.DefaultExecutorSupplier;
import com.galrotia.animeboya.utils.multiprocess.Priority;
import com.galrotia.animeboya.utils.multiprocess.PriorityRunnable;
import com.galrotia.animeboya.utils.storage.ABCache;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class ListFragment extends Fragment implements AnimeFilterScraper.AFSCallback
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView genreRecycler, seasonsRecycler;
    private int source;
    private static final int SPAN = 2;

    public ListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The source is read once at creation, so fetches made by this fragment all use that
        // value.
        source = getSource();
    }

    @Override
    public void onDestroy()
    {
        cancelGenreFetcher();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initialize(view);
    }

    private void initialize(View view)
    {
        refreshLayout = view.findViewById(R.id.pull_refresh);
        genreRecycler = view.findViewById(R.id.genres);
        seasonsRecycler  =view.findViewById(R.id.seasons);
        refreshLayout.setOnRefreshListener(this::loadGenres);
        RecyclerView destinationList = view.findViewById(R.id.general_list);
        // Fixed entries pairing a title string with a ListType constant; they do not depend on the
        // scraper's result.
        ArrayList<Genre> list = new ArrayList<>();
        list.add(new Genre(getString(R.string.all_anime), ListType.ANIME_LIST));
        list.add(new Genre(getString(R.string.title_popular_anime), ListType.POPULAR_ANIME_LIST));
        list.add(new Genre(getString(R.string.title_new_anime), ListType.NEW_ANIME_SEASON));
        list.add(new Genre(getString(R.string.title_anime_movies), ListType.MOVIE_LIST));
        GenreAdapter adapter = new GenreAdapter(list);
        destinationList.setAdapter(adapter);
        destinationList.setLayoutManager(new GridLayoutManager(getContext(), SPAN));
        refreshLayout.setRefreshing(true);
        loadGenres();
    }

    private Future<?> genreFetcher;

    private void loadGenres()
    {
        // Each call replaces genreFetcher, so cancelGenreFetcher acts on the most recent fetch.
        genreFetcher = DefaultExecutorSupplier.getInstance()
                .forBackgroundTasks()
                .submit(new PriorityRunnable(Priority.IMMEDIATE) {
                    @Override
                    public void run()
                    {
                        // The fragment is passed as the callback, and the scraper reports through
                        // onCompleted or onError.
                        new AnimeFilterScraper(ListFragment.this)
                                .fetchGenres(source);
                    }
                });

    }

    private void cancelGenreFetcher()
    {
        // cancel(true) interrupts a running task; a finished fetch is left alone, so onStart will
        // not start it again.
        if (genreFetcher != null && !genreFetcher.isDone())
            genreFetcher.cancel(true);
    }

    /**
     * Returns the source.
     */
    private int getSource()
    {
        return ABCache.getInstance().getSource();
    }

    @Override
    public void onError(Exception e)
    {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCompleted(ArrayList<Genre> genres)
    {
        refreshLayout.setRefreshing(false);
        genreRecycler.setLayoutManager(new GridLayoutManager(getContext(), SPAN));
        seasonsRecycler.setLayoutManager(new GridLayoutManager(getContext(), SPAN));
        // For these four sources the scraped list mixes genres and seasons: TYPE_GENRE items go to
        // the genre grid and every other type to the seasons grid. Other sources put the whole
        // list in the genre grid and give the seasons grid no adapter.
        if (source == Sources.SOURCE_GOGO || source == Sources.SOURCE_FOUR_ANIME
        || source == Sources.SOURCE_GOGO_2 || source == Sources.SOURCE_GENO_ANIME){
            ArrayList<Genre> seasons = new ArrayList<>();
            ArrayList<Genre> genresArrayList = new ArrayList<>();
            for (Genre genre : genres){
                if (genre.getType() == ListType.TYPE_GENRE){
                    genresArrayList.add(genre);
                } else {
                    seasons.add(genre);
                }
            }
            GenreAdapter adapter = new GenreAdapter(genresArrayList);
            genreRecycler.setAdapter(adapter);
            GenreAdapter seasonsAdapter = new GenreAdapter(seasons);
            seasonsRecycler.setAdapter(seasonsAdapter);
        } else {
            GenreAdapter adapter = new GenreAdapter(genres);
            genreRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A fetch that onStop cancelled starts again when the fragment shows again.
        if (genreFetcher != null && genreFetcher.isCancelled())
        {
            refreshLayout.setRefreshing(true);
            loadGenres();
        }
    }

    @Override
    public void onStop()
    {
        cancelGenreFetcher();
        super.onStop();
    }
}
