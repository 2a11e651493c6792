/*
 * Holds string keys naming grid theme parts: base tokens for fonts, colours, frames and clock
 * kinds, plus full style keys built from those tokens. The full keys mostly read
 * standard_<kind>_<frame or background>_<colour>, with a trailing font token on some flip clocks.
 * They repeat the base tokens' exact spellings, so renaming a token without also renaming its keys
 * would put the two out of step.
 */
package dorrarix.hdwidgets.themes.grid;

//------------------------------------------------------------------------------
public class GridResources {

	// -------- Public constants for theme resolution. --------
	public final static String NONE = "none";
	/**
	 * Font tokens. SERIF appears as the optional last part of some flip clock keys below.
	 */
	public final static String STANDARD = "standard";
	public final static String SERIF = "serif";
	public final static String ROUNDED = "rounded";
	
	/**
	 * Colour and finish tokens. LAVENDER's value is the short form lav, and every lavender key
	 * below uses that short form rather than the full word.
	 */
	public final static String CLEAR = "clear";
	public final static String IVORY = "ivory";
	public final static String FROST = "frost";
	public final static String HONEYCOMB = "honeycomb";
	public static final String WHITE = "white";
	public static final String GREY = "grey";
	public static final String LAVENDER = "lav";
	public static final String PINK = "pink";
	public static final String RED = "red";
	
	/**
	 * Keys for switch items. Unlike the clock keys, they end in the switch name rather than in a
	 * frame and colour.
	 */
	public final static String STANDARD_SWITCH_WIFI = "standard_switch_wifi";
	public final static String STANDARD_SWITCH_BLUETOOTH = "standard_switch_bluetooh";
	public final static String STANDARD_SWITCH_AIRPLANE = "standard_switch_airplane";
	public final static String STANDARD_SWITCH_AUTOBRIGHTNESS = "standard_switch_autobrightness";
	public final static String STANDARD_SWITCH_TILTLOCK = "standard_switch_tiltlock";
	/**
	 * The sidebar names carry no standard_ prefix, unlike the other STANDARD_ keys here.
	 */
	public final static String STANDARD_SIDEBAR_SWITCHES = "switches";
	public final static String STANDARD_SIDEBAR_FORECAST = "forecast";
	/**
	 * Background keys are standard_bg_ plus a single colour or finish token. The empty variant
	 * uses the word none, while BG_NONE further down holds bg_none.
	 */
	public final static String STANDARD_BG_NONE = "standard_bg_none";
	public final static String STANDARD_BG_CLEAR = "standard_bg_clear";
	public final static String STANDARD_BG_FROST = "standard_bg_frost";
	public final static String STANDARD_BG_DARK = "standard_bg_dark";
	public final static String STANDARD_BG_BLACK = "standard_bg_black";
	public final static String STANDARD_BG_SAPPHIRE = "standard_bg_sapphire";
	public final static String STANDARD_BG_GOLD = "standard_bg_gold";
	public final static String STANDARD_BG_PLATINUM = "standard_bg_platinum";
	public final static String STANDARD_BG_BLUE = "standard_bg_blue";
	public final static String STANDARD_BG_METAL = "standard_bg_metal";
	public final static String STANDARD_BG_GREY = "standard_bg_grey";
	public final static String STANDARD_BG_LAV = "standard_bg_lav";
	public final static String STANDARD_BG_RED = "standard_bg_red";
	
