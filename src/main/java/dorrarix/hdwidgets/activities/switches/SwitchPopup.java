/*
 * Lists every switch from SwitchManager and returns the one the user taps to the calling activity.
 * onCreate copies the switches into a list that both the adapter and the click handler index by
 * position, so a clicked row's position maps straight to its model. The result intent carries the
 * switch id, its position and the Switch class string under fixed extra keys, and the activity
 * then closes.
 */
package dorrarix.hdwidgets.activities.switches;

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
import dorrarix.hdwidgets.components.Switch;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.util.L;

import java.util.ArrayList;

public class SwitchPopup extends ListActivity {

	private ArrayList<SwitchModel> switchList;
	SwitchAdapter adapter;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_list_switches);
		// Stretches the window to full width while its height follows the list content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setTitle(getString(R.string.switch_select_switch));
		
		// Set data
		SwitchModel[] switches = SwitchManager.getSwitches(this.getApplicationContext());
		switchList = new ArrayList<SwitchModel>();
		
		// The adapter and the click handler share this list, so a row's position means the same
		// switch in both.
		for (int i=0; i<switches.length; i++) {
			switchList.add(switches[i]);			
		}
		
		adapter = new SwitchAdapter(this, R.layout.list_item_switch, switchList);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        SwitchModel switchModel = switchList.get(position);
		        L.i("clicked " + switchModel.id);
		        
		        Intent resultIntent = new Intent("dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED");
		        // componentClass holds Class.toString(), which is "class " plus the fully
		        // qualified name, not the bare name.
		        resultIntent.putExtra("componentClass", Switch.class.toString());
		        resultIntent.putExtra("id", switchModel.id);
		        resultIntent.putExtra("index", position);
		        // This is the only place a result is set; leaving without a tap keeps the default
		        // RESULT_CANCELED.
		        setResult(RESULT_OK, resultIntent);
		        finish();				
			}
		});
		
	}
	
    private class SwitchAdapter extends ArrayAdapter<SwitchModel> {

        private ArrayList<SwitchModel> items;
        private Context ctx;

        public SwitchAdapter(Context context, int textViewResourceId, ArrayList<SwitchModel> items) {
                super(context, textViewResourceId, items);
                this.items = items;
                ctx = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one and inflates list_item_switch
                // only otherwise.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_item_switch, null);
                }
                
                ImageView icon = (ImageView)v.findViewById(R.id.icon);
                TextView label = (TextView)v.findViewById(R.id.label);
                TextView description = (TextView)v.findViewById(R.id.description);     
                
                // For an out-of-range position the row is returned without being updated, so a
                // recycled row keeps its previous contents.
                if (position >= 0 && position < items.size()) {
                    String id = items.get(position).id;
                    // The icon is looked up in this app's own package, in the "standard" set, by
                    // switch id.
                    icon.setImageResource(SwitchIcons.getIconResource(ctx, ctx.getPackageName(), "standard", id));                    
                    label.setText(SwitchManager.getTitle(ctx, id));
                    description.setText(SwitchManager.getDescription(ctx, id));
                }                

                return v;
        }
	}	
    
}
