/*
 * Lists radio stations parsed from a bundled JSON asset and starts the audio player service for
 * the station tapped. onCreate reads the asset text through readJSONFromAsset, has Gson turn it
 * into a list of RadioStation and hands that list to RadioAdapter along with a Callback. The
 * callback shows a toast and sends the station, serialized back to JSON under the "data" extra, to
 * AudioPlayerService. The adapter remembers the chosen station by URL and the last tapped
 * position, so each tap redraws both the new and the previous row. Pull-to-refresh hands the
 * adapter the same parsed list again.
 */
package com.galrotia.animeboya.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrotia.animeboya.R;
import com.galrotia.animeboya.adapters.AnimeViewHolder;
import com.galrotia.animeboya.radio.AudioPlayerService;
import com.galrotia.animeboya.radio.RadioStation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RadioActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        initActionbar(getString(R.string.title_radio));

        RecyclerView recyclerView = findViewById(R.id.recycler);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.pull_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        String json = readJSONFromAsset();
        // The anonymous TypeToken subclass keeps the full generic type ArrayList<RadioStation>,
        // which erasure would otherwise drop, so Gson builds RadioStation elements.
        Type stationsType = new TypeToken<ArrayList<RadioStation>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<RadioStation> stations = gson.fromJson(json, stationsType);
        final RadioAdapter radioAdapter = new RadioAdapter(stations, new Callback() {
            @Override
            public void onClick(RadioStation station) {
                BaseActivity.showToast("Playing " + station.getName());
                Intent intent = new Intent(RadioActivity.this, AudioPlayerService.class);
                // The station travels as a JSON string under the "data" key, so the service has to
                // parse the same shape.
                intent.putExtra("data", gson.toJson(station));
                startService(intent);
            }
        });
        recyclerView.setAdapter(radioAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list instance parsed in onCreate is handed back, so rows are redrawn from it
                // and the asset is not read again.
                radioAdapter.add(stations);

                // The refresh work above finishes synchronously, so the spinner is stopped right
                // away.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    public static class RadioAdapter extends RecyclerView.Adapter<AnimeViewHolder> {

        private ArrayList<RadioStation> radioStations = new ArrayList<>();
        /**
         * URL of the highlighted station; the empty string matches no station URL unless one is
         * empty, so nothing starts highlighted.
         */
        private String selected = "";
        /**
         * Position of the previous tap; -1 means nothing was tapped yet.
         */
        private int lastPos = -1;
        private Callback callback;

        public RadioAdapter(ArrayList<RadioStation> dataSet) {
            this.radioStations = dataSet;
        }

        public RadioAdapter(ArrayList<RadioStation> dataSet, Callback callback) {
            this.radioStations = dataSet;
            this.callback = callback;
        }

        /**
         * Redraws the new row and the old one so the highlight moves. Example: with row 5 chosen,
         * a tap on row 2 rebinds rows 2 and 5, and lastPos becomes 2. On the first tap lastPos is
         * -1, so only one row is rebound.
         */
        void handleItemClick(final RadioStation radioStation, final int pos, final View view) {
            callback.onClick(radioStation);
            selected = radioStation.getUrl();
            notifyItemChanged(pos);
            if (lastPos > -1) {
                notifyItemChanged(lastPos);
            }
            lastPos = pos;
        }

        /**
         * Swaps in the list reference and rebinds every row; selected and lastPos are kept, so a
         * station with the same URL stays highlighted.
         */
        public void add(ArrayList<RadioStation> radioStations) {
            this.radioStations = radioStations;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return radioStations.size();
        }

        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(final AnimeViewHolder animeViewHolder, final int i) {
            RadioStation station = radioStations.get(i);
            Glide.with(BaseActivity.getContext())
                    .load(station.getFavicon())
                    .placeholder(BaseActivity.getActivity().getDrawable(R.drawable.ic_baseline_radio_24))
                    .into(animeViewHolder.art);

            // The highlight is matched by URL rather than position, so it survives rebinds, and
            // any stations sharing a URL would all be marked.
            if (TextUtils.equals(selected, station.getUrl())) {
                animeViewHolder.itemView.setBackground(BaseActivity.getActivity().getResources().getDrawable(R.drawable.button_style_green, BaseActivity.getActivity().getTheme()));
            } else {
                animeViewHolder.itemView.setBackgroundColor(BaseActivity.getActivity().getResources().getColor(R.color.windowBackgroundColor));
            }

            animeViewHolder.setText(animeViewHolder.name, station.getName());
            animeViewHolder.setText(animeViewHolder.subtitle, station.getLanguage());
            animeViewHolder.setText(animeViewHolder.subtitle1, station.getBitrate() + "kbps");
            // The listener captures the position i that was current at bind time.
            animeViewHolder.setOnClickListener(animeViewHolder.parent, view -> handleItemClick(station, i, view));
        }

        @Override
        public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Rows reuse the anime list layout, filling its art, name, subtitle and subtitle1
            // views.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.anime_modal_ongoing, viewGroup, false);
            return new AnimeViewHolder(itemView);
        }
    }

    public interface Callback {
        void onClick(RadioStation station);
    }

    /**
     * Reads the whole stations.json asset as UTF-8 text; on an IOException it prints the trace and
     * returns null.
     */
    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("stations.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
