/*
 * Checks that InputFilterMinMax rejects any edit of an EditText whose resulting text is not a
 * number inside the bounds. The bounds are given as strings with the larger first in one test and
 * as ints in the other.
 */
package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

    @Test
    public void editTextKeepsOnlyNumbersWithinTheBounds() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new InputFilter[]{new InputFilterMinMax("12", "1")});
        // Traced: "1" is kept, "15" exceeds 12 and "1x" is not a number, so both edits are
        // dropped, and "12" is kept.
        text.append("1");
        text.append("5");
        text.append("x");
        text.append("2");
        assertEquals("12", text.getText().toString());
    }

    @Test
    public void anEditInsideTheTextIsCheckedWhereItLands() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new InputFilter[]{new InputFilterMinMax(1, 12)});
        text.append("2");
        // Inserting "1" before "2" gives 12, which is in range. The filter must judge the text
        // with the edit at its own position, not as if appended.
        text.getText().insert(0, "1");
        assertEquals("12", text.getText().toString());
        text.getText().replace(0, 2, "7");
        assertEquals("7", text.getText().toString());
        // "3" before "7" would give 37, above 12, so the insert is refused and "7" stays.
        text.getText().insert(0, "3");
        assertEquals("7", text.getText().toString());
    }
}
