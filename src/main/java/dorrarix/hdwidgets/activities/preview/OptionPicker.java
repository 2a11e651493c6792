/*
 * Horizontal menu of a widget model's configurable options. The list is a "random" entry first,
 * then every option with two or more values, then an optional "more" entry for lockscreen widgets.
 * setData builds the list, restores the last configured selection from WidgetDataStore and binds a
 * new adapter. Tapping a selectable entry highlights it, persists it and notifies the listener. A
 * non-selectable entry starts its activity for a result.
 */
package dorrarix.hdwidgets.activities.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.ComponentGroup;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.WidgetDataStore;
import dorrarix.ui.HorizontialListView;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class OptionPicker extends HorizontialListView {

	/**
	 * Index into options of the highlighted entry; 1 is the first entry after "random" at index 0,
	 * and also the fallback when a stored selection is not found.
	 */
	protected int selectedIndex = 1;
	protected ArrayList<WidgetOption> options;
	protected OptionSelectedListener listener;
	protected WidgetModel widgetModel;
	protected OptionPickerAdapter adapter;
	/**
	 * When true, setData appends the "more" entry, but only for lockscreen widgets.
	 */
	protected boolean showMore = true;

	public OptionPicker(final Activity activity, WidgetModel widgetModel, boolean showMore,  OptionSelectedListener listener) {
		super(activity, null);
		final Context ctx = activity;
		this.listener = listener;
		this.widgetModel = widgetModel;
		// These fields must be set before setData, which reads widgetModel and showMore.
		this.showMore = showMore;

		setData(ctx);

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				WidgetOption option = options.get(position);

				if (option.selectable) {
					selectedIndex = position;
					scrollToPositionCentered(selectedIndex);
					adapter.notifyDataSetChanged();

					// The random and more entries are never stored as the last configured option,
					// so the stored value keeps naming the previous real option.
					if (!"random".equals(option.id) && !"more".equals(option.id)) {
						WidgetDataStore.saveLastOptionConfigured(ctx, OptionPicker.this.widgetModel, option);
					}

					if (OptionPicker.this.listener != null) {
						OptionPicker.this.listener.onOptionSelected(option);
					}
				} else {
					// Non-selectable entries (here "more") open their selectionActivityClass and
					// leave the highlight unchanged; without a valid id, MoreActivity reads the id
					// as 0.
					final Intent intent = new Intent(activity, option.selectionActivityClass);
					if ( OptionPicker.this.widgetModel.isAppWidgetIdValid() ) {
						intent.putExtra("appWidgetId", OptionPicker.this.widgetModel.getAppWidgetId());
					}
					activity.startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Highlights "random" at index 0 and redraws; unlike a tap, it neither scrolls, saves nor
	 * notifies.
	 */
	public void setRandom() {
		selectedIndex = 0;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the whole list and adapter, because the option set depends on the model's style and
	 * on each group's chosen subcomponent.
	 */
	public void setState(Context ctx, WidgetModel widgetModel) {
		this.widgetModel = widgetModel;
		setData(ctx);
	}

	protected void setData(Context ctx) {
		options = getOptions(ctx);
		WidgetOption randomOption = new WidgetOption();
		randomOption.id = "random";
		randomOption.iconResource = R.drawable.ic_menu_preview_randomize;
		randomOption.titleResource = R.string.randomize;
		// Inserting at 0 shifts every component option up by one, which is why index 1 is the
		// default.
		options.add(0, randomOption);
		
		if ( showMore && widgetModel.isLockscreenWidget() ) {
			WidgetOption moreOption = new WidgetOption();
			moreOption.id = "more";
			moreOption.menuGroup = "more";
			moreOption.iconResource = R.drawable.ic_menu_preview_more;
			moreOption.titleResource = R.string.more_option_label;
			moreOption.selectable = false;
			moreOption.selectionActivityClass = MoreActivity.class;
			options.add(moreOption);
		}

		// Selection is restored by unique id, not position; null keeps the current selectedIndex,
		// which is 1 on first construction.
		String selectedOptionUniqueId = WidgetDataStore.getLastOptionConfigured(ctx, widgetModel);
		if (selectedOptionUniqueId != null) {
			selectedIndex = getSelectedOptionIndex(selectedOptionUniqueId);
		}

		// A fresh adapter is created each time so it wraps the newly built list.
		adapter = new OptionPickerAdapter(ctx, R.layout.preview_option_menu_item, options);
		setAdapter(adapter);
		scrollToPositionCentered(selectedIndex);
	}

	/**
	 * Options with a null valueList or fewer than two values are skipped, since they offer no
	 * choice. A ComponentGroup's own options come first, then those of the subcomponent picked by
	 * its stored "components" index, e.g. index 2 adds subComponents.get(2)'s options.
	 */
	protected ArrayList<WidgetOption> getOptions(final Context ctx) {
		ArrayList<WidgetComponent> components = widgetModel.getStyle().getComponentsWithOptions();
		ArrayList<WidgetOption> options = new ArrayList<WidgetOption>();

		for (WidgetComponent component : components) {
			ArrayList<WidgetOption> componentOptions = component.getOptions();
			
			for (WidgetOption widgetOption : componentOptions) {	
			if (widgetOption.valueList != null && widgetOption.valueList.length > 1) {
				options.add(widgetOption);
			}
			}
			if (component instanceof ComponentGroup) {				
				// Stays at the first subcomponent when the group has no "components" option; if
				// several exist, the last one wins.
				int selectedSubComponentIndex = 0;				
				for (WidgetOption option : componentOptions) {
					if (option.id.equals("components")) {
						selectedSubComponentIndex = WidgetDataStore.getOptionIndex(ctx, component, widgetModel, option);
					}
				}

				ArrayList<WidgetComponent> subComponents = ((ComponentGroup) component).getSubComponents();
				ArrayList<WidgetOption> subOptions = subComponents.get(selectedSubComponentIndex).getOptions();
				if ( subOptions != null ) {
					for (WidgetOption subOption : subOptions) {
						if (subOption.valueList != null && subOption.valueList.length > 1) {
							options.add(subOption);
						}
					}
				}
			}
		}

		return options;
	}

	/**
	 * selectedIndex must be in range for the list that is passed in.
	 */
	public WidgetOption getSelectedOption(ArrayList<WidgetOption> options) {
		return options.get(selectedIndex);
	}
		
	public WidgetOption getSelectedOption() {
		return getSelectedOption(options);
	}

	/**
	 * Returns the style component whose id equals the selected option's componentId, or null if
	 * none does; setData gives the random and more entries no componentId.
	 */
	public WidgetComponent getSelectedComponent() {
		WidgetOption selectedOption = getSelectedOption();
		WidgetComponent components[] = widgetModel.getStyle().getComponents();
		for (WidgetComponent component : components) {
			if (component.id.equals(selectedOption.componentId)) {
				return component;
			}
		}

		return null;
	}

	/**
	 * Linear search by unique id; returns 1 when nothing matches.
	 */
	protected int getSelectedOptionIndex(String selectedOptionUniqueId) {
		for (int i = 0; i < options.size(); i++) {
			if (selectedOptionUniqueId.equals(options.get(i).getUniqueId())) {
				return i;
			}
		}

		return 1;
	}

	/**
	 * Draws each option as a title and icon, marks the entry at selectedIndex, and shows a
	 * separator where menuGroup changes.
	 */
	protected class OptionPickerAdapter extends ArrayAdapter<WidgetOption> {
		protected ArrayList<WidgetOption> options;
		protected Context ctx;
		protected int layout;

		public OptionPickerAdapter(Context ctx, int layout, ArrayList<WidgetOption> options) {
			super(ctx, layout, options);
			this.options = options;
			this.ctx = ctx;
			this.layout = layout;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layout, null);
			}

			int optionIndex;
			// Positions past the end are clamped to the last option so a view is still drawn.
			if (position < options.size()) {
				optionIndex = position;
			} else {
				optionIndex = options.size() - 1;
			}

			WidgetOption option = options.get(optionIndex);

			TextView title = (TextView) v.findViewById(R.id.title);
			// A non-positive title resource id is only logged; the lookup below still runs.
			if ( option.titleResource <= 0) {
				L.e("Title Resource could not be found for: " + option.id);
			}
			title.setText( ctx.getString( option.titleResource ) );
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			Uri iconUri = Util.getDrawableUri( ctx, ctx.getPackageName(), option.iconResource );
			icon.setImageURI(iconUri);
			View selector = v.findViewById(R.id.selector);
			// The highlight test uses the raw position, not the clamped optionIndex.
			if (position == selectedIndex) {
				selector.setVisibility(View.VISIBLE);				
				title.setTextAppearance(ctx, R.style.activePreviewOption);
			}
			else {
				selector.setVisibility(View.INVISIBLE);		
				title.setTextAppearance(ctx, R.style.previewOption);
			}

			View seperator = v.findViewById(R.id.separator);
			// The separator is hidden for the first entry and between entries with equal
			// menuGroups or two null groups, and shown otherwise. For example, "more" (group
			// "more") after an option with a null group shows one.
			int lastOptionIndex = optionIndex - 1;			
			if (lastOptionIndex >= 0 && lastOptionIndex < options.size()) {
				WidgetOption lastOption = options.get(lastOptionIndex);

				if ((option.menuGroup == null && lastOption.menuGroup == null) || (lastOption.menuGroup != null && lastOption.menuGroup.equals(option.menuGroup))) {
					seperator.setVisibility(View.GONE);
				} else {
					seperator.setVisibility(View.VISIBLE);
				}
			} else {
				seperator.setVisibility(View.GONE);
			}

			return v;
		}
	}

	/**
	 * Called for each tapped selectable option, including "random", after the selection has been
	 * saved.
	 */
	public interface OptionSelectedListener {
		public void onOptionSelected(WidgetOption option);
	}
}
