/*
 * Holds fixed int arrays as public constants, with no methods or shared logic. Callers read the
 * values only by field name. Several sets are empty arrays, so any indexed read from them throws.
 * Some values appear in more than one set, such as 16842960 in sets 16 and 28.
 */
package app.util;

/**
 * In every non-empty array the values are in ascending order. Keep that order when adding or
 * changing entries, so each array stays consistent with the rest.
 */
public final class StyleableAttrs {
    public static final int[] ATTR_SET_01 = {};
    public static final int[] ATTR_SET_02 = {16842931};
    public static final int[] ATTR_SET_03 = {16843071};
    public static final int[] ATTR_SET_04 = {2130968656, 2130968663, 2130968795, 2130969032, 2130969504, 2130969631};
    public static final int[] ATTR_SET_05 = {};
    public static final int[] ATTR_SET_06 = {16843033, 2130969478, 2130969617, 2130969618};
    public static final int[] ATTR_SET_07 = {16843074, 2130969612, 2130969613, 2130969614};
    public static final int[] ATTR_SET_08 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] ATTR_SET_09 = {};
    public static final int[] ATTR_SET_10 = {};
    public static final int[] ATTR_SET_11 = {2130968632};
    public static final int[] ATTR_SET_12 = {16843016, 2130968742, 2130968743, 2130968744};
    public static final int[] ATTR_SET_13 = {16843015, 2130968714, 2130968720, 2130968721};
    public static final int[] ATTR_SET_14 = {};
    public static final int[] ATTR_SET_15 = {16843436, 16843437};
    public static final int[] ATTR_SET_16 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTR_SET_17 = {};
    public static final int[] ATTR_SET_18 = {};
    public static final int[] ATTR_SET_19 = {16843126, 16843465, 2130969323};
    public static final int[] ATTR_SET_20 = {2130969325, 2130969331};
    public static final int[] ATTR_SET_21 = {};
    public static final int[] ATTR_SET_22 = {16842930, 16843126, 16843131, 16843362, 2130969364};
    public static final int[] ATTR_SET_23 = {};
    public static final int[] ATTR_SET_24 = {};
    public static final int[] ATTR_SET_25 = {};
    public static final int[] ATTR_SET_26 = {16842752, 16842970, 2130969327, 2130969330, 2130969598};
    public static final int[] ATTR_SET_27 = {16842964, 2130968665, 2130968666};
    public static final int[] ATTR_SET_28 = {16842960, 16842994, 16842995};
}
