/*
 * Lets the user choose which widget sizes are enabled, with one checkbox per entry in
 * WidgetSize.ALL_SIZES. Before the first save, the sizes listed for the device start checked;
 * after that, each size shows its own enabled state. onPause enables or disables each size to
 * match its box, then sets a saved marker.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.os.Bundle;
import android.widget.ListView;

import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetSize;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.List;

public class FilterWidgetsPrefs extends ListBaseFragment {

    protected static final String FILTER_WIDGET_KEY = "filter-widgets-pref";
    protected SharedPrefDataStore mDataStore;

    public FilterWidgetsPrefs() {
        super();
        mType = FragmentType.CHILD;
    }

    @Override
    public List<String> getParentFragments() {
        List<String> parents = new ArrayList<String>();
        parents.add(MainPrefsFragment.class.getSimpleName());
        parents.add(PrefsFragment.class.getSimpleName());
        return parents;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mDataStore = new SharedPrefDataStore(getActivity(), FILTER_WIDGET_KEY);
        // Index i in mChecked, in the rows and in ALL_SIZES names the same size; onPause relies on
        // this to map the boxes back to sizes.
        mChecked = getCheckedArray(WidgetSize.ALL_SIZES);
        List<WrapperContent> data = new ArrayList<WrapperContent>();
        for (int i = 0; i < mChecked.length; i++) {
            WrapperContent wrapperContent = new WrapperContent(WidgetSize.ALL_SIZES[i].getTitle(),
                    mChecked[i]);
            data.add(wrapperContent);
        }

        ListView list = (ListView) getView().findViewById(android.R.id.list);
        ListBaseAdapter adapter =
                new ListBaseAdapter(getActivity(), R.layout.fragment_list_row, data);
        list.setAdapter(adapter);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.widget_sizes));
    }

    protected boolean[] getCheckedArray(WidgetSize[] widgetSizes) {
        boolean[] checked = new boolean[widgetSizes.length];
        if (mDataStore.contains("saved")) {
            for (int i = 0; i < widgetSizes.length; i++) {
                checked[i] = widgetSizes[i].isEnabled();
            }
        } else {
            // On the first visit a row is checked when its size equals one returned for the
            // device. If the device list holds two sizes, only those two rows start checked.
            WidgetSize[] widgetSizesForDevice = WidgetSize.getWidgetSizesForDevice();
            for (WidgetSize widgetSize : widgetSizesForDevice) {
                for (int i = 0; i < widgetSizes.length; i++) {
                    boolean equals = widgetSize.equals(widgetSizes[i]);
                    if (equals) {
                        checked[i] = true;
                    }
                }
            }
        }
        return checked;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < mChecked.length; i++) {
            WidgetSize widgetSize = WidgetSize.ALL_SIZES[i];
            if (mChecked[i]) {
                widgetSize.enable();
            } else {
                widgetSize.disable();
            }
        }
        // The marker is written after the sizes are updated, so the next visit reads isEnabled
        // instead of the device defaults.
        mDataStore.putBoolean("saved", true);
        L.i("saved widget choices");
    }
}
