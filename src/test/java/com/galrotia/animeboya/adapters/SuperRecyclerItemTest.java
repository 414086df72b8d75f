/*
 * Checks that toggling a section's orientation alternates its return value between 1 and 0 and
 * drives the wrapped BaseAdapter's list flag with it: 1 goes with list view and 0 with grid.
 */
package com.galrotia.animeboya.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SuperRecyclerItemTest {

    @Test
    public void aToggleFlipsTheSectionBetweenGridItemsAndListItems() {
        BaseAdapter adapter = new BaseAdapter(null);
        SuperRecyclerItem item = new SuperRecyclerItem("Recent", (byte) 2, adapter);

        // A new item starts as a grid, so the first toggle gives 1.
        assertEquals(1, item.toggleItemOrientation());
        assertTrue(adapter.isListView());

        assertEquals(0, item.toggleItemOrientation());
        assertFalse(adapter.isListView());
    }
}
