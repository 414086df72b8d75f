/*
 * Shows six text facts about one anime plus a banner ad. newInstance stores its varargs in a
 * Bundle keyed by position ("0", "1", ...). onCreate reads keys 0 to 5 into fields, and
 * onViewCreated binds them to the inflated layout, so callers must pass values in the order alt
 * name, plot, type, released, status, genres.
 */
package com.galrotia.animeboya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.utils.ads.Ads;

public class AnimeDetailsFragment extends Fragment {

    private String genres,status,released,type,plot,altName;

    public AnimeDetailsFragment() {
    }

    private void initialize (View view) {
        TextView altNamesText=view.findViewById(R.id.alt_names);
        TextView typeText=view.findViewById(R.id.type);
        TextView releasedText=view.findViewById(R.id.released);
        TextView statusText=view.findViewById(R.id.status);
        TextView genresText=view.findViewById(R.id.genres);
        TextView plotText=view.findViewById(R.id.plot);
        altNamesText.setText(this.altName);
        typeText.setText(this.type);
        releasedText.setText(this.released);
        statusText.setText(this.status);
        genresText.setText(this.genres);
        plotText.setText(this.plot);
        FrameLayout bannerContainer= view.findViewById(R.id.ad_container);
        new Ads(getActivity(),bannerContainer).initBanner();
    }

    /**
     * Each value i goes under key String.valueOf(i), and a Bundle is attached even when params is
     * null or empty, so onCreate then takes its non-null branch and absent keys read as null
     * rather than "NA". For example, newInstance("A", "B") fills only altName and plot.
     */
    public static AnimeDetailsFragment newInstance(String... params) {
        Bundle args = new Bundle();
        if (params != null && params.length>0) {
            for (int i = 0; i < params.length; i++) {
                args.putString(String.valueOf(i), params[i]);
            }

        }

        AnimeDetailsFragment fragment = new AnimeDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null)
        {
            // These key positions define the argument order that newInstance callers must follow.
            this.altName = args.getString("0");
            this.plot = args.getString("1");
            this.type = args.getString("2");
            this.released = args.getString("3");
            this.status = args.getString("4");
            this.genres = args.getString("5");
        } else {
            // Reached only when the fragment was created without arguments, for example through
            // the public constructor.
            this.genres="NA";
            this.status="NA";
            this.released="NA";
            this.type="NA";
            this.plot="NA";
            this.altName="NA";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anime_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are set in onCreate, which runs before onViewCreated, so initialize sees them
        // filled.
        initialize(view);
    }
}
