/*
 * Puts the action bar into list navigation with one entry per theme plus a trailing add-more
 * entry, and routes selections to a listener. init finds the wanted theme's position by unique id,
 * builds the items with getSpinnerItems, installs the adapter and navigation callback, and selects
 * the matched position. The callback sends a theme entry to onThemeChanged and the trailing entry
 * to onAddMoreClick. update reruns init with a new theme list and keeps the given theme selected
 * while it is still present.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme dropdown shown as the action bar list navigation.
 */
public class WidgetThemeSpinner
{
    protected OnThemeSelectionListener mListener;
    protected List<ThemeDropdownItem> mDropdownItems;
    /**
     * Text for the trailing add-more entry. ThemeDropdownItem.toString reads it, so init loads it
     * before building the items.
     */
    protected String mAddMoreLabel;

    public interface OnThemeSelectionListener
    {
        public void onThemeChanged(WidgetTheme theme);

        public void onAddMoreClick();
    }

    protected ActionBar.OnNavigationListener mOnNavigationListener =
        new ActionBar.OnNavigationListener()
        {
            // The index points into mDropdownItems, and true is returned for both kinds of entry,
            // marking the event as handled.
            @Override
            public boolean onNavigationItemSelected(int index, long itemId)
            {
                WidgetTheme theme = mDropdownItems.get(index).theme;

                // The last item has no theme: it asks for more widget packs.
                if (theme == null)
                {
                    if (mListener != null)
                    {
                        mListener.onAddMoreClick();
                    }
                    return true;
                }

                if (mListener != null)
                {
                    mListener.onThemeChanged(theme);
                }

                return true;
            }
        };

    public WidgetThemeSpinner(
        CoreActivity activity,
        List<WidgetTheme> themes,
        WidgetTheme selectedTheme,
        WidgetSize selectedSize,
        OnThemeSelectionListener listener)
    {
        mListener = listener;
        init(activity, themes, selectedTheme, selectedSize);
    }

    protected void init(
        CoreActivity activity, List<WidgetTheme> themes, WidgetTheme theme, WidgetSize size)
    {
        L.d();
        ActionBar bar = activity.getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(false);
        // matchIndex stays 0 when theme is null or no theme shares its unique id, so the first
        // theme is selected; for example, a match at the third theme gives 2.
        int index = 0;
        int matchIndex = index;

        for (WidgetTheme innerTheme : themes)
        {
            if (theme != null
                && innerTheme.getUniqueId().equals(theme.getUniqueId()))
            {
                matchIndex = index;
                break;
            }

            index++;
        }

        mAddMoreLabel = activity.getString(R.string.theme_spinner_add_more);
        mDropdownItems = getSpinnerItems(theme, themes, size);
        Context context = activity.getSupportActionBar().getThemedContext();

        ArrayAdapter<ThemeDropdownItem> listAdapter =
            new ArrayAdapter<ThemeDropdownItem>(
                context,
                R.layout.sherlock_spinner_item,
                mDropdownItems);

        listAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
        bar.setListNavigationCallbacks(listAdapter, mOnNavigationListener);

        // Selects only when the bar is not already at the matched position, so the same index is
        // not selected again.
        if (bar.getSelectedNavigationIndex() != matchIndex)
        {
            bar.setSelectedNavigationItem(matchIndex);
        }
    }

    /**
     * Keeps the themes' order so positions line up with those counted in init, and the null-theme
     * entry goes last at index themes.size(); for example, two themes take positions 0 and 1 and
     * add-more takes 2.
     */
    protected List<ThemeDropdownItem> getSpinnerItems(
        WidgetTheme theme, List<WidgetTheme> themes, WidgetSize size)
    {

        List<ThemeDropdownItem> dropdownItems = new ArrayList<WidgetThemeSpinner.ThemeDropdownItem>();

        for (WidgetTheme innerTheme : themes)
        {
            dropdownItems.add(new ThemeDropdownItem(innerTheme));
        }
        dropdownItems.add(new ThemeDropdownItem(null));

        return dropdownItems;
    }

    /**
     * oldTheme picks the preselected entry by unique id within newThemes, and newSize is passed
     * through to init.
     */
    public void update(
        CoreActivity activity,
        List<WidgetTheme> newThemes,
        WidgetTheme oldTheme,
        WidgetSize newSize)
    {
        init(activity, newThemes, oldTheme, newSize);
    }

    /**
     * One navigation row, where a null theme marks the add-more entry.
     */
    protected class ThemeDropdownItem
    {
        public WidgetTheme theme;
        public int count;

        public ThemeDropdownItem(WidgetTheme theme)
        {
            this.theme = theme;
        }

        public ThemeDropdownItem(WidgetTheme theme, int count)
        {
            this.theme = theme;
            this.count = count;
        }

        @Override
        public String toString()
        {
            // Items from the one-argument constructor keep count 0 and show the bare title, while
            // a positive count is appended; for example, count 4 gives the title then " (4)".
            if (theme == null)
            {
                return mAddMoreLabel;
            }
            return
                count > 0
                ? new StringBuilder()
                    .append(theme.getTitle())
                    .append(" (").append(count).append(")")
                    .toString()
                : theme.getTitle();
        }
    }
}
