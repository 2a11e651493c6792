/*
 * Builds a size dropdown in the action bar spinner for one theme and reports user size changes to
 * a listener. init gets the spinner from the activity. getItems makes one item per enabled size,
 * holding that size's enabled widget count, and records the item matching the requested size.
 * getSelectedItemIndex turns that item into the position to preselect. The item listener skips the
 * first selection callback and then forwards only selections whose size differs from
 * mSelectedItem, while reset rebuilds everything through init with a new theme and size.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.hdwidgets.models.WidgetTheme;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Size dropdown shown in the action bar for the sizes of a widget theme.
 */
public class WidgetSizeSpinner
{
    protected WidgetTheme mTheme;
    protected List<SizeDropDownItem> mDropDownItems;
    /**
     * Holds the item whose size is current. Items are compared by size only, so a rebuilt item for
     * the same size counts as the same selection.
     */
    protected SizeDropDownItem mSelectedItem;
    protected Spinner mSpinner;
    /**
     * Cleared after the first onItemSelected call and never set back by init or reset, so only the
     * callback after the first adapter setup is skipped.
     */
    protected boolean mIsFirstTimeOnItemSelectedCalled = true;
    protected OnWidgetSizeSelectedListener mListener;

    protected final AdapterView.OnItemSelectedListener mOnItemSelectedListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id)
            {
                L.d();
                // The index is a position in mDropDownItems, the same list that backs the adapter,
                // so the two stay aligned.
                SizeDropDownItem item = mDropDownItems.get(index);

                // Choosing the size already shown, or having no listener, neither updates
                // mSelectedItem nor notifies anyone.
                if (mListener != null
                    && !mIsFirstTimeOnItemSelectedCalled
                    && (mSelectedItem == null
                        || !mSelectedItem.equals(item)))
                {
                    mSelectedItem = item;
                    mListener.onWidgetSizeSelected(item.size);
                }

                //The first call to onItemSelected is not a user selection and is ignored.
                mIsFirstTimeOnItemSelectedCalled = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        };

    public WidgetSizeSpinner(
        CoreActivity activity,
        WidgetTheme theme,
        WidgetSize firstSize,
        OnWidgetSizeSelectedListener listener)
    {
        mListener = listener;
        init(activity, theme, firstSize);
    }

    protected void init(CoreActivity activity, WidgetTheme theme, WidgetSize size)
    {
        L.d();
        mSpinner = activity.getActionbarSpinnerView();

        // Without a spinner nothing else is set up, so the fields keep any earlier values or stay
        // null.
        if (mSpinner == null)
        {
            L.e("Can't intialize, spinner is null");
        }
        else
        {
            // mTheme must be assigned before getItems runs, because getItems reads each size's
            // widget list from it.
            mTheme = theme;
            Context context = activity.getSupportActionBar().getThemedContext();
            mDropDownItems = getItems(mTheme, size);
            L.d("size items :%s", mDropDownItems.size());

            ArrayAdapter<SizeDropDownItem> spinnerAdapter =
                new ArrayAdapter<SizeDropDownItem>(
                    context,
                    R.layout.sherlock_spinner_item,
                    mDropDownItems);

            spinnerAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            mSpinner.setAdapter(spinnerAdapter);
            mSpinner.setVisibility(View.VISIBLE);
            mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
            // Preselects the item for the requested size, or position 0 when no item matches.
            mSpinner.setSelection(getSelectedItemIndex());
        }
    }

    /**
     * Lists every enabled size of the theme in order, each with its number of enabled widgets; for
     * example, three enabled widgets give a count of 3. mSelectedItem is set only when a size
     * equals firstSize, so otherwise it keeps its earlier value.
     */
    public List<SizeDropDownItem> getItems(WidgetTheme theme, WidgetSize firstSize)
    {
        List<SizeDropDownItem> items = new ArrayList<WidgetSizeSpinner.SizeDropDownItem>();

        List<WidgetSize> sizes = theme.getEnabledWidgetSizes();

        for (WidgetSize size : sizes)
        {
            List<WidgetModel> widgetModels = mTheme.getEnabledWidgets(size);

            //Sizes without enabled widgets are still listed.
            SizeDropDownItem item =
                new SizeDropDownItem(
                    size,
                    widgetModels.size());

            items.add(item);

            if (item.size.equals(firstSize))
            {
                mSelectedItem = item;
            }
        }

        return items;
    }

    /**
     * Does a linear search by size for mSelectedItem. When nothing is selected it logs the theme
     * id plus an exception and returns 0, and when the selected size is missing from the list it
     * returns 0 without logging.
     */
    public int getSelectedItemIndex()
    {
        if (mSelectedItem != null)
        {
            for (int index = 0; index < mDropDownItems.size(); index++)
            {
                SizeDropDownItem item = mDropDownItems.get(index);

                if (mSelectedItem.equals(item))
                {
                    return index;
                }
            }
        }
        else
        {
            ExceptionLogger.log(
                "themeId",
                mTheme != null
                    ? mTheme.getUniqueId()
                    : null);

            ExceptionLogger.log(
                new Exception("mSelectedItem is null"));
        }

        return 0;
    }

    public void reset(CoreActivity activity, WidgetTheme theme, WidgetSize firstSize)
    {
        init(activity, theme, firstSize);
    }

    public void show()
    {
        mSpinner.setVisibility(View.VISIBLE);
    }

    public void hide()
    {
        mSpinner.setVisibility(View.GONE);
    }

    /**
     * Detaches the listener so later selection changes are not forwarded; only init attaches it
     * again.
     */
    public void onStop()
    {
        mSpinner.setOnItemSelectedListener(null);
    }

    public interface OnWidgetSizeSelectedListener
    {
        public abstract void onWidgetSizeSelected(WidgetSize size);
    }

    /**
     * One dropdown row, pairing a size with its enabled widget count.
     */
    class SizeDropDownItem
    {
        public WidgetSize size;
        public int count;

        public SizeDropDownItem(WidgetSize size, int count)
        {
            this.size = size;
            this.count = count;
        }

        @Override
        public String toString()
        {
            // Shows the short title followed by the count; for example, a size with 3 enabled
            // widgets shows its short title then " (3)".
            return
                new StringBuilder()
                    .append(size.getShortTitle())
                    .append(" (").append(count).append(")")
                    .toString();
        }

        /**
         * Compares sizes only and ignores count. The argument must be non-null.
         */
        public boolean equals(SizeDropDownItem item)
        {
            return item.size.equals(size);
        }
    }
}
