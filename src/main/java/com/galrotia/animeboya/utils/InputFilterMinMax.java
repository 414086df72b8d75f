/*
 * Keeps an input's integer within two bounds by accepting an edit only when the text it would
 * leave parses to a number inside them.
 */
package com.galrotia.animeboya.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
    private final int min;
    private final int max;


    public InputFilterMinMax(int min, int max) {

        this.min = min;

        this.max = max;

    }


    public InputFilterMinMax(String min, String max) {

        this.min = Integer.parseInt(min);

        this.max = Integer.parseInt(max);

    }


    private boolean isInRange(int first, int second, int value) {

        // Accepts bounds in either order, both inclusive, so 12 and 1 behave like 1 and 12.
        return second > first ? value >= first && value <= second : value >= second && value <= first;

    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {

            // Checks the text the edit leaves: the input in place of dstart..dend. For example, with
            // bounds 1 and 12, typing "5" after "1" gives 15, which is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));

            // Returning null keeps the typed text; returning empty drops it.
            if (isInRange(min, max, input))

                return null;

        } catch (NumberFormatException nfe) {

            // Text that is not a whole int, such as a lone minus sign, drops the input.
            return "";

        }

        return "";

    }

}
