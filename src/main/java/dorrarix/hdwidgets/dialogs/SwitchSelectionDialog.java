/*
 * A dialog fragment that lists switches for one widget option and reports the tapped switch to a
 * listener, then closes. The constructor decides which switches to list: for a Switches,
 * ColourformSwitches or IndicatorSwitches component whose getShowPreset() is false, or for an
 * IndicatorSwitch, the option's own value ids are used if there are any. In every other case,
 * every switch from SwitchManager is listed. The list is built once, at construction, and the
 * adapter and the click handler both read that same list. Instances are made only through
 * newInstance, since the constructor is private.
 */
package dorrarix.hdwidgets.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dorrarix.hdwidgets.components.IndicatorSwitch;
import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.model.SwitchModel;
import dorrarix.ui.dialog.BaseDialogFragment;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SwitchSelectionDialog extends BaseDialogFragment {
    protected WidgetModel mWidgetModel;
    SwitchAdapter mSwitchAdapter;
    protected WidgetOption mOption;
    protected boolean mIsIndicator;
    protected OnSwitchSelecteListener mOnSwitchSelecteListener;
    /**
     * True means the list is limited to mOption.values; for other component types it stays false.
     */
    private boolean mUseOptionValues = false;
    private ArrayList<SwitchModel> mSwitchList;
    protected Context mContext;
    private WidgetComponent mComponent;

    /**
     * Default listener: stores the switch id as the option's preview value and broadcasts
     * "dorrarix.hdwidgets.WIDGET_CHANGED" locally.
     */
    public static SwitchSelectionDialog newInstance(final Context context,
                                                    final WidgetModel widgetModel, final WidgetOption option) {
        return newInstance(context, widgetModel, option, new OnSwitchSelecteListener() {

            @Override
            public void onSelected(SwitchModel switchModel) {
                L.d();
                widgetModel.savePreviewOption(option, switchModel.getId());
                Util.announceLocalIntent(context, "dorrarix.hdwidgets.WIDGET_CHANGED");
            }
        });
    }

    /**
     * The caller supplies its own listener. A null listener is allowed, since the click handler
     * checks for it and only dismisses.
     */
    public static SwitchSelectionDialog newInstance(final Context context,
                                                    final WidgetModel widgetModel, final WidgetOption option,
                                                    OnSwitchSelecteListener listener) {
        return new SwitchSelectionDialog(context, widgetModel,
                option, listener);
    }

    private SwitchSelectionDialog(Context context, WidgetModel widgetModel,
                                  WidgetOption option, OnSwitchSelecteListener onSwitchSelecteListener) {
        mContext = context;
        mWidgetModel = widgetModel;
        mOption = option;
        mOnSwitchSelecteListener = onSwitchSelecteListener;

        mComponent = mWidgetModel.getStyle().getComponent(mOption);
        if (mComponent instanceof ColourformSwitches) {
            mUseOptionValues = !((ColourformSwitches) mComponent)
                    .getShowPreset();
        } else if (mComponent instanceof Switches) {
            mUseOptionValues = !((Switches) mComponent)
                    .getShowPreset();
        } else if (mComponent instanceof IndicatorSwitches) {
            mUseOptionValues = !((IndicatorSwitches) mComponent)
                    .getShowPreset();
        } else if (mComponent instanceof IndicatorSwitch) {
            mUseOptionValues = true;
        }
        // The indicator title is chosen by matching the component's toString() text, not by its
        // type.
        mIsIndicator = mComponent.toString().contains("Indicator");

        mSwitchList = new ArrayList<SwitchModel>();
        String[] values = null;
        if (mUseOptionValues) {
            values = mOption.values;
        }

        L.d("isIndicator:%s, mSwitchIds:%s skipPreset:%s", mIsIndicator,
                mSwitchList.size(), mUseOptionValues);
        // When the option has no values, or an empty array, the full switch set is used. With two
        // value ids, the dialog shows exactly those two rows, in the order they appear in values.
        if (values != null && values.length > 0) {
            for (String swId : values) {
                mSwitchList.add(SwitchesFactory.getSwitch(swId));
            }
        } else {
            for (SwitchModel sw : SwitchManager.getSwitches(mContext.getApplicationContext())) {
                mSwitchList.add(sw);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from XML are not applied
        // against the container.
        View v = inflater.inflate(R.layout.activity_list_switches, null);
        mSwitchAdapter = new SwitchAdapter(mContext, R.layout.list_item_switch,
                mSwitchList);
        ListView listView = (ListView) v.findViewById(android.R.id.list);
        listView.setAdapter(mSwitchAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes mSwitchList, the same list the adapter shows, so the row
                // and the reported switch match.
                SwitchModel sw = mSwitchList.get(position);
                if (mOnSwitchSelecteListener != null) {
                    mOnSwitchSelecteListener.onSelected(sw);
                }
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here, not in the constructor, because getDialog() is only available
        // once the fragment's dialog has been created.
        if (mIsIndicator) {
            getDialog()
                    .setTitle(getString(R.string.switch_select_indicator));
        } else {
            getDialog().setTitle(getString(R.string.switch_select_switch));
        }
    }

    /**
     * Fills each row with an icon taken from the theme's resource package for the switch id, plus
     * a title and description from SwitchesFactory for the same id. A position outside the list
     * leaves the row's views as they were, which matters when convertView is reused.
     */
    private class SwitchAdapter extends ArrayAdapter<SwitchModel> {

        private ArrayList<SwitchModel> items;
        private Context ctx;

        public SwitchAdapter(Context ctx, int textViewResourceId,
                             ArrayList<SwitchModel> objects) {
            super(ctx, textViewResourceId, objects);
            this.items = objects;
            this.ctx = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch, null);
            }
            ImageView iconIV = (ImageView) v.findViewById(R.id.icon);
            TextView labelTV = (TextView) v.findViewById(R.id.label);
            TextView descTV = (TextView) v.findViewById(R.id.description);

            if (position >= 0 && position < items.size()) {
                SwitchModel sw = items.get(position);
                String key = sw.getId();
                String pkg = mWidgetModel.getStyle().getTheme()
                        .getResourcePackageName();
                Drawable icon = SwitchIcons.getIconDrawable(ctx, pkg, key);
                iconIV.setImageDrawable(icon);
                SwitchModel sm = SwitchesFactory.getSwitch(key);
                labelTV.setText(sm.getTitle(ctx));
                descTV.setText(sm.getDescription(ctx));
            }
            return v;
        }
    }

    public interface OnSwitchSelecteListener {

        public void onSelected(SwitchModel sw);

    }

}
