/*
 * Shows a widget's configurable options as a horizontal scrolling menu. setData builds the list
 * from the style's components, including the currently chosen sub-component of any ComponentGroup.
 * It puts a "random" entry at index 0, may append "more" and delete entries, restores the last
 * configured selection and binds a new adapter. Taps go through WeakOnItemClickListener:
 * selectable options become the highlighted selection, are saved and reported to
 * OptionSelectedListener, while other options open a dialog, fragment or activity, or run a named
 * command. mSelectedIndex is shared by the click handler, the adapter's highlight and
 * getSelectedOption.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.IndicatorSwitches;
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.components.colourform.ColourformSwitches;
import dorrarix.hdwidgets.data.WidgetDataStore;
import dorrarix.hdwidgets.dialogs.DeleteWidgetDialog;
import dorrarix.hdwidgets.dialogs.MoreDialog;
import dorrarix.hdwidgets.dialogs.SelectLocationDialog;
import dorrarix.hdwidgets.dialogs.SwitchSelectionDialog;
import dorrarix.hdwidgets.fragments.SwitchRowConfigureFragment;
import dorrarix.hdwidgets.fragments.SwitchRowFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.switches.activities.CustomRowAction;
import dorrarix.switches.model.SwitchRowModel;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OptionPicker extends HorizontialListView {
	protected OptionSelectedListener mListener;
	protected OptionPickerAdapter mAdapter;
	protected DeleteWidgetDialog.WidgetDeleteListener mDeleteListener;
	protected ArrayList<WidgetOption> mOptions;
	/**
	 * Index into mOptions. It defaults to 1 because setData always puts the random entry at index
	 * 0.
	 */
	protected int mSelectedIndex = 1; //start selected at the first item after 'random'
	protected WidgetModel mWidgetModel;
	protected boolean mShowMore = true;
	protected boolean mShowDelete = false;
	protected WeakOnItemClickListener mItemClickListener;
	
	/**
	 * Holds the picker and activity through weak references so the listener does not keep them
	 * reachable. If either has been collected by the time of a tap, the tap is ignored.
	 */
	protected static class WeakOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		WeakReference<OptionPicker> mmParent;
		WeakReference<CoreActivity> mmActivity;
		
		public WeakOnItemClickListener(OptionPicker parent, CoreActivity ctx) {
			mmParent = new WeakReference<OptionPicker>(parent);
			mmActivity = new WeakReference<CoreActivity>(ctx);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final OptionPicker p = mmParent.get();
			final CoreActivity ctx = mmActivity.get();
			if (ctx == null || p == null) {
				return;
			}
			L.d();
			// The position indexes mOptions directly, the same list the adapter displays.
			final WidgetOption option = p.mOptions.get(position);
			if (option.selectable) {
				p.mSelectedIndex = position;
				
				p.scrollToPositionCentered(p.mSelectedIndex);
				p.mAdapter.notifyDataSetChanged();
				// The random and more entries are built in setData rather than taken from
				// components, so they are not saved. Any other selection is stored so setData can
				// reselect it later.
				if (!("random".equals(option.id) || "more".equals(option.id))) {
					WidgetDataStore.saveLastOptionConfigured(ctx, p.mWidgetModel, option);
				}
				if (p.mListener != null) {
					p.mListener.onOptionSelected(option);
				}
			} else {
				final WidgetComponent component = p.mWidgetModel.getStyle().getComponent(option);
				Class selectionClass = null;
				String selectionCommand = null;
				//use the option to see if there is any selectionMethod or selectionClass yet
				if (option != null && option.selectable == false) {
					selectionClass = option.selectionClass;
					selectionCommand = option.selectionMethod;
				}
				
				// The component's own selection class is a fallback, used only when the option
				// names neither a class nor a method; an option's own fields always take
				// precedence.
				if (component != null && option.selectable == false && option.selectionMethod == null && option.selectionClass == null) {
					selectionClass = component.getSelectionClass();
				}

				// Each known class maps to one way of opening it; a class not listed here makes
				// the tap do nothing. When a class is found, any selectionMethod is ignored.
				if (selectionClass != null) { //check if there is a dialog class command
					if (selectionClass == SelectLocationDialog.class) {
						// Dialog fragments are shown with the option id as their tag.
						ctx.showDialogFragment(SelectLocationDialog.newInstance(ctx, p.mWidgetModel, option), option.id);
					} else if (selectionClass == DeleteWidgetDialog.class) {
						ctx.showDialogFragment(DeleteWidgetDialog.newInstance(ctx, p.mWidgetModel, p.mDeleteListener), option.id);	
					} else if (selectionClass == SwitchRowFragment.class) {
						ctx.setFragment(new SwitchRowFragment(ctx, p.mWidgetModel, option));
					} else if (selectionClass == SwitchRowConfigureFragment.class) {
						ctx.setFragment(new SwitchRowConfigureFragment(ctx, p.mWidgetModel, option, new SwitchRowConfigureFragment.OnSwitchRowChangesListener() {
							@Override
							public void onSwitchRowChanged(CustomRowAction config, SwitchRowModel model) {
								// After a switch row changes, a local broadcast tells listeners
								// the widget changed so it can be redrawn.
								Util.announceLocalIntent(ctx.getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");
							}
						}));
					} else if (selectionClass == SwitchSelectionDialog.class) {
						ctx.showDialogFragment(SwitchSelectionDialog.newInstance(ctx, p.mWidgetModel, option), option.id);
					} else if (selectionClass == MoreDialog.class) {
						// MoreDialog is started as an activity, with the widget id passed as an
						// extra.
						ctx.startActivity(new Intent(ctx, MoreDialog.class).putExtra("appWidgetId", p.mWidgetModel.getAppWidgetId()));
					}
					
				} else if (selectionCommand != null) { //or any selectionMethod on that a widgetSetting
					L.d();
					// Only the "toggleLabel" command is recognised, and only for Switch
					// components; any other command does nothing.
					if ("toggleLabel".equals(selectionCommand)) {
						if (component instanceof Switch) {
							((Switch)component).toggleLabel(ctx, p.mWidgetModel, option);
						}
					}
				}
			}
		}
	}
	
	public static interface OptionSelectedListener {
		public void onOptionSelected(WidgetOption option);
	}
	
	/**
	 * All fields are assigned before setData runs, since it reads mWidgetModel, mShowMore and
	 * mShowDelete.
	 */
	public OptionPicker(CoreActivity ctx, WidgetModel widgetModel, boolean showMore, boolean showDelete, OptionSelectedListener listener, DeleteWidgetDialog.WidgetDeleteListener deleteListener) {
		super(ctx, null);
		mListener = listener;
		mDeleteListener = deleteListener;
		mWidgetModel = widgetModel;
		mShowMore = showMore;
		mShowDelete = showDelete;
		mItemClickListener = new WeakOnItemClickListener(this, ctx);
		setData(ctx);
		setOnItemClickListener(mItemClickListener);
	}
	
	/**
	 * Copies switch configuration into the intent: the switch count, and, when presets are hidden,
	 * a skip flag, the component class, the default ids and the option's values serialized in row
	 * order. Only the first matching instanceof branch runs.
	 */
	public void setSwitchExtras(final Context ctx, final Intent intent, WidgetComponent component, WidgetOption option) {
		if (component instanceof ColourformSwitches) {
			ColourformSwitches colourformComponent = (ColourformSwitches) component;
			intent.putExtra("numSwitches", colourformComponent.getNumSwitches());
			if (!colourformComponent.getShowPreset()) {
				intent.putExtra("skipPresets", true);
				intent.putExtra("componentClass", component.getClass());
				intent.putExtra("switch-default-ids", colourformComponent.getSerializeIds(ctx, mWidgetModel));
				String defaultValueInRowOrder = ColourformSwitches.serialize(option.values);
				intent.putExtra("valueListSwitchIds", defaultValueInRowOrder);
			}
		} else if (component instanceof Switches) {
			Switches switchesComponent = (Switches) component;
			intent.putExtra("numSwitches", switchesComponent.getNumSwitches());
			if (!switchesComponent.getShowPreset()) {
				intent.putExtra("skipPresets", true);
				intent.putExtra("componentClass", component.getClass());
				intent.putExtra("switch-default-ids", switchesComponent.getSerializeIds(ctx, mWidgetModel));
				String defaultValueInRowOrder = Switches.serialize(option.values);
				intent.putExtra("valueListSwitchIds", defaultValueInRowOrder);
			}
		} else if (component instanceof IndicatorSwitches) {
			IndicatorSwitches indicatorComponent = (IndicatorSwitches) component;
			intent.putExtra("numSwitches", indicatorComponent.getNumSwitches());
			// Only the indicator branch also retargets the intent, to the component's selection
			// class.
			intent.setClass(ctx, indicatorComponent.getSelectionClass());
			if (!indicatorComponent.getShowPreset()) {
				intent.putExtra("skipPresets", true);
				intent.putExtra("componentClass", component.getClass());
				intent.putExtra("switch-default-ids", indicatorComponent.getSerializeIds(ctx, mWidgetModel));
				String defaultValueInRowOrder = Switches.serialize(option.values);
				intent.putExtra("valueListSwitchIds", defaultValueInRowOrder);
			}
		}  else if (component.toString().contains("Switch")) {
			String defaultValueInRowOrder = Switches.serialize(option.values);
			intent.putExtra("valueListSwitchIds", defaultValueInRowOrder);
		}
		
		// This check runs after any branch above, so "isIndicator" is added whenever the string
		// form contains "Indicator".
		if (component.toString().contains("Indicator")) {
			intent.putExtra("isIndicator", true);
		}
	}

	/**
	 * Selects the random entry at index 0 and only redraws the highlight; it neither scrolls nor
	 * notifies the listener.
	 */
	public void setRandom() {
		mSelectedIndex = 0;
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the list for a new model. mSelectedIndex keeps its old value unless a last
	 * configured option is stored.
	 */
	public void setState(Context ctx, WidgetModel model) {
		mWidgetModel = model;
		setData(ctx);
		
	}

	protected void setData(Context ctx) {
		// getOptions returns a new list, so inserting and appending entries here leaves the
		// components' own lists untouched.
		mOptions = getOptions(ctx);
		
		WidgetOption randomOption = new WidgetOption(ctx.getPackageName());
		randomOption.id = "random";
		randomOption.iconResource = R.drawable.ic_menu_preview_randomize;
		randomOption.titleResource = R.string.randomize;
		// Inserting at index 0 moves every component option up by one, so index 1 is the first
		// real option.
		mOptions.add(0, randomOption);
		
		// The more entry is added only when requested and only for a lockscreen-sized widget.
		if (mShowMore && mWidgetModel.getSize().isLockscreenWidget()) {
			WidgetOption moreOption = new WidgetOption(ctx.getPackageName());
			moreOption.id = "more";
			moreOption.menuGroup = "more";
			moreOption.iconResource = R.drawable.ic_menu_preview_more;
			moreOption.titleResource = R.string.more_option_label;
			moreOption.selectable = false;
			moreOption.selectionClass = MoreDialog.class;
			mOptions.add(moreOption);
		}
		
		if (mShowDelete) {
			//append delete to option picker
			WidgetOption dOpt = this.getDeleteOption(ctx);
			mOptions.add(dOpt);
		}
		
		//restore the last configured option, if any
		String lastOptionUniqueId = WidgetDataStore.getLastOptionConfigured(ctx, mWidgetModel);
		if (lastOptionUniqueId != null) {
			mSelectedIndex = getSelectedOptionIndex(lastOptionUniqueId);
		}

		// A new adapter is created on each call, wrapping mOptions itself, so later changes to
		// that list show after notifyDataSetChanged.
		mAdapter = new OptionPickerAdapter(ctx, R.layout.preview_option_menu_item, mOptions);
		
		setAdapter(mAdapter);			
		scrollToPositionCentered(mSelectedIndex);	
	}

	protected WidgetOption getDeleteOption(Context ctx) {
		WidgetOption dOpt = new WidgetOption(ctx.getPackageName());
		// The id and menu group come from string resources, so their values follow the device
		// language.
		dOpt.id = ctx.getString(R.string.delete);
		dOpt.menuGroup = ctx.getString(R.string.remove);
		dOpt.iconResource = R.drawable.ic_menu_preview_ghost;
		dOpt.titleResource = R.string.remove;
		dOpt.selectable = false;
		dOpt.selectionClass = DeleteWidgetDialog.class;
		return dOpt;
	}

	protected class OptionPickerAdapter extends ArrayAdapter<WidgetOption> {
		protected ArrayList<WidgetOption> options;
		protected int layout;
		protected Context ctx;

		public OptionPickerAdapter(Context ctx, int resId, ArrayList<WidgetOption> options) {
			super(ctx, resId, options);
			this.options = options;
			this.ctx = ctx;
			layout = resId;
		}
		
		/**
		 * Reuses convertView when given. A position past the end is clamped to the last option,
		 * e.g. five options and position 7 show option 4, while the highlight still compares the
		 * unclamped position with mSelectedIndex.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				 LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout, null);
			}
			int pos = position;
			if (position >= options.size()) {
				pos = options.size()-1;
			}
			
			WidgetOption option = options.get(pos);
			
			TextView textView = (TextView) v.findViewById(R.id.title);
			if (option.titleResource <= 0) {
				L.e("title Resource could not be found for: %s", option.getUniqueId());
			} else {
				textView.setText(ctx.getString(option.titleResource));
			}
			
			ImageView image = (ImageView) v.findViewById(R.id.icon);
			image.setImageURI(Util.getDrawableUri(ctx, ctx.getPackageName(), option.iconResource));
			
			View selector = v.findViewById(R.id.selector);
			if (position == mSelectedIndex) {
				selector.setVisibility(View.VISIBLE);
				textView.setTextAppearance(ctx, R.style.activePreviewOption);
			} else {
				selector.setVisibility(View.INVISIBLE);
				textView.setTextAppearance(ctx, R.style.previewOption);
			}
			
			//if the menu item before it is a different group
			View optionSeparator = v.findViewById(R.id.separator);
			// Steps back to the previous option so a separator appears only between entries of
			// different menu groups. For example, random (group null) followed by an option with
			// group "more" shows a separator, and two entries with null groups do not.
			pos--;
			if (pos < 0 || pos >= options.size()) {
				optionSeparator.setVisibility(View.GONE);
			} else {
				WidgetOption previous = options.get(pos);
				if ((option.menuGroup == null && previous.menuGroup == null) || (previous.menuGroup != null && previous.menuGroup.equals(option.menuGroup))) {
					optionSeparator.setVisibility(View.GONE);
				} else {
					optionSeparator.setVisibility(View.VISIBLE);
				}
			}
			return v;
		}
	}
	
	protected boolean isOptionTile(WidgetOption option) {
		if (option.id.equals("tile")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Includes a component option when it is not selectable or has more than one value; a
	 * selectable option with a single value offers no choice and is skipped. Below API 11, options
	 * with id "tile" are dropped.
	 */
	protected ArrayList<WidgetOption> getOptions(Context ctx) {
		ArrayList<WidgetComponent> subComponents = mWidgetModel.getStyle().getComponentsWithOptions();
		ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();
		
		for (WidgetComponent subComponent : subComponents) {
			ArrayList<WidgetOption> subOptions = subComponent.getOptions();
		
			for (WidgetOption subOption : subOptions) {
				//add non-selectable options and options with more than one value
				if (!subOption.selectable || 
						(subOption.values != null && subOption.values.length > 1)) {
					//check to skip tile options below API 11
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
						if (isOptionTile(subOption)) {
							continue;
						}
					}
					options.add(subOption);
				}
			}
			
			// For a ComponentGroup, the stored index of its "components" option picks which
			// sub-component's options follow. With no such option the index is 0, and if several
			// exist the last one wins.
			if (subComponent instanceof ComponentGroup) {
				//add the options of the currently chosen sub component
				int choice = 0;
				for (WidgetOption subOption : subOptions) {
					if (subOption.id.equals("components")) {
						choice = WidgetDataStore.getOptionIndex(ctx, subComponent, mWidgetModel, subOption);
					}
				}
				ComponentGroup group = (ComponentGroup) subComponent;
				WidgetComponent listSubComponent = group.getSubComponents().get(choice);
				ArrayList<WidgetOption> listSubOptions = listSubComponent.getOptions();
				if (listSubOptions != null) {
					for (WidgetOption subOption : listSubOptions) {
						// Sub-component options need more than one value; unlike top-level
						// options, non-selectable ones are not added on that basis alone.
						if (subOption.values != null && subOption.values.length > 1) {
							//check to skip tile options below API 11
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
								if (isOptionTile(subOption)) {
									continue;
								}
							}
							options.add(subOption);
						}
					}
				}
			}
		}
		return options;
	}
	
	/**
	 * An index past the end is clamped to the last entry and stays clamped in mSelectedIndex, e.g.
	 * four options and index 6 become index 3. The option ids, stored selection and index are then
	 * logged before the clamped option is returned.
	 */
	public WidgetOption getSelectedOption(ArrayList<WidgetOption> options) {
		if (mSelectedIndex >= options.size()) {
			mSelectedIndex = options.size()-1;
			
			String optionIds = "";
			for (WidgetOption o: options) {
				optionIds += o == null ? "null," : o.id+",";
			}
			Exception e = new Exception("OptionPicker: IndexOutOfBounds");
			if (mWidgetModel != null)
				ExceptionLogger.log("widgetModel", mWidgetModel.getUniqueType());
			ExceptionLogger.log("optionIds", optionIds);
			ExceptionLogger.log("WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel)", WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel));
			ExceptionLogger.log("mSelectedIndex", ""+mSelectedIndex);
			ExceptionLogger.log(e);
			
			L.e("OptionPicker-OutOfIndex optionIds: %s, lastOptionConfigured: %s, selectedIndex: %s",
					optionIds, WidgetDataStore.getLastOptionConfigured(getContext(), mWidgetModel), mSelectedIndex);
		}
		return options.get(mSelectedIndex);
	}
	
	public WidgetOption getSelectedOption() {
		return getSelectedOption(mOptions);
	}
	
	/**
	 *	@return the selectedOption's component
	 */
	public WidgetComponent getSelectedComponent() {
		WidgetOption selectedOption = getSelectedOption();
		WidgetComponent[] components = mWidgetModel.getStyle().getComponents();
		for (WidgetComponent c: components) {
			// Matches the option's componentId against each component's id. Returns null when no
			// component matches.
			if (c.id.equals(selectedOption.componentId)) {
				return c;
			}
		}
		return null;
	}
	
	/**
	 * Linear search by unique id where the first match wins; returns 1, the first entry after
	 * random, when nothing matches.
	 */
	protected int getSelectedOptionIndex(String lastOptionConfigured) {
		for (int i = 0; i < mOptions.size(); i++) {
			if (lastOptionConfigured.equals(mOptions.get(i).getUniqueId())) {
				return i;
			}
		}
		return 1; //default to first item after randomize
	}
}
