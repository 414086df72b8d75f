package app.util;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaFormat;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;

import java.nio.ByteBuffer;
import java.util.List;

import colors.ColorMath;
import theme.AttrResolver;

public class ColorUtils {
	public static int resolveColorAttr(Context context, int attrColor, int defaultColor) {
		TypedValue typedValue = AttrResolver.resolve(context, attrColor);
		if (typedValue != null) {
			return typedValue.data;
		}
		return defaultColor;
	}

	/**
	 * Resolves the given theme attribute against the view's context.
	 *
	 * @param view          The view used to get the theme context.
	 * @param themeAttrRes  The theme attribute to resolve.
	 */
	public static int getThemeColor(View view, int themeAttrRes) {
		return AttrResolver.resolveRequired(
				view.getContext(), themeAttrRes, view.getClass().getCanonicalName());
	}

	public static boolean isLightColor(@ColorInt int color) {
		if (color == Color.TRANSPARENT) {
			return false;
		}

		double[] outXyz = ColorMath.tempArray.get();
		if (outXyz == null) {
			outXyz = new double[3];
			ColorMath.tempArray.set(outXyz);
		}

		final int r = Color.red(color);
		final int g = Color.green(color);
		final int b = Color.blue(color);

		if (outXyz.length != 3) {
			throw new IllegalArgumentException("outXyz must have a length of 3.");
		}
		double sr = r / 255.0;
		sr = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
		double sg = g / 255.0;
		sg = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
		double sb = b / 255.0;
		sb = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
		outXyz[0] = 100 * (sr * 0.4124 + sg * 0.3576 + sb * 0.1805);
		outXyz[1] = 100 * (sr * 0.2126 + sg * 0.7152 + sb * 0.0722);
		outXyz[2] = 100 * (sr * 0.0193 + sg * 0.1192 + sb * 0.9505);

		return outXyz[1] / 100 > 0.5;
	}

	/**
	 * Scales the alpha of {@code baseColor} by {@code multiplyAlpha} and composites the result
	 * with {@code overlayColor}.
	 *
	 * @param multiplyAlpha the factor to multiply the alpha of {@code baseColor} by
	 * @return the resulting color
	 */
	@ColorInt
	public static int multiplyAlpha(@ColorInt int overlayColor, @ColorInt int baseColor, float multiplyAlpha) {
		int baseAlpha = Color.alpha(baseColor);
		int multipliedAlpha = Math.round(baseAlpha * multiplyAlpha);
		return ColorMath.composite(ColorMath.withAlpha(baseColor, multipliedAlpha), overlayColor);
	}


	public static void setIntegerIfSet(MediaFormat format, String key, int value) {
		if (value != -1) format.setInteger(key, value);
	}


	public static void setCsdBuffers(MediaFormat format, List<byte[]> csdBuffers) {
		for (int i = 0; i < csdBuffers.size(); i++) {
			format.setByteBuffer(/* key= */ KeyBuilder.build(15, "csd-", i), ByteBuffer.wrap(csdBuffers.get(i)));
		}
	}

}
