/*
 * Shows a widget's configurable options as a horizontal strip of icon-and-title items, marks one
 * as selected, and reacts when an item is tapped. setData builds the list from the widget model's
 * style components: option 0 is always a synthetic "random" item, then the component and
 * sub-component options, then an optional "more" item at the end. OptionPickerAdapter draws each
 * item, with a highlight on mSelectedIndex and a separator wherever the menuGroup changes. Tapping
 * a selectable item moves the highlight, stores it in WidgetDataStore and notifies the
 * OptionSelectedListener. Tapping a non-selectable item opens a dialog or fragment, or calls a
 * component method.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.dialogs.SelectLocationDialog;
import dorrarix.hdwidgets.dialogs.SwitchSelectionDialog;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.SwitchRowConfigureFragment;
import dorrarix.hdwidgets.fragments.SwitchRowFragment;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.activities.CustomRowAction;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A preview option picker
 */
public class OptionPicker extends HorizontialListView {
    /**
     * Rebuilt by every setData call, so it always wraps the current mOptions list.
     */
    protected OptionPickerAdapter mAdapter;
    /**
     * Index 0 always holds the "random" option that setData inserts, so real options start at 1.
     */
    protected ArrayList<WidgetOption> mOptions;
    /**
     * Index into mOptions of the highlighted item; it starts at 1, the first option after
     * "random".
     */
    protected int mSelectedIndex = 1;
    /**
     * When true, a "more" item is appended, but only on lockscreen-size widgets.
     */
    protected boolean mShowMore = true;
    /**
     * May be null; clicks on selectable items then only update the highlight and storage.
     */
    protected OptionSelectedListener mListener;
    protected WidgetModel mWidgetModel;

    /**
     * Held in a field as well as passed to setOnItemClickListener, and it refers back to this
     * picker only weakly.
     */
    protected WeakOnItemClickListener mItemClickListener;

    /**
     * mWidgetModel and mShowMore must be assigned before setData, because setData reads both of
     * them to build the list.
     */
    public OptionPicker(CoreActivity activity, WidgetModel widgetModel, boolean showMore, OptionSelectedListener listener) {
        super(activity, null);
        mListener = listener;
        mWidgetModel = widgetModel;
        mShowMore = showMore;
        mItemClickListener = new WeakOnItemClickListener(this, activity);
        // setData also restores the stored selection and scrolls to it, so the strip opens
        // centered on the last configured option.
        setData(activity);
        setOnItemClickListener(mItemClickListener);
    }

    /**
     * Fills intent extras for a switch-type component before its selection screen starts.
     * ColourformSwitches, Switches and IndicatorSwitches all put numSwitches. When the component
     * hides presets, they also add skipPresets, the component class, the default switch ids and
     * the option's serialized values. The fallback for other components matches "Switch" in
     * toString() and adds only the values.
     */
    public void setSwitchExtras(Context ctx, Intent intent, WidgetComponent component, WidgetOption option) {
        if (component instanceof ColourformSwitches) {
            //important: check ColourformSwitches first, since ColourformSwitches is a Switches though
            final ColourformSwitches cfSwitches = (ColourformSwitches) component;
            intent.putExtra("numSwitches", cfSwitches.getNumSwitches());

            if (!cfSwitches.getShowPreset()) {
                intent.putExtra("skipPresets", true);
                intent.putExtra("componentClass", component.getClass());
                intent.putExtra("switch-default-ids", cfSwitches.getSerializeIds(ctx, mWidgetModel));
                intent.putExtra("valueListSwitchIds", ColourformSwitches.serialize(option.values));

            }
        } else if (component instanceof Switches) {

            final Switches switches = (Switches) component;
            intent.putExtra("numSwitches", switches.getNumSwitches());
            if (!switches.getShowPreset()) {
                intent.putExtra("skipPresets", true);
                intent.putExtra("componentClass", component.getClass());
                intent.putExtra("switch-default-ids", switches.getSerializeIds(ctx, mWidgetModel));
                intent.putExtra("valueListSwitchIds", Switches.serialize(option.values));

            }
        } else if (component instanceof IndicatorSwitches) {
            final IndicatorSwitches indicatorSwitches = (IndicatorSwitches) component;
            intent.putExtra("numSwitches", indicatorSwitches.getNumSwitches());
            // Only the indicator branch changes the intent's target, to the component's own
            // selection class.
            intent.setClass(ctx, indicatorSwitches.getSelectionClass());

            if (!indicatorSwitches.getShowPreset()) {
                intent.putExtra("skipPresets", true);
                intent.putExtra("componentClass", component.getClass());
                intent.putExtra("switch-default-ids", indicatorSwitches.getSerializeIds(ctx, mWidgetModel));
                intent.putExtra("valueListSwitchIds", Switches.serialize(option.values));
            }
        } else if (component.toString().contains("Switch")) {
            //any other switch component only needs its list of values
            intent.putExtra("valueListSwitchIds", Switches.serialize(option.values));
        }

        // Checked on its own, after the type branches, so any component whose toString() contains
        // "Indicator" gets the flag, whichever branch ran.
        if (component.toString().contains("Indicator")) {
            intent.putExtra("isIndicator", true);

        }
    }

