package colors;

import androidx.core.graphics.ColorUtils;

/**
 * Color arithmetic shared by the color helpers.
 */
public final class ColorMath {

	/**
	 * A per-thread scratch array for color space conversions.
	 */
	public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

	/**
	 * Returns the color with its alpha replaced by the given alpha (0-255).
	 */
	public static int withAlpha(int color, int alpha) {
		return ColorUtils.setAlphaComponent(color, alpha);
	}

	/**
	 * Returns the foreground color drawn over the background color.
	 */
	public static int composite(int foreground, int background) {
		return ColorUtils.compositeColors(foreground, background);
	}
}
