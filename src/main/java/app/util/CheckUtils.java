package app.util;

import result.Failure;

public class CheckUtils {


	public static void checkArgument(boolean expression, String errorMessage) {
		if (!expression) {
			throw new IllegalArgumentException(errorMessage);
		}
	}

	public static final Object failure(Throwable th) {
		return new Failure(th);
	}

	/**
	 * Returns a hash code for a long value by folding its upper and lower halves together.
	 */
	public static int hashLong(long value) {
		return (int) (value ^ (value >>> 32));
	}

	/**
	 * Returns true unless the given method is GET or HEAD.
	 */
	public static boolean methodAllowsBody(String method) {
		return !method.equals("GET") && !method.equals("HEAD");
	}

}
