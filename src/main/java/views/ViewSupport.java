package views;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View properties read across platform versions.
 */
public final class ViewSupport {

	public static final class Impl {

		/**
		 * Returns the view's elevation, the offset it is raised by above its parent.
		 */
		public static float getOffset(View view) {
			return ViewCompat.getElevation(view);
		}
	}
}
