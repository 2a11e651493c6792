/*
 * List activity that shows switches and hands the one the user taps back to its caller. onCreate
 * fills mSwitchList either from a serialized id list in the valueListSwitchIds extra, each id
 * resolved through SwitchesFactory, or from SwitchManager's switch set. Optional extras choose the
 * title and supply a component class and a package name. SwitchAdapter draws each row with an icon
 * looked up for mPackageName plus the switch's title and description. A tap sets RESULT_OK with an
 * intent carrying the switch id, its list position and, when given, the component class name, then
 * finishes.
 */
package dorrarix.switches.dialogs;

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

import dorrarix.switches.R;
import dorrarix.switches.SwitchIcons;
import dorrarix.switches.SwitchManager;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.SwitchesSerialization;
import dorrarix.switches.model.SwitchModel;
import dorrarix.util.L;

import java.util.ArrayList;

public class SwitchSelectionDialog extends ListActivity {
	
	private ArrayList<SwitchModel> mSwitchList;
	/**
	 * Set only when the caller passes a componentClass extra; it is sent back as its toString()
	 * text, not as the class itself.
	 */
	private Class<?> mComponentClass;
	private String mPackageName;
	SwitchAdapter mSwitchAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_switches);
        // Makes the window as wide as the screen while letting its height follow the list content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	
        SwitchModel[] switches = null;
        // An explicit id list from the caller takes priority over the full switch set from
        // SwitchManager.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("valueListSwitchIds")) {
			String[] switchIds = SwitchesSerialization.deserializeSwitchIds(
					getIntent().getExtras().getString("valueListSwitchIds"));
			switches = new SwitchModel[switchIds.length];
        
			for (int i = 0; i < switchIds.length; i++) {
				switches[i] = SwitchesFactory.getSwitch(switchIds[i]);
			}
        } else {
        	switches = SwitchManager.getSwitches(getApplicationContext());
        }

		mSwitchList = new ArrayList<SwitchModel>();
        for (int i = 0; i < switches.length; i++) {
			mSwitchList.add(switches[i]);
        }
        
        Bundle extras = getIntent().getExtras();
        // Only the presence of isIndicator matters, not its value.
        if (extras != null && extras.containsKey("isIndicator")) {
        	setTitle(getString(R.string.switch_select_indicator));
        } else {
        	setTitle(getString(R.string.switch_select_switch));
        }
        if (extras != null && extras.containsKey("componentClass")) {
        	mComponentClass = (Class<?>) extras.get("componentClass");
        }
        if (extras != null && extras.containsKey("packageName")) {
        	mPackageName = extras.getString("packageName");
		}
        
        mSwitchAdapter = new SwitchAdapter(this, R.layout.list_item_switch, mSwitchList);
        getListView().setAdapter(mSwitchAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position indexes mSwitchList directly; it is the same list the adapter was built
				// with, so rows and models stay aligned.
				SwitchModel selectedSwitch = mSwitchList.get(position);
				L.i("selectedSwitch.getId(): %s", selectedSwitch.getId());
				Intent i = new Intent("dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED");
				if (mComponentClass != null) {
					i.putExtra("componentClass", mComponentClass.toString());
				}
				i.putExtra("id", selectedSwitch.getId());
				// Order is kept from the id list, so for an id-list caller index equals the
				// position of the id in the serialized list.
				i.putExtra("index", position);
				setResult(RESULT_OK, i);
				finish();
			}
        	
        });    
    }
	
	/**
	 * Row adapter over mSwitchList; it keeps its own reference to the same list so getView can
	 * check bounds against it.
	 */
	private class SwitchAdapter extends ArrayAdapter<SwitchModel> {
		
		private ArrayList<SwitchModel> items;
		private Context ctx;

		public SwitchAdapter(Context context, int textViewResourceId, ArrayList<SwitchModel> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			this.ctx = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when no recycled view is offered; a recycled row is refilled
            // in place.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch, null);
            }
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            TextView title = (TextView) v.findViewById(R.id.label);
            TextView description = (TextView) v.findViewById(R.id.description);
			
            // For an out-of-range position the view is returned unchanged, still showing whatever
            // it held before.
            if (position >= 0 && position < items.size()) {
                SwitchModel si = items.get(position);
            	String id = si.getId();
            	icon.setImageDrawable(SwitchIcons.getIconDrawable(ctx, mPackageName, id));
                // Title and description come from a fresh factory lookup by id, not from the
                // listed model itself.
                SwitchModel switchModel = SwitchesFactory.getSwitch(id);
        		title.setText(switchModel.getTitle(ctx));
        		description.setText(switchModel.getDescription(ctx));
            }
			return v;
		}
	}
	
}
