/*
 * Three sliding-menu touch modes, each carrying an integer code from 0 to 2.
 */
package dorrarix.hdwidgets.slidingmenu;

public enum SlidingMenuTouchMode {
    MARGIN( 0 ), FULLSCREEN( 1 ), NONE( 2 );

    private int mMode;

    private SlidingMenuTouchMode( int mode ) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Linear search of values(): getMode(1) returns FULLSCREEN, and a code outside 0 to 2 returns
     * null.
     */
    public static SlidingMenuTouchMode getMode( int mode ) {
        SlidingMenuTouchMode[] modes = SlidingMenuTouchMode.values();
        for( SlidingMenuTouchMode currMode : modes ) {
            if( currMode.getMode() == mode ) {
                return currMode;
            }
        }
        return null;
    }
}
