/*
 * Describes the grid theme's clock choice as a WidgetOption built on first use, with 35 clock face
 * ids paired by index with preview drawables, a default and an action string for changes. The two
 * constructors only forward to Clock, passing the abbreviated flag through when one is given.
 * getOption does not read that flag, so both forms build the same description.
 */
package dorrarix.hdwidgets.themes.grid.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.Clock;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class GridClock extends Clock implements IWidgetComponent {
    /**
     * Cached description, null until getOption first runs; each GridClock instance holds its own.
     */
    private WidgetOption option;

    public GridClock() {
        super();
    }

    /**
     * Forwards the flag to Clock; Grid4x2Header builds its clock with new GridClock(true).
     */
    public GridClock(boolean abbreviated) {
        super(abbreviated);
    }

    @Override
    public WidgetOption getOption() {
        // Filled once; later calls return the same object, so edits to its fields persist.
        if (option == null) {
            option = new WidgetOption();
            // The id is the inherited $themeId with "_clock" appended, which keeps it apart from
            // the "_bg" suffix GridBackground uses for the same theme.
            option.id = $themeId + "_clock";
            option.titleResourceId = R.string.clock;
            option.previewResourceId = R.id.clock;
            // The default is the first entry of optionIds, so its preview is index 0 of resources.
            option.defaultValue = "standard_ledclock_blue_grey";
            // 35 ids in three groups: 15 ledclock, 7 flipclock2 and 13 honeycomb faces. Several
            // equal StandardResources constants; for example, STANDARD_HONEYCOMB_BLACK_LAVENDER
            // yields "standard_honeycomb_black_lav".
            option.optionIds = new String[]{"standard_ledclock_blue_grey", "standard_ledclock_big_red",
                    "standard_ledclock_big_lav", "standard_ledclock_clear_pink", "standard_ledclock_clear_lav",
                    "standard_ledclock_clear_grey", "standard_ledclock_clear_red", "standard_ledclock_clear_green",
                    "standard_ledclock_clearbev_red", "standard_ledclock_clearbev_lav",
                    "standard_ledclock_clearbev_grey", "standard_ledclock_metal_red",
                    "standard_ledclock_metal_lav", "standard_ledclock_none_grey", "standard_ledclock_none_red",
                    "standard_flipclock2_white_black", "standard_flipclock2_clear_steel", "standard_flipclock2_black_white",
                    "standard_flipclock2_black_pink", "standard_flipclock2_white_black_serif",
                    "standard_flipclock2_clear_steel_serif", "standard_flipclock2_black_white_serif",
                    "standard_honeycomb_cornered_white", "standard_honeycomb_cornered_lav",
                    "standard_honeycomb_cornered_pink", "standard_honeycomb_black_grey",
                    "standard_honeycomb_black_red", "standard_honeycomb_black_lav",
                    "standard_honeycomb_black_pink", "standard_honeycomb_black_white",
                    "standard_honeycomb_half_white",
                    "standard_honeycomb_half_grey", "standard_honeycomb_half_red",
                    "standard_honeycomb_none_white", "standard_honeycomb_none_red"};

            // Matched to optionIds by position, each drawable is its id with a "preview_" prefix;
            // for example, index 15 "standard_flipclock2_white_black" maps to
            // preview_standard_flipclock2_white_black. Both arrays hold 35 entries, so an added
            // face goes at the same index in each.
            option.resources = new int[]{R.drawable.preview_standard_ledclock_blue_grey, R.drawable.preview_standard_ledclock_big_red,
                    R.drawable.preview_standard_ledclock_big_lav, R.drawable.preview_standard_ledclock_clear_pink,
                    R.drawable.preview_standard_ledclock_clear_lav, R.drawable.preview_standard_ledclock_clear_grey,
                    R.drawable.preview_standard_ledclock_clear_red, R.drawable.preview_standard_ledclock_clear_green,
                    R.drawable.preview_standard_ledclock_clearbev_red, R.drawable.preview_standard_ledclock_clearbev_lav,
                    R.drawable.preview_standard_ledclock_clearbev_grey, R.drawable.preview_standard_ledclock_metal_red,
                    R.drawable.preview_standard_ledclock_metal_lav, R.drawable.preview_standard_ledclock_none_grey,
                    R.drawable.preview_standard_ledclock_none_red, R.drawable.preview_standard_flipclock2_white_black,
                    R.drawable.preview_standard_flipclock2_clear_steel,
                    R.drawable.preview_standard_flipclock2_black_white, R.drawable.preview_standard_flipclock2_black_pink,
                    R.drawable.preview_standard_flipclock2_white_black_serif, R.drawable.preview_standard_flipclock2_clear_steel_serif,
                    R.drawable.preview_standard_flipclock2_black_white_serif, R.drawable.preview_standard_honeycomb_cornered_white,
                    R.drawable.preview_standard_honeycomb_cornered_lav, R.drawable.preview_standard_honeycomb_cornered_pink,
                    R.drawable.preview_standard_honeycomb_black_grey, R.drawable.preview_standard_honeycomb_black_red,
                    R.drawable.preview_standard_honeycomb_black_lav, R.drawable.preview_standard_honeycomb_black_pink,
                    R.drawable.preview_standard_honeycomb_black_white, R.drawable.preview_standard_honeycomb_half_white,
                    R.drawable.preview_standard_honeycomb_half_grey, R.drawable.preview_standard_honeycomb_half_red,
                    R.drawable.preview_standard_honeycomb_none_white, R.drawable.preview_standard_honeycomb_none_red};

            // Action string for clock changes, separate from the background's BACKGROUND_CHANGED
            // value.
            option.intent = "dorrarix.hdwidgets.widgets.components.CLOCK_CHANGED";
        }

        return option;
    }
}
