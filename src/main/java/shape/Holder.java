package shape;

/**
 * Holds a size, in pixels.
 */
public class Holder {

	public final int size;

	public Holder(int size) {
		this.size = size;
	}
}
