/*
 * Defines string constants for the standard theme: single-word tokens, then ids built by joining
 * tokens with underscores for backgrounds, flip, honeycomb and LED clock faces, sidebars and
 * switches. Each is a static final String made only of constants, so Java folds it to one literal
 * at compile time and copies it into every class that uses it. A changed value reaches those
 * classes only after they are recompiled. The built ids match literals used in the grid
 * components, such as "standard_bg_sapphire" in GridBackground.
 */
package dorrarix.hdwidgets.themes.standard;

public class StandardResources {
    /**
     * Word tokens. The ids below are formed from these plus underscores and a few inline literal
     * words, so changing a token renames every id built from it.
     */
    public static final String BIG = "big";
    public static final String BLACK = "black";
    public static final String BLUE = "blue";
    /**
     * Holds "bg_none" with no theme prefix, the same id GridBackground lists for its no-background
     * choice; STANDARD_BG_NONE below yields the different "standard_bg_none".
     */
    public static final String BG_NONE = "bg_none";
    public static final String CLEAR = "clear";
    public static final String CLEARBEV = "clearbev";
    public static final String DARK = "dark";
    public static final String FLIPCLOCK = "flipclock";
    public static final String FROST = "frost";
    /**
     * Numbered variants of FLIPCLOCK, "flipclock1" and "flipclock2", used as the second part of
     * the flip clock ids below.
     */
    public static final String FLIPCLOCK1 = FLIPCLOCK + "1";
    public static final String FLIPCLOCK2 = FLIPCLOCK + "2";
    public static final String GOLD = "gold";
    public static final String GREEN = "green";
    public static final String GREY = "grey";
    public static final String HALF = "half";
    public static final String HONEYCOMB = "honeycomb";
    public static final String IVORY = "ivory";
    /**
     * Abbreviated token, so every id built with LAVENDER ends in "_lav" rather than "_lavender",
     * matching the clock and background ids in the grid components.
     */
    public static final String LAVENDER = "lav";
    public static final String LEDCLOCK = "ledclock";
    public static final String METAL = "metal";
    /**
     * Used in the middle of clock ids and at the end of STANDARD_BG_NONE.
     */
    public static final String NONE = "none";
    public static final String PINK = "pink";
    public static final String PLATINUM = "platinum";
    public static final String RED = "red";
    public static final String ROUNDED = "rounded";
    public static final String SAPPHIRE = "sapphire";
    public static final String SERIF = "serif";
    public static final String STANDARD = "standard";
    public static final String STEEL = "steel";
    public static final String WHITE = "white";

    /**
     * Background ids take the form standard_bg_<colour>; for example, STANDARD_BG_BLACK is
     * "standard_bg_black". Twelve of these thirteen equal entries in GridBackground's optionIds,
     * all but STANDARD_BG_NONE.
     */
    public static final String STANDARD_BG_BLACK = STANDARD + "_bg_" + BLACK;
    public static final String STANDARD_BG_BLUE = STANDARD + "_bg_" + BLUE;
    public static final String STANDARD_BG_CLEAR = STANDARD + "_bg_" + CLEAR;
    public static final String STANDARD_BG_DARK = STANDARD + "_bg_" + DARK;
    public static final String STANDARD_BG_GOLD = STANDARD + "_bg_" + GOLD;
    public static final String STANDARD_BG_FROST = STANDARD + "_bg_" + FROST;
    public static final String STANDARD_BG_GREY = STANDARD + "_bg_" + GREY;
    public static final String STANDARD_BG_LAV = STANDARD + "_bg_" + LAVENDER;
    public static final String STANDARD_BG_METAL = STANDARD + "_bg_" + METAL;
    public static final String STANDARD_BG_NONE = STANDARD + "_bg_" + NONE;
    public static final String STANDARD_BG_PLATINUM = STANDARD + "_bg_" + PLATINUM;
    public static final String STANDARD_BG_RED = STANDARD + "_bg_" + RED;
    /**
     * Equals GridBackground's default value, "standard_bg_sapphire".
     */
    public static final String STANDARD_BG_SAPPHIRE = STANDARD + "_bg_" + SAPPHIRE;

