package coroutine;

/**
 * A context element that wraps resumable computations, for example to resume them on another
 * thread.
 */
public interface Interceptor extends ResumeContext.Element {

	<T> Resumable<T> intercept(Resumable<T> resumable);

	final class Key implements ResumeContext.Key<Interceptor> {

		public static final Key instance = new Key();

		private Key() {
		}
	}
}
