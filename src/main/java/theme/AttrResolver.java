package theme;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resolves attributes of a context's theme.
 */
public final class AttrResolver {

	/**
	 * Returns the resolved value, or null when the theme does not set the attribute.
	 */
	public static TypedValue resolve(Context context, int attributeResId) {
		TypedValue typedValue = new TypedValue();
		if (context.getTheme().resolveAttribute(attributeResId, typedValue, true)) {
			return typedValue;
		}
		return null;
	}

	/**
	 * Returns the resolved value's data, and throws when the theme does not set the attribute
	 * that the named component needs.
	 */
	public static int resolveRequired(Context context, int attributeResId, String errorMessageComponent) {
		TypedValue typedValue = resolve(context, attributeResId);
		if (typedValue == null) {
			throw new IllegalArgumentException(String.format(
					"%s requires a value for the %s attribute to be set in your app theme.",
					errorMessageComponent, context.getResources().getResourceName(attributeResId)));
		}
		return typedValue.data;
	}
}
