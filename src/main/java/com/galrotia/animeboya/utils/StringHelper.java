/*
 * Static helpers for scraped text: one cuts off a label prefix, the other pulls the digits out
 * into an int.
 */
package com.galrotia.animeboya.utils;

import java.util.regex.Pattern;

public class StringHelper {

    private static final Pattern numPattern = Pattern.compile("[^0-9]");

    /**
     * The pattern is greedy within one line, so "Genre: Action" gives " Action" with the leading
     * space kept, and "a:b:c" gives "c".
     */
    public static String cleanString(String s) {
        return s.replaceFirst(".*:", "");
    }

    /**
     * All digits are joined together, so "Ep 1-2" gives 12. With no digits, or a value beyond int
     * range, parsing throws inside the try and 0 is returned.
     */
    public static int extractNumber(String s) {
        String num = numPattern.matcher(s).replaceAll("");
        int n = 0;
        try {
            n = Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n;
    }

}