	/**
	 * Clock kind and size or frame tokens. FLIPCLOCK1 and FLIPCLOCK2 are the kinds that appear in
	 * the flip clock keys, while the plain FLIPCLOCK value appears in none of them.
	 */
	public static final String BIG = "big";
	public static final String HALF = "half";
	public static final String FLIPCLOCK = "flipclock";
	public static final String FLIPCLOCK1 = "flipclock1";
	public static final String FLIPCLOCK2 = "flipclock2";
	public static final String LEDCLOCK = "ledclock";
	/**
	 * Flip clock keys read standard_<kind>_<first colour>_<second colour>, with _serif appended
	 * for the serif variants. For example, STANDARD_FLIPCLOCK1_CLEAR_STEEL_SERIF joins flipclock1,
	 * clear, steel and serif.
	 */
	public static final String STANDARD_FLIPCLOCK1_WHITE_BLACK_SERIF = "standard_flipclock1_white_black_serif";
	public static final String STANDARD_FLIPCLOCK1_IVORY_BLACK_SERIF = "standard_flipclock1_ivory_black_serif";
	public static final String STANDARD_FLIPCLOCK1_CLEAR_STEEL_SERIF = "standard_flipclock1_clear_steel_serif";
	public static final String STANDARD_FLIPCLOCK2_WHITE_BLACK = "standard_flipclock2_white_black";
	public static final String STANDARD_FLIPCLOCK2_WHITE_BLACK_SERIF = "standard_flipclock2_white_black_serif";
	public static final String STANDARD_FLIPCLOCK2_BLACK_WHITE = "standard_flipclock2_black_white";
	public static final String STANDARD_FLIPCLOCK2_BLACK_WHITE_SERIF = "standard_flipclock2_black_white_serif";
	public static final String STANDARD_FLIPCLOCK2_IVORY_BLACK_SERIF = "standard_flipclock2_ivory_black_serif";
	public static final String STANDARD_FLIPCLOCK2_CLEAR_STEEL_SERIF = "standard_flipclock2_clear_steel_serif";
	public static final String STANDARD_FLIPCLOCK2_CLEAR_STEEL = "standard_flipclock2_clear_steel";
	public static final String STANDARD_FLIPCLOCK2_BLACK_PINK = "standard_flipclock2_black_pink";
	/**
	 * LED clock keys take a frame or background token and then a colour token. The frames used are
	 * none, clear, blue, clearbev, big and metal.
	 */
	public static final String STANDARD_LEDCLOCK_NONE_GREEN = "standard_ledclock_none_green";
	public static final String STANDARD_LEDCLOCK_CLEAR_GREEN = "standard_ledclock_clear_green";
	public static final String STANDARD_LEDCLOCK_NONE_GREY = "standard_ledclock_none_grey";
	public static final String STANDARD_LEDCLOCK_CLEAR_GREY = "standard_ledclock_clear_grey";
	public static final String STANDARD_LEDCLOCK_BLUE_GREY = "standard_ledclock_blue_grey";
	public static final String STANDARD_LEDCLOCK_CLEARBEV_GREY = "standard_ledclock_clearbev_grey";
	/**
	 * Lavender LED keys keep the lav spelling taken from LAVENDER.
	 */
	public static final String STANDARD_LEDCLOCK_NONE_LAVENDER = "standard_ledclock_none_lav";
	public static final String STANDARD_LEDCLOCK_BIG_LAVENDER = "standard_ledclock_big_lav";
	public static final String STANDARD_LEDCLOCK_METAL_LAVENDER = "standard_ledclock_metal_lav";
	public static final String STANDARD_LEDCLOCK_CLEAR_LAVENDER = "standard_ledclock_clear_lav";
	public static final String STANDARD_LEDCLOCK_CLEARBEV_LAVENDER = "standard_ledclock_clearbev_lav";
	public static final String STANDARD_LEDCLOCK_NONE_PINK = "standard_ledclock_none_pink";
	public static final String STANDARD_LEDCLOCK_CLEAR_PINK = "standard_ledclock_clear_pink";
	public static final String STANDARD_LEDCLOCK_NONE_RED = "standard_ledclock_none_red";
	public static final String STANDARD_LEDCLOCK_BIG_RED = "standard_ledclock_big_red";
	public static final String STANDARD_LEDCLOCK_METAL_RED = "standard_ledclock_metal_red";
	public static final String STANDARD_LEDCLOCK_CLEAR_RED = "standard_ledclock_clear_red";
	public static final String STANDARD_LEDCLOCK_CLEARBEV_RED = "standard_ledclock_clearbev_red";
	/**
	 * Honeycomb keys cover the same five colours (white, grey, lav, red, pink) in each of four
	 * frames: none, black, half and cornered.
	 */
	public static final String STANDARD_HONEYCOMB_NONE_WHITE = "standard_honeycomb_none_white";
	public static final String STANDARD_HONEYCOMB_NONE_GREY = "standard_honeycomb_none_grey";
	public static final String STANDARD_HONEYCOMB_NONE_LAVENDER = "standard_honeycomb_none_lav";
	public static final String STANDARD_HONEYCOMB_NONE_RED = "standard_honeycomb_none_red";
	public static final String STANDARD_HONEYCOMB_NONE_PINK = "standard_honeycomb_none_pink";
	public static final String STANDARD_HONEYCOMB_BLACK_WHITE = "standard_honeycomb_black_white";
	public static final String STANDARD_HONEYCOMB_BLACK_GREY = "standard_honeycomb_black_grey";
	public static final String STANDARD_HONEYCOMB_BLACK_LAVENDER = "standard_honeycomb_black_lav";
	public static final String STANDARD_HONEYCOMB_BLACK_RED = "standard_honeycomb_black_red";
	public static final String STANDARD_HONEYCOMB_BLACK_PINK = "standard_honeycomb_black_pink";
	public static final String STANDARD_HONEYCOMB_HALF_WHITE = "standard_honeycomb_half_white";
	public static final String STANDARD_HONEYCOMB_HALF_GREY = "standard_honeycomb_half_grey";
	public static final String STANDARD_HONEYCOMB_HALF_LAVENDER = "standard_honeycomb_half_lav";
	public static final String STANDARD_HONEYCOMB_HALF_RED = "standard_honeycomb_half_red";
	public static final String STANDARD_HONEYCOMB_HALF_PINK = "standard_honeycomb_half_pink";
	/**
	 * cornered has no base token in this class, unlike none, black and half.
	 */
	public static final String STANDARD_HONEYCOMB_CORNERED_WHITE = "standard_honeycomb_cornered_white";
	public static final String STANDARD_HONEYCOMB_CORNERED_GREY = "standard_honeycomb_cornered_grey";
	public static final String STANDARD_HONEYCOMB_CORNERED_LAVENDER = "standard_honeycomb_cornered_lav";
	public static final String STANDARD_HONEYCOMB_CORNERED_RED = "standard_honeycomb_cornered_red";
	public static final String STANDARD_HONEYCOMB_CORNERED_PINK = "standard_honeycomb_cornered_pink";
	/**
	 * Extra tokens. BG_NONE carries a bg_ prefix, so it is not equal to NONE. Among the keys here,
	 * GREEN is used only by LED clocks and STEEL only by flip clocks.
	 */
	public static final String BG_NONE = "bg_none";
	public static final String BLUE = "blue";
	public static final String GOLD = "gold";
	public static final String DARK = "dark";
	public static final String BLACK = "black";
	public static final String SAPPHIRE = "sapphire";
	public static final String GREEN = "green";
	public static final String CLEARBEV = "clearbev";
	public static final String STEEL = "steel";
	public static final String PLATINUM = "platinum";
	public static final String METAL = "metal";
	
	
	
}
