/*
 * Defines string constants for the glass theme: short tokens for backgrounds, clock kinds, colors
 * and variants, and longer names that join "glass" with those tokens by underscores. Each long
 * value equals its tokens concatenated, so GLASS + "_" + HONEYCOMB + "_" + HALF + "_" + WHITE
 * gives "glass_honeycomb_half_white". The class holds no logic, and nothing in it builds or checks
 * these strings.
 */
package dorrarix.hdwidgets.themes.glass;

/**
 * All members are public static final String literals, so they are compile-time constants that
 * Java copies into each class that refers to them; a changed value takes effect only in classes
 * recompiled against it.
 */
public class GlassResources {

	// bg
	public static final String BG_NONE = "bg_none";

	// clock
	public static final String HONEYCOMB = "honeycomb";
	/**
	 * Clock-kind tokens; GLASS is also the leading segment of every composite name below.
	 */
	public static final String GLASS = "glass";
	public static final String LEDCLOCK = "ledclock";
	public static final String FLIPCLOCK = "flipclock";
	public static final String FLIPCLOCK1 = "flipclock1";
	public static final String FLIPCLOCK2 = "flipclock2";

	// colors
	public static final String ROUNDED = "rounded";
	/**
	 * Color tokens form the last segment, and sometimes a middle variant segment, of the composite
	 * names; LAVENDER's value is "lav", so composites built from it end in "_lav" rather than
	 * "_lavender".
	 */
	public static final String BLACK = "black";
	public static final String WHITE = "white";
	public static final String GREY = "grey";
	public static final String PINK = "pink";
	public static final String RED = "red";
	public static final String BLUE = "blue";
	public static final String GREEN = "green";
	public static final String LAVENDER = "lav";
	public static final String FROST = "frost";
	public static final String CLEAR = "clear";
	public static final String CLEARBEV = "clearbev";
	public static final String DARK = "dark";
	public static final String METAL = "metal";
	public static final String GOLD = "gold";

	/**
	 * PLATINUM appears only as a background color, in GLASS_BG_PLATINUM.
	 */
	public static final String PLATINUM = "platinum";

	/**
	 * STEEL, IVORY and SERIF appear only in flip clock names, where SERIF is an optional final
	 * segment after the two color segments.
	 */
	public static final String STEEL = "steel";
	public static final String IVORY = "ivory";
	public static final String SERIF = "serif";

	// other
	public static final String BIG = "big";
	/**
	 * NONE and HALF serve as variant segments in honeycomb and ledclock names, BIG as a ledclock
	 * variant, and SAPPHIRE as a background color; NONE also forms GLASS_BG_NONE, the same value
	 * as "glass_" + BG_NONE.
	 */
	public static final String SAPPHIRE = "sapphire";
	public static final String NONE = "none";
	public static final String HALF = "half";

	/**
	 * Background names follow "glass_bg_" plus one color or material token.
	 */
	public static final String GLASS_BG_PLATINUM = "glass_bg_platinum";
	public static final String GLASS_BG_SAPPHIRE = "glass_bg_sapphire";
	public static final String GLASS_BG_NONE = "glass_bg_none";
	public static final String GLASS_BG_METAL = "glass_bg_metal";
	public static final String GLASS_BG_CLEAR = "glass_bg_clear";
	public static final String GLASS_BG_DARK = "glass_bg_dark";
	public static final String GLASS_BG_BLACK = "glass_bg_black";
	public static final String GLASS_BG_GREY = "glass_bg_grey";
	public static final String GLASS_BG_RED = "glass_bg_red";
	public static final String GLASS_BG_BLUE = "glass_bg_blue";
	public static final String GLASS_BG_GREEN = "glass_bg_green";
	public static final String GLASS_BG_LAV = "glass_bg_lav";
	public static final String GLASS_BG_FROST = "glass_bg_frost";
	public static final String GLASS_BG_GOLD = "glass_bg_gold";

	// honeycomb half
	public static final String GLASS_HONEYCOMB_HALF_WHITE = "glass_honeycomb_half_white";
	/**
	 * Honeycomb names follow "glass_honeycomb_" + variant + "_" + color; the half, cornered, none
	 * and black variants each come in white, grey, pink, red and lav.
	 */
	public static final String GLASS_HONEYCOMB_HALF_GREY = "glass_honeycomb_half_grey";
	public static final String GLASS_HONEYCOMB_HALF_PINK = "glass_honeycomb_half_pink";
	public static final String GLASS_HONEYCOMB_HALF_RED = "glass_honeycomb_half_red";
	public static final String GLASS_HONEYCOMB_HALF_LAVENDER = "glass_honeycomb_half_lav";
	

	// honeycomb cornered
	public static final String GLASS_HONEYCOMB_CORNERED_WHITE = "glass_honeycomb_cornered_white";
	public static final String GLASS_HONEYCOMB_CORNERED_GREY = "glass_honeycomb_cornered_grey";
	public static final String GLASS_HONEYCOMB_CORNERED_PINK = "glass_honeycomb_cornered_pink";
	public static final String GLASS_HONEYCOMB_CORNERED_RED = "glass_honeycomb_cornered_red";
	public static final String GLASS_HONEYCOMB_CORNERED_LAVENDER = "glass_honeycomb_cornered_lav";

