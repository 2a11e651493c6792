/*
 * Lets the user pick which widget types the app offers, by enabling or disabling each widget's
 * component through the PackageManager. onCreate takes one model per widget type from the "glass"
 * theme, reads each component's current state into a boolean array and shows the models as a
 * checkbox list. The adapter writes checkbox changes into that same array, and the save button
 * applies it to the package manager and closes the screen. Index i of the array always refers to
 * index i of uniqueWidgets, so the two must keep the same order.
 */
package dorrarix.hdwidgets.activities;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.themes.ThemesManager;
import dorrarix.hdwidgets.themes.WidgetTheme;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.util.ArrayList;

public class PickWidgetsActivity extends ListActivity {
	
	private WidgetAdapter adapter;
	/**
	 * Shared by the row checkbox listeners, which write it, and the save handler, which reads it.
	 */
	private boolean[] checked;
	private ArrayList<WidgetModel> uniqueWidgets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_widgets);
		setTitle(getString(R.string.filter_widgets));

		// We want to show the list of possible widgets available, taken from the glass theme.
		WidgetTheme glassTheme = ThemesManager.getTheme(getApplicationContext(), "glass");
		ArrayList<WidgetModel> widgets = glassTheme.widgets;
		uniqueWidgets = new ArrayList<WidgetModel>();
		String lastWidgetType = null;
		// Only neighbouring entries are compared, so this relies on each type's sizes being listed
		// together; for example, types A, A, B, A would give A, B, A.
		for (WidgetModel widget : widgets) {
			// same widget type in the same theme, just different dimensions
			if (!widget.getWidgetType().equals(lastWidgetType)) {
				uniqueWidgets.add(widget);
				lastWidgetType = widget.getWidgetType();
			}
		}
		
		final PackageManager packageManager = getApplicationContext().getPackageManager();

		// we should tick the checkbox if we have widget enabled
		// so iterate for each class component of widgets
		checked = new boolean[uniqueWidgets.size()];
		for (int i = 0; i < checked.length; i++) {
			ComponentName component = uniqueWidgets.get(i).getComponentName();
			int flag = packageManager.getComponentEnabledSetting(component);
			// Only the DEFAULT state ticks the box, so a component explicitly set to ENABLED or
			// DISABLED shows unticked.
			checked[i] = (flag == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
		}
		
		// setup the listview and adapter
		adapter = new WidgetAdapter(getApplicationContext(), R.layout.list_item_pick_widget_row, uniqueWidgets);
		getListView().setAdapter(adapter);
		
		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every component is written on each save: ticked ones go back to DEFAULT, the
				// manifest's own state, and unticked ones go to DISABLED, while DONT_KILL_APP
				// keeps the process alive.
				for (int i = 0; i < checked.length; i++) {
					ComponentName componentName = uniqueWidgets.get(i).getComponentName();
					
					// enabled/disabled
					int setting = (checked[i] == true) ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT :
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					
					// set the component state using the PackageManager
					packageManager.setComponentEnabledSetting(componentName, setting, PackageManager.DONT_KILL_APP);
				}
				L.i("saved widget choices");
				// The toast text depends on the platform level: API 14 and later get one message,
				// older versions get the legacy one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Util.makeToast(v.getContext(),R.string.widgets_selected, Toast.LENGTH_LONG);
				} else {
					Util.makeToast(v.getContext(),R.string.widgets_selected_legacy, Toast.LENGTH_LONG);
				}
				finish();
			}
		});
	}

	/** 
	 * Custom array adapter showing each widget with a checkbox and a label.
	 */
	private class WidgetAdapter extends ArrayAdapter<WidgetModel> {

		private ArrayList<WidgetModel> widgets;
		private Context ctx;
		private int layout;

		/**
		 * The resource id passed here is the whole row layout, which getView also inflates itself.
		 */
		public WidgetAdapter(Context ctx, int textViewResourceId, ArrayList<WidgetModel> widgets) {
			super(ctx, textViewResourceId, widgets);
			this.widgets = widgets;
			this.ctx = ctx;
			layout = textViewResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The row is inflated with no parent, and later calls reuse it through
				// convertView.
				v = vi.inflate(layout, null);
			}

			// handle user changes
			CheckBox checkbox = (CheckBox)v.findViewById(R.id.checkbox);
			// A recycled row still holds the listener for its old position, so it is replaced
			// before setChecked; otherwise setChecked would write this row's value into the old
			// position's entry.
			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checked[position] = isChecked;
				}
			});
			checkbox.setChecked(checked[position]);

			// update the label!
			TextView label = (TextView)v.findViewById(R.id.label);

			// figure out string id
			WidgetModel widget = widgets.get(position);
			String prefix = "widget_";
			String postfix = "_label";
			// For example, a 4 by 2 widget gives "widget_4x2_label", which is looked up by name as
			// a string resource in the app's package.
			String stringLbl = "" + prefix + widget.getGridWidth() + "x" + widget.getGridHeight() + postfix;
			String description = Util.getStringResourceString(ctx, ctx.getPackageName(), stringLbl);
			label.setText(description);

			return v;
		}

	}

}
