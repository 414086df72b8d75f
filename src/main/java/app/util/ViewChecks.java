/*
 * Collects static guards that throw IllegalArgumentException or IllegalStateException, an int
 * clamp, a corner-treatment factory, and two updaters that write into a ShapedDrawable's state.
 * The updaters change opacity or the summed elevation of the view's ancestors, and call refresh
 * only when the stored value actually changes.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

import appearance.AppearanceModel;
import shape.Holder;
import shape.ShapedDrawable;

public class ViewChecks {


	/**
	 * Throw if we are Main thread
	 */
	public static void checkMainThread(String errorMessage) {
		// Throws when called on the main thread, so the guarded code must run on a background
		// thread. A thread with no looper gets null here and passes.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			throw new IllegalStateException(errorMessage);
		}
	}

	/**
	 * Clamps a value between a lower and upper bound.
	 *
	 * @param value The value to clamp.
	 * @param min   The minimum acceptable value.
	 * @param max   The maximum acceptable value.
	 * @return min if value is less than min, max if value is greater than max, value otherwise.
	 */
	public static int clamp(int value, int min, int max) {
		// If min is greater than max, min wins for values below it: clamp(5, 10, 0) returns 10.
		if (value < min)
			return min;

		if (value > max)
			return max;

		return value;
	}

	public static CornerTreatment createCornerTreatment(int cornerFamily) {
		switch (cornerFamily) {
		case CornerFamily.ROUNDED:
			return new RoundedCornerTreatment();
		case CornerFamily.CUT:
			return new CutCornerTreatment();
		}

		// Any unknown family falls back to a rounded treatment, the same as ROUNDED.
		return new RoundedCornerTreatment();

	}

	public static Holder createDefaultHolder() {
		return new Holder(0);
	}

	public static void checkFalse(boolean value) {
		if (value) {
			throw new IllegalArgumentException("Must be false");
		}
	}

	public static void checkFalseWithMessage(boolean value, String message) {
		if (value) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void checkTrue(boolean value) {
		if (!value) {
			throw new IllegalArgumentException("Must be true");
		}
	}

	public static void checkTrueWithMessage(boolean value, String message) {
		if (!value) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void checkNotEmpty(String value) {
		// Null and "" are both rejected, but a string of only spaces passes.
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException("String must not be empty");
		}
	}

	public static void checkNotEmptyWithMessage(String value, String message) {
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void checkNotNull(Object value) {
		if (value == null) {
			// A null value throws IllegalArgumentException, not NullPointerException.
			throw new IllegalArgumentException("Object must not be null");
		}
	}

	public static void checkNotNullWithMessage(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}


	public static void setOverlayOpacity(@NonNull View adaptiveView, float opacity) {
		Drawable background = adaptiveView.getBackground();
		if (background instanceof ShapedDrawable) {
			ShapedDrawable drawable = (ShapedDrawable) background;
			ShapedDrawable.State shapeState = drawable.state;
			// The exact float comparison skips refresh when the same opacity is set again.
			if (shapeState.opacity != opacity) {
				shapeState.opacity = opacity;
				drawable.refresh();
			}
		}
	}

	public static void updateParentOffset(@NonNull View adaptiveView, @NonNull ShapedDrawable drawable) {
		AppearanceModel shapeAppearanceModel = drawable.state.appearance;
		// With a null or disabled appearance nothing happens, and the stored offset keeps its old
		// value.
		if (shapeAppearanceModel != null && shapeAppearanceModel.enabled) {
			float parentOffset = 0;
			// Adds the elevation of each View ancestor up to the first parent that is not a View.
			// A parent at 4 and a grandparent at 2 give 6.
			for (ViewParent offsetParent = adaptiveView.getParent(); offsetParent instanceof View; offsetParent = offsetParent.getParent()) {
				View parentView = (View) offsetParent;
				parentOffset += ViewCompat.getElevation(parentView);
			}

			ShapedDrawable.State shapeState = drawable.state;
			if (shapeState.parentOffset != parentOffset) {
				shapeState.parentOffset = parentOffset;
				drawable.refresh();
			}
		}
	}

}