    /**
     * Tell the option picker the current "selected" option should be the randomize option
     */
    public void setRandom() {
        mSelectedIndex = 0;
        // the options themselves have not changed, so only the adapter needs refreshing
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps in a new model and rebuilds the whole list. If the store has no last option for that
     * model, mSelectedIndex keeps its old value.
     */
    public void setState(Context ctx, WidgetModel widgetModel) {
        mWidgetModel = widgetModel;
        setData(ctx);
    }

    /**
     * Replaces mOptions and the adapter together; the adapter is built on the same list object, so
     * later lookups by position in mOptions match what is drawn.
     */
    protected void setData(Context ctx) {
        mOptions = getOptions(ctx);

        final WidgetOption randomOption = new WidgetOption(ctx.getPackageName());
        randomOption.id = "random";
        randomOption.iconResource = R.drawable.ic_menu_preview_randomize;
        randomOption.titleResource = R.string.randomize;
        // Inserted at the front so that "random" is always index 0, the index setRandom relies on.
        mOptions.add(0, randomOption);

        if (mShowMore && mWidgetModel.getSize().isLockscreenWidget()) {
            // the "more" option is only offered on lockscreen widgets, added last
            final WidgetOption moreOption = new WidgetOption(ctx.getPackageName());
            moreOption.id = "more";
            moreOption.menuGroup = "more";
            moreOption.iconResource = R.drawable.ic_menu_preview_more;
            moreOption.titleResource = R.string.more_option_label;
            moreOption.selectable = false;
            moreOption.selectionClass = MoreActivity.class;
            mOptions.add(moreOption);
        }

        //lets highlight the last option they clicked on.
        String selectedOptionUniqueId = WidgetDataStore.getLastOptionConfigured(ctx, mWidgetModel);
        // With no stored id, the current index is kept. An id that is no longer in the list falls
        // back to 1 through getSelectedOptionIndex.
        if (selectedOptionUniqueId != null) {
            mSelectedIndex = getSelectedOptionIndex(selectedOptionUniqueId);
        }

        mAdapter = new OptionPickerAdapter(ctx, R.layout.preview_option_menu_item, mOptions);
        setAdapter(mAdapter);
        scrollToPositionCentered(mSelectedIndex);
    }

    /**
     * Options whose id is "tile" are left out below API 11 by getOptions.
     */
    protected boolean isOptionTile(WidgetOption option) {
        return option.id.equals("tile");
    }

    /**
     * Gets a list of all the options for all the components
     */
    protected ArrayList<WidgetOption> getOptions(Context ctx) {
        final ArrayList<WidgetComponent> components = mWidgetModel.getStyle().getComponentsWithOptions();

        final ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();

        for (WidgetComponent c : components) {
            //gather all the top options
            for (WidgetOption o : c.getOptions()) {
                // Selectable top-level options need at least two values. For example, a selectable
                // option with values {"a"} is skipped, while a non-selectable one with null values
                // is kept, since it opens a screen rather than cycling values.
                if (o.selectable //a selectable option needs at least two possible values
                        && (o.values == null
                        || o.values.length <= 1))
                {
                    continue;
                }

                //make sure I am supported here (version 11+)
                if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && isOptionTile(o))) {
                    // The API check above keeps every option except "tile" options on versions
                    // before Honeycomb.
                    options.add(o);
                }
            }

            //if we are a group, lets make sure we look at the sub-component's options
            if (c instanceof ComponentGroup) {
                //We assume just 1 option of "components"
                int selectedSubComponentIndex = 0;
                // Reads the stored index of the group's "components" option; if several such
                // options existed, the last one would win, and with none the first sub-component
                // is used.
                for (WidgetOption o : c.getOptions()) {
                    if (o.id.equals("components")) {
                        selectedSubComponentIndex = WidgetDataStore.getOptionIndex(ctx, c, mWidgetModel, o);
                    }
                }

                //now we know which sub-component is selected, so lets get its options
                final ArrayList<WidgetComponent> subComponents = ((ComponentGroup) c).getSubComponents();
                // Only the currently selected sub-component contributes options, so changing the
                // group's choice and calling setState changes which options appear.
                final ArrayList<WidgetOption> componentGroupOptions = subComponents.get(selectedSubComponentIndex).getOptions();

                if (componentGroupOptions != null) {
                    for (WidgetOption cgo : componentGroupOptions) {
                        if ((cgo.values != null)//make sure we have some values (values could be null)
                                        &&//and
                                        (cgo.values.length > 1))//at least two values, otherwise nothing to pick from
                        {
                            //make sure I am supported here (version 11+)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB || !isOptionTile(cgo)) {
                                // Unlike top-level options, sub-component options need two or more
                                // values even when not selectable, and "tile" options are again
                                // skipped below API 11.
                                options.add(cgo);
                            }
                        }
                    }
                }
            }
        }
        return options;
    }

    /**
     * If the index has run past the list, it is clamped to the last item and kept there, and the
     * ids, stored option and index are logged. For example, with options [random, colour] and
     * mSelectedIndex 3, the index becomes 1 and "colour" is returned.
     */
    public WidgetOption getSelectedOption(ArrayList<WidgetOption> options) {
        if (mSelectedIndex >= options.size()) {
            mSelectedIndex = options.size() - 1;

            String optionIds = "";
            for (WidgetOption option : options) {
                optionIds += option == null ? "null," : option.id + ",";
            }
            if (mWidgetModel != null) {
                ExceptionLogger.log("widgetModel", mWidgetModel.getUniqueType());
            }
            ExceptionLogger.log("optionIds", optionIds);
            ExceptionLogger.log("WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel)", WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel));
            ExceptionLogger.log("mSelectedIndex", mSelectedIndex + "");
            ExceptionLogger.log(new Exception("OptionPicker: IndexOutOfBounds"));

            L.e("OptionPicker-OutOfIndex optionIds: %s, lastOptionConfigured: %s, selectedIndex: %s", optionIds, WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel), mSelectedIndex);
        }

        return options.get(mSelectedIndex);
    }

    public WidgetOption getSelectedOption() {
        return getSelectedOption(mOptions);
    }

    /**
     * Looks for the style component whose id equals the selected option's componentId, searching
     * all components and not only those with options; returns null when none matches.
     */
    public WidgetComponent getSelectedComponent() {
        final WidgetOption o = getSelectedOption();
        WidgetComponent c = null;

        for (WidgetComponent wc : mWidgetModel.getStyle().getComponents()) {
            if (wc.id.equals(o.componentId)) {
                return wc;
            }
        }

        return c;
    }

    /**
     * Compares ids from getUniqueId, the same ids WidgetDataStore stores for the last configured
     * option, and returns 1 when none matches.
     */
    protected int getSelectedOptionIndex(String selectedOptionUniqueId) {
        for (int i = 0; i < mOptions.size(); i++) {
            if (selectedOptionUniqueId.equals(mOptions.get(i).getUniqueId())) {
                return i;
            }
        }
        // default to the first option after randomize
        return 1;
    }

    /**
     * Keeps its own reference to the list it was built on, which setData makes the same list as
     * mOptions.
     */
    protected class OptionPickerAdapter extends ArrayAdapter<WidgetOption> {
        protected ArrayList<WidgetOption> options;
        protected Context ctx;
        protected int layout;

        public OptionPickerAdapter(Context ctx, int textViewResourceId, ArrayList<WidgetOption> options) {
            super(ctx, textViewResourceId, options);
            this.options = options;
            this.ctx = ctx;
            this.layout = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layout, null);
            }

            // A position past the end is drawn as the last option. The highlight test below still
            // uses the unclamped position.
            int optionIndex = position;
            if (optionIndex >= options.size()) {//lets do last item as default
                optionIndex = options.size() - 1;
            }

            final WidgetOption option = options.get(optionIndex);

            final TextView title = (TextView) v.findViewById(R.id.title);
            if (option.titleResource <= 0) {
                L.e("title Resource could not be found for: %s", option.getUniqueId());
            } else {
                title.setText(ctx.getString(option.titleResource));
            }

            final ImageView icon = (ImageView) v.findViewById(R.id.icon);

            final Uri iconUri = Util.getDrawableUri(ctx, ctx.getPackageName(), option.iconResource);
            icon.setImageURI(iconUri);

            final View selector = v.findViewById(R.id.selector);

            //If I am the currently selected item, indicate it
            if (position == mSelectedIndex) {
                // Both the selector view and the title style change here; a recycled view gets
                // both reset in the other branch.
                selector.setVisibility(VISIBLE);
                title.setTextAppearance(ctx, R.style.activePreviewOption);
            } else {
                selector.setVisibility(INVISIBLE);
                title.setTextAppearance(ctx, R.style.previewOption);
            }

            // if the item before me is not of the same menuGroup, render a separator before me
            final View seperator = v.findViewById(R.id.separator);
            // A separator shows where this item's menuGroup differs from the item before. Two null
            // groups, or equal groups, mean no separator, and the first item never gets one. For
            // example, a "more" item whose predecessor has a null group gets a separator.
            final int peerIndex = optionIndex - 1;//the item before me
            //but just in case, lets check upper bounds
            if (peerIndex >= 0 && peerIndex < options.size()) {
                final WidgetOption peerOption = options.get(peerIndex);
                //no groupings at all, or our group ids match up
                if ((option.menuGroup == null && peerOption.menuGroup == null)
                        ||
                        (peerOption.menuGroup != null && peerOption.menuGroup.equals(option.menuGroup)))
                {
                    //have no seperator
                    seperator.setVisibility(GONE);
                } else {
                    seperator.setVisibility(VISIBLE);
                }
            } else {
                seperator.setVisibility(GONE);
            }

            return v;
        }
    }

    /**
     * Called only for taps on selectable options, after the new selection has been stored.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(WidgetOption selectedOption);
    }

    /**
     * Holds the picker and activity through WeakReference, so the listener alone does not keep
     * either from being collected. Once either is gone, taps are ignored.
     */
    protected static class WeakOnItemClickListener implements AdapterView.OnItemClickListener {

        WeakReference<OptionPicker> mmParent;
        WeakReference<CoreActivity> mmActivity;

        public WeakOnItemClickListener(OptionPicker parent, CoreActivity activity) {
            mmParent = new WeakReference<OptionPicker>(parent);
            mmActivity = new WeakReference<CoreActivity>(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parentView, View view, final int position, long id) {

            final OptionPicker parent = mmParent.get();
            final CoreActivity activity = mmActivity.get();

            if (activity == null || parent == null) {
                return;
            }

            L.d();

            // The tapped position indexes mOptions directly, which matches the adapter's list.
            final WidgetOption option = parent.mOptions.get(position);

            // Selectable items change the selection. Non-selectable items instead lead to one of
            // the actions in the else branch.
            if (option.selectable) {
                //Lets update what our newly picked option picked
                parent.mSelectedIndex = position;
                parent.scrollToPositionCentered(parent.mSelectedIndex);
                parent.mAdapter.notifyDataSetChanged();

                //only save real selections
                if ("random".equals(option.id) || "more".equals(option.id)) {

                } else {
                    // Only real options are saved as the last option configured, so setData later
                    // restores the highlight to them and never to "random" or "more".
                    WidgetDataStore.saveLastOptionConfigured(activity, parent.mWidgetModel, option);
                }

                if (parent.mListener != null) {
                    parent.mListener.onOptionSelected(option);
                }
            }
            else {
                // Non-selectable items use the option's own selectionClass and selectionMethod.
                // The component's selection class is used only when the option sets neither.
                WidgetComponent component = parent.mWidgetModel.getStyle().getComponent(option);
                Class<?> intentClass = null;
                String method = null;

                if (option != null && !option.selectable) {
                    intentClass = option.selectionClass;
                    method = option.selectionMethod;
                }
                if (component != null && !option.selectable && option.selectionMethod == null && option.selectionClass == null) {
                    intentClass = component.getSelectionClass();
                }

                // Only these four classes are handled: location and switch-selection open as
                // dialogs tagged with the option id, and the two switch-row screens replace the
                // current fragment. Any other class leads to no action here.
                if (intentClass != null) {
                    if (intentClass == SelectLocationDialog.class) {
                        final DialogFragment frag = SelectLocationDialog.newInstance(activity, parent.mWidgetModel, option);
                        activity.showDialogFragment(frag, option.id);
                    } else if (intentClass == SwitchRowFragment.class) {
                        final CoreFragment frag = new SwitchRowFragment(activity, parent.mWidgetModel, option);
                        activity.setFragment(frag);
                    } else if (intentClass == SwitchRowConfigureFragment.class) {
                        final CoreFragment frag = new SwitchRowConfigureFragment(activity, parent.mWidgetModel, option, new SwitchRowConfigureFragment.OnSwitchRowChangesListener() {

                            @Override
                            public void onSwitchRowChanged(CustomRowAction customRowAction, SwitchRowModel rowModel) {
                                // Any change to a switch row is announced as a local
                                // widget-changed broadcast.
                                Util.announceLocalIntent(activity.getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
                            }
                        });
                        activity.setFragment(frag);
                    } else if (intentClass == SwitchSelectionDialog.class) {
                        DialogFragment frag = SwitchSelectionDialog.newInstance(activity, parent.mWidgetModel, option);
                        activity.showDialogFragment(frag, option.id);
                    }
                } else if (method != null) {
                    L.d();
                    // The only method name handled is "toggleLabel", and only when the option's
                    // component is a Switch.
                    if ("toggleLabel".equals(method)) {
                        if (component instanceof dorrarix.hdwidgets.components.Switch) {
                            ((Switch) component).toggleLabel(activity, parent.mWidgetModel, option);
                        }
                    }
                }
            }
        }
    }
}
