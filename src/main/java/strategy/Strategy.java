package strategy;

/**
 * The kind of treatment a shape's corners get.
 */
public abstract class Strategy {
}
