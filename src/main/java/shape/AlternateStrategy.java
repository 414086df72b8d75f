package shape;

import strategy.Strategy;

/**
 * Cut corners, the alternate corner treatment.
 */
public class AlternateStrategy extends Strategy {
}