    /**
     * Flip clock ids join standard, the variant and two colour words, with an optional trailing
     * serif; this one is "standard_flipclock1_clear_steel_serif".
     */
    public static final String STANDARD_FLIPCLOCK1_CLEAR_STEEL_SERIF = STANDARD + "_" +
            FLIPCLOCK1 + "_" +
            CLEAR + "_" +
            STEEL + "_" +
            SERIF;

    /**
     * Uses the ivory token: "standard_flipclock1_ivory_black_serif".
     */
    public static final String STANDARD_FLIPCLOCK1_IVORY_BLACK_SERIF = STANDARD + "_" +
            FLIPCLOCK1 + "_" +
            IVORY + "_" +
            BLACK + "_" +
            SERIF;

    public static final String STANDARD_FLIPCLOCK1_WHITE_BLACK_SERIF = STANDARD + "_" +
            FLIPCLOCK1 + "_" +
            WHITE + "_" +
            BLACK + "_" +
            SERIF;

    /**
     * Four-part form without the serif suffix, "standard_flipclock2_black_pink", which GridClock
     * lists among its options.
     */
    public static final String STANDARD_FLIPCLOCK2_BLACK_PINK = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            BLACK + "_" +
            PINK;

    public static final String STANDARD_FLIPCLOCK2_BLACK_WHITE = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            BLACK + "_" +
            WHITE;

    /**
     * Five-part serif form, "standard_flipclock2_black_white_serif", which is GridClock's index
     * 21.
     */
    public static final String STANDARD_FLIPCLOCK2_BLACK_WHITE_SERIF = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            BLACK + "_" +
            WHITE + "_" +
            SERIF;

    public static final String STANDARD_FLIPCLOCK2_CLEAR_STEEL = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            CLEAR + "_" +
            STEEL;

    public static final String STANDARD_FLIPCLOCK2_CLEAR_STEEL_SERIF = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            CLEAR + "_" +
            STEEL + "_" +
            SERIF;

    public static final String STANDARD_FLIPCLOCK2_IVORY_BLACK_SERIF = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            IVORY + "_" +
            BLACK + "_" +
            SERIF;

    /**
     * Yields "standard_flipclock2_white_black", which is GridClock's index 15.
     */
    public static final String STANDARD_FLIPCLOCK2_WHITE_BLACK = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            WHITE + "_" +
            BLACK;

    public static final String STANDARD_FLIPCLOCK2_WHITE_BLACK_SERIF = STANDARD + "_" +
            FLIPCLOCK2 + "_" +
            WHITE + "_" +
            BLACK + "_" +
            SERIF;

    /**
     * Honeycomb ids follow standard_honeycomb_<style>_<colour>, with the style black, cornered,
     * half or none; for example, "standard_honeycomb_black_grey".
     */
    public static final String STANDARD_HONEYCOMB_BLACK_GREY = STANDARD + "_" +
            HONEYCOMB + "_" +
            BLACK + "_" +
            GREY;

    /**
     * LAVENDER makes this "standard_honeycomb_black_lav", GridClock's entry at index 27.
     */
    public static final String STANDARD_HONEYCOMB_BLACK_LAVENDER = STANDARD + "_" +
            HONEYCOMB + "_" +
            BLACK + "_" +
            LAVENDER;

    public static final String STANDARD_HONEYCOMB_BLACK_PINK = STANDARD + "_" +
            HONEYCOMB + "_" +
            BLACK + "_" +
            PINK;

    public static final String STANDARD_HONEYCOMB_BLACK_RED = STANDARD + "_" +
            HONEYCOMB + "_" +
            BLACK + "_" +
            RED;

    public static final String STANDARD_HONEYCOMB_BLACK_WHITE = STANDARD + "_" +
            HONEYCOMB + "_" +
            BLACK + "_" +
            WHITE;