	// honeycomb none
	public static final String GLASS_HONEYCOMB_NONE_WHITE = "glass_honeycomb_none_white";
	public static final String GLASS_HONEYCOMB_NONE_GREY = "glass_honeycomb_none_grey";
	public static final String GLASS_HONEYCOMB_NONE_PINK = "glass_honeycomb_none_pink";
	public static final String GLASS_HONEYCOMB_NONE_RED = "glass_honeycomb_none_red";
	public static final String GLASS_HONEYCOMB_NONE_LAVENDER = "glass_honeycomb_none_lav";

	// honeycomb black
	public static final String GLASS_HONEYCOMB_BLACK_WHITE = "glass_honeycomb_black_white";
	public static final String GLASS_HONEYCOMB_BLACK_GREY = "glass_honeycomb_black_grey";
	public static final String GLASS_HONEYCOMB_BLACK_PINK = "glass_honeycomb_black_pink";
	public static final String GLASS_HONEYCOMB_BLACK_RED = "glass_honeycomb_black_red";
	public static final String GLASS_HONEYCOMB_BLACK_LAVENDER = "glass_honeycomb_black_lav";

	// ledclock clear
	public static final String GLASS_LEDCLOCK_CLEAR_LAVENDER = "glass_ledclock_clear_lav";
	/**
	 * Ledclock names follow "glass_ledclock_" + variant + "_" + color; clear and none come in five
	 * colors, while the variant groups below cover fewer.
	 */
	public static final String GLASS_LEDCLOCK_CLEAR_GREY = "glass_ledclock_clear_grey";
	public static final String GLASS_LEDCLOCK_CLEAR_PINK = "glass_ledclock_clear_pink";
	public static final String GLASS_LEDCLOCK_CLEAR_RED = "glass_ledclock_clear_red";
	public static final String GLASS_LEDCLOCK_CLEAR_GREEN = "glass_ledclock_clear_green";

	// ledclock clearbev
	public static final String GLASS_LEDCLOCK_CLEARBEV_LAVENDER = "glass_ledclock_clearbev_lav";
	/**
	 * The clearbev variant has only lav, grey and red.
	 */
	public static final String GLASS_LEDCLOCK_CLEARBEV_GREY = "glass_ledclock_clearbev_grey";
	public static final String GLASS_LEDCLOCK_CLEARBEV_RED = "glass_ledclock_clearbev_red";

	// ledclock none
	public static final String GLASS_LEDCLOCK_NONE_LAVENDER = "glass_ledclock_none_lav";
	public static final String GLASS_LEDCLOCK_NONE_GREY = "glass_ledclock_none_grey";
	public static final String GLASS_LEDCLOCK_NONE_PINK = "glass_ledclock_none_pink";
	public static final String GLASS_LEDCLOCK_NONE_RED = "glass_ledclock_none_red";
	public static final String GLASS_LEDCLOCK_NONE_GREEN = "glass_ledclock_none_green";
	
	// ledclock blue
	public static final String GLASS_LEDCLOCK_BLUE_GREY = "glass_ledclock_blue_grey";
	
	// ledclock big
	public static final String GLASS_LEDCLOCK_BIG_RED = "glass_ledclock_big_red";
	public static final String GLASS_LEDCLOCK_BIG_LAVENDER = "glass_ledclock_big_lav";
	
	// ledclock metal
	public static final String GLASS_LEDCLOCK_METAL_RED = "glass_ledclock_metal_red";
	/**
	 * Like big, the metal variant has only red and lav.
	 */
	public static final String GLASS_LEDCLOCK_METAL_LAVENDER = "glass_ledclock_metal_lav";
	
	// flipclock
	public static final String GLASS_FLIPCLOCK2_WHITE_BLACK = "glass_flipclock2_white_black";
	/**
	 * Despite the heading, every value in this group starts with "glass_flipclock2", the same
	 * prefix as the flipclock2 group; flip clock names add two color segments and an optional
	 * "_serif".
	 */
	public static final String GLASS_FLIPCLOCK2_BLACK_WHITE = "glass_flipclock2_black_white";
	public static final String GLASS_FLIPCLOCK2_BLACK_PINK = "glass_flipclock2_black_pink";
	public static final String GLASS_FLIPCLOCK2_WHITE_BLACK_SERIF = "glass_flipclock2_white_black_serif";
	public static final String GLASS_FLIPCLOCK2_BLACK_WHITE_SERIF = "glass_flipclock2_black_white_serif";
	
	// flipclock1
	public static final String GLASS_FLIPCLOCK1_CLEAR_STEEL_SERIF = "glass_flipclock1_clear_steel_serif";
	/**
	 * The flipclock1 group has only serif variants.
	 */
	public static final String GLASS_FLIPCLOCK1_WHITE_BLACK_SERIF = "glass_flipclock1_white_black_serif";
	public static final String GLASS_FLIPCLOCK1_IVORY_BLACK_SERIF = "glass_flipclock1_ivory_black_serif";

	// flipclock2
	public static final String GLASS_FLIPCLOCK2_CLEAR_STEEL = "glass_flipclock2_clear_steel";
	/**
	 * GLASS_FLIPCLOCK2_CLEAR_STEEL is the only clear-steel name without the serif segment.
	 */
	public static final String GLASS_FLIPCLOCK2_CLEAR_STEEL_SERIF = "glass_flipclock2_clear_steel_serif";
	public static final String GLASS_FLIPCLOCK2_IVORY_BLACK_SERIF = "glass_flipclock2_ivory_black_serif";
	

}
