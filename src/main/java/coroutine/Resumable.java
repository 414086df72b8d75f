package coroutine;

/**
 * A computation that can be resumed with a value of type T.
 */
public interface Resumable<T> {
}
