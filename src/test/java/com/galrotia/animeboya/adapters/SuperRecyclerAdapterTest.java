/*
 * Checks that adding an item whose name matches an existing section removes the old section and
 * appends the new item at the end, instead of keeping both.
 */
package com.galrotia.animeboya.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuperRecyclerAdapterTest {

    @Test
    public void aSectionWithAnExistingNameReplacesItAtTheEnd() {
        SuperRecyclerAdapter adapter = new SuperRecyclerAdapter.Builder(null)
                .addSection("Watching", (byte) 10)
                .addSection("Favorites", (byte) 12)
                .build();
        SuperRecyclerItem fresh = new SuperRecyclerItem("Watching", (byte) 10, new BaseAdapter(null));

        adapter.addItem(fresh);

        // Watching moves from first to last: the count stays 2, Favorites moves up to 0, and the
        // very object passed in sits at 1.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Favorites", adapter.getItem(0).getName());
        assertSame(fresh, adapter.getItem(1));
    }
}