    /**
     * The cornered style word is an inline literal rather than a token, so it is spelled out in
     * each of the five cornered ids and must be changed in all of them together.
     */
    public static final String STANDARD_HONEYCOMB_CORNERED_GREY = STANDARD + "_" +
            HONEYCOMB + "_" +
            "cornered" + "_" +
            GREY;

    public static final String STANDARD_HONEYCOMB_CORNERED_LAVENDER = STANDARD + "_" +
            HONEYCOMB + "_" +
            "cornered" + "_" +
            LAVENDER;

    public static final String STANDARD_HONEYCOMB_CORNERED_PINK = STANDARD + "_" +
            HONEYCOMB + "_" +
            "cornered" + "_" +
            PINK;

    public static final String STANDARD_HONEYCOMB_CORNERED_RED = STANDARD + "_" +
            HONEYCOMB + "_" +
            "cornered" + "_" +
            RED;

    public static final String STANDARD_HONEYCOMB_CORNERED_WHITE = STANDARD + "_" +
            HONEYCOMB + "_" +
            "cornered" + "_" +
            WHITE;

    /**
     * Each of the four honeycomb styles has the same five colours (grey, lav, pink, red and
     * white), giving 20 honeycomb ids in all.
     */
    public static final String STANDARD_HONEYCOMB_HALF_GREY = STANDARD + "_" +
            HONEYCOMB + "_" +
            HALF + "_" +
            GREY;

    public static final String STANDARD_HONEYCOMB_HALF_LAVENDER = STANDARD + "_" +
            HONEYCOMB + "_" +
            HALF + "_" +
            LAVENDER;

    public static final String STANDARD_HONEYCOMB_HALF_PINK = STANDARD + "_" +
            HONEYCOMB + "_" +
            HALF + "_" +
            PINK;

    public static final String STANDARD_HONEYCOMB_HALF_RED = STANDARD + "_" +
            HONEYCOMB + "_" +
            HALF + "_" +
            RED;

    public static final String STANDARD_HONEYCOMB_HALF_WHITE = STANDARD + "_" +
            HONEYCOMB + "_" +
            HALF + "_" +
            WHITE;

    /**
     * The none style; for example, "standard_honeycomb_none_grey". Only its white and red forms
     * appear in GridClock's options.
     */
    public static final String STANDARD_HONEYCOMB_NONE_GREY = STANDARD + "_" +
            HONEYCOMB + "_" +
            NONE + "_" +
            GREY;

    public static final String STANDARD_HONEYCOMB_NONE_LAVENDER = STANDARD + "_" +
            HONEYCOMB + "_" +
            NONE + "_" +
            LAVENDER;

    public static final String STANDARD_HONEYCOMB_NONE_PINK = STANDARD + "_" +
            HONEYCOMB + "_" +
            NONE + "_" +
            PINK;

    public static final String STANDARD_HONEYCOMB_NONE_RED = STANDARD + "_" +
            HONEYCOMB + "_" +
            NONE + "_" +
            RED;

    public static final String STANDARD_HONEYCOMB_NONE_WHITE = STANDARD + "_" +
            HONEYCOMB + "_" +
            NONE + "_" +
            WHITE;

    /**
     * LED clock ids follow standard_ledclock_<style>_<colour>; for example,
     * STANDARD_LEDCLOCK_BIG_LAVENDER is "standard_ledclock_big_lav".
     */
    public static final String STANDARD_LEDCLOCK_BIG_LAVENDER = STANDARD + "_" +
            LEDCLOCK + "_" +
            BIG + "_" +
            LAVENDER;

    public static final String STANDARD_LEDCLOCK_BIG_RED = STANDARD + "_" +
            LEDCLOCK + "_" +
            BIG + "_" +
            RED;

    /**
     * Yields "standard_ledclock_blue_grey", GridClock's default clock face.
     */
    public static final String STANDARD_LEDCLOCK_BLUE_GREY = STANDARD + "_" +
            LEDCLOCK + "_" +
            BLUE + "_" +
            GREY;

