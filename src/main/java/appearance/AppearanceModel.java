package appearance;

/**
 * How a shaped drawable looks; enabled when it follows the elevation of its parents.
 */
public class AppearanceModel {

	public boolean enabled;
}
