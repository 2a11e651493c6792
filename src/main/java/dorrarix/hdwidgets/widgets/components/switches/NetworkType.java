package dorrarix.hdwidgets.widgets.components.switches;

/**
 * Simple enum representing the different network types
 *
 */
public enum NetworkType {
	/**
	 * Underscores are needed because identifiers cannot start with a digit.
	 */
	_2G, _3G, _4G;
}