    public static final String STANDARD_LEDCLOCK_CLEAR_GREEN = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEAR + "_" +
            GREEN;

    /**
     * The clear style comes in five colours here: green, grey, lav, pink and red.
     */
    public static final String STANDARD_LEDCLOCK_CLEAR_GREY = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEAR + "_" +
            GREY;

    public static final String STANDARD_LEDCLOCK_CLEAR_LAVENDER = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEAR + "_" +
            LAVENDER;

    public static final String STANDARD_LEDCLOCK_CLEAR_PINK = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEAR + "_" +
            PINK;

    public static final String STANDARD_LEDCLOCK_CLEAR_RED = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEAR + "_" +
            RED;

    /**
     * CLEARBEV gives "clearbev" as one word, so these ids read
     * "standard_ledclock_clearbev_<colour>" and stay distinct from the clear ones above.
     */
    public static final String STANDARD_LEDCLOCK_CLEARBEV_GREY = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEARBEV + "_" +
            GREY;

    public static final String STANDARD_LEDCLOCK_CLEARBEV_LAVENDER = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEARBEV + "_" +
            LAVENDER;

    public static final String STANDARD_LEDCLOCK_CLEARBEV_RED = STANDARD + "_" +
            LEDCLOCK + "_" +
            CLEARBEV + "_" +
            RED;

    /**
     * Metal style, "standard_ledclock_metal_lav"; GridClock lists both the lav and red metal
     * faces.
     */
    public static final String STANDARD_LEDCLOCK_METAL_LAVENDER = STANDARD + "_" +
            LEDCLOCK + "_" +
            METAL + "_" +
            LAVENDER;

    public static final String STANDARD_LEDCLOCK_METAL_RED = STANDARD + "_" +
            LEDCLOCK + "_" +
            METAL + "_" +
            RED;

    /**
     * The none style has five colours here, and GridClock uses only the grey and red ones.
     */
    public static final String STANDARD_LEDCLOCK_NONE_GREY = STANDARD + "_" +
            LEDCLOCK + "_" +
            NONE + "_" +
            GREY;

    public static final String STANDARD_LEDCLOCK_NONE_LAVENDER = STANDARD + "_" +
            LEDCLOCK + "_" +
            NONE + "_" +
            LAVENDER;

    public static final String STANDARD_LEDCLOCK_NONE_PINK = STANDARD + "_" +
            LEDCLOCK + "_" +
            NONE + "_" +
            PINK;

    public static final String STANDARD_LEDCLOCK_NONE_RED = STANDARD + "_" +
            LEDCLOCK + "_" +
            NONE + "_" +
            RED;

    public static final String STANDARD_LEDCLOCK_NONE_GREEN = STANDARD + "_" +
            LEDCLOCK + "_" +
            NONE + "_" +
            GREEN;

    /**
     * Sidebar ids are bare words with no standard prefix: "switches" and "forecast".
     */
    public static final String STANDARD_SIDEBAR_SWITCHES = "switches";

    public static final String STANDARD_SIDEBAR_FORECAST = "forecast";

    /**
     * Switch ids take the form standard_switch_<name>, built from inline literals; for example,
     * "standard_switch_airplane".
     */
    public static final String STANDARD_SWITCH_AIRPLANE = STANDARD + "_" +
            "switch" + "_" +
            "airplane";

    public static final String STANDARD_SWITCH_AUTOBRIGHTNESS = STANDARD + "_" +
            "switch" + "_" +
            "autobrightness";

    public static final String STANDARD_SWITCH_BLUETOOTH = STANDARD + "_" +
            "switch" + "_" +
            "bluetooh";

    public static final String STANDARD_SWITCH_TILTLOCK = STANDARD + "_" +
            "switch" + "_" +
            "tiltlock";

    public static final String STANDARD_SWITCH_WIFI = STANDARD + "_" +
            "switch" + "_" +
            "wifi";
}
