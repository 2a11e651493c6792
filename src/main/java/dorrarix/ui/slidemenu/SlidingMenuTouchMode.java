/*
 * Maps three touch modes to integer codes; getMode(int) scans every constant for a matching code.
 */
package dorrarix.ui.slidemenu;

public enum SlidingMenuTouchMode {
	MARGIN(0), FULLSCREEN(1),NONE(2);
		
	private int mMode;
	
	private SlidingMenuTouchMode(int mode) {
		mMode = mode;
	}
	
	public int getMode() {
		return mMode;
	}
	
	public static SlidingMenuTouchMode getMode(int mode) {
		for (SlidingMenuTouchMode sm : SlidingMenuTouchMode.values()) {
			if (sm.getMode() == mode) {
				return sm;
			}
		}
		
		// No constant has this code, so callers must handle null.
		return null;
	}
}
