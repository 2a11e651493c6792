/*
 * Describes the grid theme's background choice as a WidgetOption built on first use: a
 * theme-scoped id, title and preview resources, a default, matched choice ids and drawables, and
 * an action string for changes.
 */
package dorrarix.hdwidgets.themes.grid.components;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.Background;
import dorrarix.hdwidgets.widgets.components.IWidgetComponent;
import dorrarix.hdwidgets.widgets.components.WidgetOption;

public class GridBackground extends Background implements IWidgetComponent {
    private WidgetOption option;

    @Override
    public WidgetOption getOption() {
        // Built once and cached, so later calls return this same object.
        if (option == null) {
            option = new WidgetOption();
            option.id = $themeId + "_bg";
            option.titleResourceId = R.string.background;
            option.previewResourceId = R.id.bg;
            option.defaultValue = "standard_bg_sapphire";
            // Matched to resources by index, 13 each: "standard_bg_sapphire" (index 0, also the
            // default) pairs with its drawable, and "bg_none" (index 12) pairs with
            // R.drawable.standard_bg_none; keep both arrays in step.
            option.optionIds = new String[]{"standard_bg_sapphire", "standard_bg_blue",
                    "standard_bg_black", "standard_bg_dark", "standard_bg_grey",
                    "standard_bg_frost", "standard_bg_clear", "standard_bg_gold", "standard_bg_lav",
                    "standard_bg_red", "standard_bg_metal", "standard_bg_platinum", "bg_none"};
            option.resources = new int[]{R.drawable.standard_bg_sapphire, R.drawable.standard_bg_blue,
                    R.drawable.standard_bg_black, R.drawable.standard_bg_dark, R.drawable.standard_bg_grey,
                    R.drawable.standard_bg_frost, R.drawable.standard_bg_clear, R.drawable.standard_bg_gold,
                    R.drawable.standard_bg_lav, R.drawable.standard_bg_red, R.drawable.standard_bg_metal,
                    R.drawable.standard_bg_platinum, R.drawable.standard_bg_none};
            option.intent = "dorrarix.hdwidgets.widgets.components.BACKGROUND_CHANGED";
        }

        return option;
    }
}
