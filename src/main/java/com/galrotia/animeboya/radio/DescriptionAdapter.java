/*
 * Supplies the text and tap action for an ExoPlayer PlayerNotificationManager notification: a
 * fixed "Now playing" title, "Streaming" plus the station name as text, no sub text and no large
 * icon. Each getCurrent method delegates to a plain helper.
 */
package com.galrotia.animeboya.radio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.galrotia.animeboya.activities.RadioActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

/**
 * This adapter generate notification view for media controller
 */
public class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    /**
     * Stores station info locally
     */
    private final RadioStation station;
    private final Context context;

    /**
     * Constructor to init properties that are essential for working
     *
     * @param context activity context
     * @param station station data/info
     */
    public DescriptionAdapter(Context context, RadioStation station) {
        this.context = context;
        // The station is fixed here, so the text keeps this station's name even if playback moves
        // on.
        this.station = station;
    }

    public PendingIntent createCurrentContentIntent(Player player) {
        final Intent radioIntent = new Intent(context, RadioActivity.class);
        // SINGLE_TOP reuses a RadioActivity already on top instead of stacking a second one.
        radioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, radioIntent, 0);
    }

    public CharSequence getCurrentContentText(Player player) {
        return getContentText(player);
    }

    public String getContentText(Player player) {
        return "Streaming " + station.getName();
    }

    public CharSequence getCurrentContentTitle(Player player) {
        return getContentTitle(player);
    }

    public String getContentTitle(Player player) {
        return "Now playing";
    }

    public Bitmap getCurrentLargeIcon(
            Player player, PlayerNotificationManager.BitmapCallback callback) {
        // Null means no large icon. The callback is never used, so none is loaded later.
        return null;
    }

    public CharSequence getCurrentSubText(Player player) {
        return getSubText(player);
    }

    public String getSubText(Player player) {
        // Null leaves the sub text line empty.
        return null;
    }
}
