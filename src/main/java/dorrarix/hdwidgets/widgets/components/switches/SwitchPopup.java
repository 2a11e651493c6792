/*
 * Lists the switches from SwitchUtil and returns the chosen one to the caller as an activity
 * result. The array is copied into switchList, which both the adapter and the click listener index
 * by position, so the rows and the results share one order. A tap sets RESULT_OK with an intent
 * holding the switch id, its list index and the Switch component class, then finishes.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.widgets.components.Switch;
import dorrarix.util.L;

import java.util.ArrayList;

public class SwitchPopup extends ListActivity {
	SwitchAdapter adapter;
	private ArrayList<SwitchModel> switchList;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_list_switches);
		// Runs after setContentView so the window spans the full width but is only as tall as its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setTitle(getString(R.string.switch_select_switch));
		SwitchModel[] switches = SwitchUtil.getSwitches(getApplicationContext());

		switchList = new ArrayList<SwitchModel>();
		for (int i = 0; i < switches.length; i++) {
			switchList.add(switches[i]);
		}
		adapter = new SwitchAdapter(this, R.layout.list_item_switch, switchList);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				SwitchModel selectedSwitch = switchList.get(position);

				L.i("clicked " + selectedSwitch.id);

				Intent resultIntent = new Intent("dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED");
				resultIntent.putExtra("componentClass",
						Switch.class.toString());
				resultIntent.putExtra("id", selectedSwitch.id);
				resultIntent.putExtra("index", position);

				setResult(RESULT_OK, resultIntent);
				finish();

			}

		});
	}

	private class SwitchAdapter extends ArrayAdapter<SwitchModel> {

		private ArrayList<SwitchModel> items;
		private Context ctx;

		public SwitchAdapter(Context context, int textViewResourceId,
				ArrayList<SwitchModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Reuses a recycled row when the list supplies one and otherwise inflates
			// list_item_switch without a parent.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_item_switch, null);
			}

			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView label = (TextView) v.findViewById(R.id.label);
			TextView description = (TextView) v.findViewById(R.id.description);

			// For a position outside the list, the row's views are left as they were inflated or
			// recycled.
			if (position >= 0 && position < items.size()) {
				String switchId = items.get(position).id;
				// The icon comes from the "standard" set keyed by the switch id, and the label and
				// description are looked up by the same id.
				icon.setImageResource(SwitchIcons.getIconResource(ctx,
						"standard", switchId));

				label.setText(SwitchUtil.getTitle(ctx, switchId));
				description.setText(SwitchUtil.getDescription(ctx, switchId));
			}

			return v;
		}
	}

}
