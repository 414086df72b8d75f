package result;

/**
 * The failed outcome of a computation, holding the exception it ended with.
 */
public final class Failure {

	public final Throwable exception;

	public Failure(Throwable exception) {
		this.exception = exception;
	}
}
