/*
 * Holds one download row's views, looked up once by id, with helpers to set text, progress and
 * visibility.
 */
package com.galrotia.animeboya.download.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotia.animeboya.R;

public class DownloadViewHolder_ extends RecyclerView.ViewHolder {

    /**
     * The fields are public so the adapter can pass them to the helpers and attach listeners
     * directly.
     */
    public TextView parentName, name, status;
    public ImageView cancelBtn, pauseBtn;
    public ProgressBar progress;


    public DownloadViewHolder_(@NonNull View itemView) {
        super(itemView);

        parentName = itemView.findViewById(R.id.parent_name);
        name = itemView.findViewById(R.id.download_title);
        status = itemView.findViewById(R.id.download_status);
        cancelBtn = itemView.findViewById(R.id.cancel_button);
        pauseBtn = itemView.findViewById(R.id.pause_resume);
        progress = itemView.findViewById(R.id.download_progress);
    }

    public void setProgress(int value){
        this.progress.setProgress(value);
    }


    /**
     * A null text hides the view entirely; any other text, even empty, shows it and re-enables it,
     * undoing a hide or disable left on a recycled view.
     */
    public void setText(TextView view, String text){
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    public void toggleVisibility(View view, int visibility){
        view.setVisibility(visibility);
    }
}
