package com.galrotia.animeboya.utils;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // while AnimeBoyaApp does not compile yet
public class InputFilterMinMaxTest {

    @Test
    public void editTextKeepsOnlyNumbersWithinTheBounds() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new InputFilter[]{new InputFilterMinMax("12", "1")});
        text.append("1");
        text.append("5");
        text.append("x");
        text.append("2");
        assertEquals("12", text.getText().toString());
    }
}
