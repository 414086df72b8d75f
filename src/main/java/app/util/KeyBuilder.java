package app.util;

/**
 * Builds a key from a prefix and an index.
 */
public final class KeyBuilder {

	/**
	 * Returns the prefix followed by the index, built in a buffer of the given initial capacity.
	 */
	public static String build(int capacity, String prefix, int index) {
		return new StringBuilder(capacity).append(prefix).append(index).toString();
	}
}
