package strings;

/**
 * String building shared by the utilities.
 */
public final class StringHelper {

	/**
	 * Returns the two strings followed by the number.
	 */
	public static String concat(String first, String second, int number) {
		return first + second + number;
	}
}
