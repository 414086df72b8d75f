/*
 * Drives DownloadedFilesAdapter over a temporary folder tree inside a Robolectric activity. It
 * builds a downloads root, binds rows through the adapter's own create and bind calls, clicks
 * them, and checks the row count and texts after each step. Opening a folder row swaps the list to
 * that folder's contents, with a back row on top, and the back row restores the root. A delete
 * click removes the file only after the confirm dialog's Delete button is pressed.
 */
package com.galrotia.animeboya.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesAdapterTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void foldersOpenGoBackAndFilesAreDeletedAfterTheConfirm() throws Exception {
        // Of the four entries made under the root, the adapter is expected to list two: the anime
        // folder at position 0 and the loose file at position 1. The Updates folder and the empty
        // folder do not show.
        File root = storage.newFolder("AnimeBoya Downloads");
        File anime = new File(root, "Iron Garden");
        anime.mkdirs();
        Files.write(new File(anime, "Episode 1.ts").toPath(), new byte[3]);
        Files.write(new File(anime, "Episode 2.ts").toPath(), new byte[3]);
        new File(root, "Updates").mkdirs();
        Files.write(new File(root, "Updates/AnimeBoya-1.053.apk").toPath(), new byte[3]);
        new File(root, "Empty").mkdirs();
        File movie = new File(root, "Movie.mp4");
        Files.write(movie.toPath(), new byte[2048]);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadedFilesAdapter adapter = new DownloadedFilesAdapter(activity, root);
        FrameLayout list = new FrameLayout(activity);

        assertEquals(2, adapter.getItemCount());
        AnimeViewHolder row = bind(adapter, list, 0);
        assertEquals("Iron Garden", row.name.getText().toString());
        // The two episode files written into the folder give the subtitle count of 2.
        assertEquals("Episode: 2", row.subtitle.getText().toString());
        row.parent.performClick();
        assertEquals(3, adapter.getItemCount());
        assertEquals("GO BACK", bind(adapter, list, 0).name.getText().toString());
        // Each episode file was written with three bytes, so its row reads a size of 3 B.
        assertEquals("Size:3 B", bind(adapter, list, 1).subtitle.getText().toString());
        bind(adapter, list, 0).parent.performClick();
        assertEquals(2, adapter.getItemCount());

        bind(adapter, list, 1).deleteText.performClick();
        // The main looper is idled so the confirm dialog is showing before the latest dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        assertFalse(movie.exists());
        // With the file gone, only the anime folder row is left.
        assertEquals(1, adapter.getItemCount());
    }

    /**
     * Each call makes a new holder under the unattached list parent, so rows are read from fresh
     * views and never from a recycled one.
     */
    private static AnimeViewHolder bind(DownloadedFilesAdapter adapter, ViewGroup list, int position) {
        AnimeViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    /**
     * Depth-first search of the view tree for the first Button with exactly this text. The
     * instanceof check in the loop condition makes leaf views skip the loop, and null means there
     * is no match anywhere below the view.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
