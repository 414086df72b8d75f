package shape;

import android.graphics.drawable.Drawable;

import appearance.AppearanceModel;

/**
 * A drawable whose look follows its state: the opacity of its overlay, the offset of its parents
 * and its appearance. After a change of the state it is refreshed.
 */
public abstract class ShapedDrawable extends Drawable {

	public final State state = new State();

	/**
	 * Redraws the drawable with its current state.
	 */
	public void refresh() {
		invalidateSelf();
	}

	public static class State {

		public float opacity;

		public float parentOffset;

		public AppearanceModel appearance;
	}
}
