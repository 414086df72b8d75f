/*
 * Shows CustomDialog through a fragment manager and checks its two forms. One is a single-select
 * quality list whose confirmed pick reaches a position callback, and the other is a message with
 * two buttons whose listeners run when tapped. qualities builds the list form with two entries,
 * the first checked, and writes the picked position into picked[0]. After every show or button
 * click the main looper is idled, because both the dialog's creation and the callback run as
 * posted work.
 */
package com.galrotia.animeboya.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galrotia.animeboya.models.Quality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void thePickedQualityReachesTheCallbackAndBackDoesNotCloseTheList() {
        // -99 marks that the callback never ran; any real pick overwrites it with a position.
        int[] picked = {-99};
        AlertDialog shown = qualities(picked);
        ListView list = shown.getListView();

        // The list shows each Quality's label in the order given, so position 1 is "720p".
        assertEquals("720p", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        // Back is pressed after a pick and the list must stay open; only the positive button
        // confirms.
        shown.onBackPressed();
        assertTrue(shown.isShowing());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback runs as posted work, so the looper is idled before picked is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked[0]);
    }

    @Test
    public void tappingTheCheckedQualityAgainKeepsItPicked() {
        int[] picked = {-99};
        AlertDialog shown = qualities(picked);

        shadowOf(shown.getListView()).performItemClick(1);
        // A second click on the checked item must not uncheck it; position 1 stays checked and is
        // what gets confirmed.
        shadowOf(shown.getListView()).performItemClick(1);
        assertEquals(1, shown.getListView().getCheckedItemPosition());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked[0]);
    }

    @Test
    public void aMessageDialogRunsTheListenerOfTheTappedButton() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StringBuilder taps = new StringBuilder();
        // Each listener appends its own word, so the string records which buttons ran and in what
        // order.
        CustomDialog dialog = new CustomDialog("No links found", "Retry", "Close",
                (d, which) -> taps.append("retry "), (d, which) -> taps.append("close "));
        dialog.show(activity.getSupportFragmentManager(), "message");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) dialog.getDialog();

        // The first button text given to the constructor lands on the positive button.
        assertEquals("Retry", shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the negative listener ran, once.
        assertEquals("close ", taps.toString());
    }

    /** The quality list of two qualities, the first checked, whose pick lands in picked[0]. */
    private static AlertDialog qualities(int[] picked) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built with the no-argument constructor and filled by setters before show.
        CustomDialog dialog = new CustomDialog();
        dialog.setTitle("Quality");
        dialog.setQualities(new ArrayList<>(Arrays.asList(new Quality("360p", "https://streamani.net/media/a/360.m3u8"),
                new Quality("720p", "https://streamani.net/media/a/720.m3u8"))));
        dialog.setSingleSelectList(true);
        // Position 0, "360p", starts checked, so a confirmed pick of 1 shows the selection
        // changed.
        dialog.setSelectedIndex(0);
        dialog.setCallback(position -> picked[0] = position);
        dialog.show(activity.getSupportFragmentManager(), "quality");
        // DialogFragment.show commits a transaction that runs later, so the looper is idled before
        // getDialog can return the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }
}
