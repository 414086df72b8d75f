/*
 * Checks, by reflection over every public field of StyleableAttrs, that each attribute id set is
 * in strictly ascending order and that its framework ids name attributes, then counts the sets.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StyleableAttrsTest {

    @Test
    public void eachSetIsSortedAndItsFrameworkIdsNameAttributes() throws Exception {
        int sets = 0;
        for (Field field : StyleableAttrs.class.getFields()) {
            int[] ids = (int[]) field.get(null);
            for (int i = 0; i < ids.length; i++) {
                if (i > 0) assertTrue(field.getName(), ids[i - 1] < ids[i]); // obtainStyledAttributes needs them in order
                // Ids whose top byte is 0x01 belong to the framework package, so their names must
                // resolve under android:attr/.
                if (ids[i] >>> 24 == 0x01) assertTrue(Resources.getSystem().getResourceName(ids[i]).startsWith("android:attr/"));
            }
            sets++;
        }
        assertEquals(28, sets);
        assertEquals(android.R.attr.layout_gravity, StyleableAttrs.ATTR_SET_02[0]);
    }
}
