package coroutine;

/**
 * The context a resumable computation runs in: a set of elements, each found by its key.
 */
public interface ResumeContext {

	/**
	 * Returns the element of the key, or null when the context has none.
	 */
	<E extends Element> E get(Key<E> key);

	interface Key<E extends Element> {
	}

	interface Element {
	}
}
