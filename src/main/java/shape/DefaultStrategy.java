package shape;

import strategy.Strategy;

/**
 * Rounded corners, the default corner treatment.
 */
public class DefaultStrategy extends Strategy {
}
