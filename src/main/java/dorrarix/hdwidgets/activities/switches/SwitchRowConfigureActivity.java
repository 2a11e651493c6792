/*
 * Edits one custom switch row: with an id extra it loads that row from SwitchRowModelManager
 * (EDIT), otherwise it creates a new one (ADD). The row's switches appear both in a five-slot
 * preview and in a drag-sortable TouchListView. Tapping a list row or its edit icon remembers the
 * position and opens SwitchPopup, whose SWITCH_CHANGED result replaces that switch, while a drop
 * reorders them; each change is written into switchRowModel.switchIds and the preview is redrawn.
 * saveChanges runs on Save, Back and onStop and, once something changed, stores the row and sets a
 * result whose action is the CustomRowAction name, which SwitchRowActivity reads.
 */
package dorrarix.hdwidgets.activities.switches;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.models.SwitchRowModel;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.hdwidgets.switches.SwitchRowModelManager;
import dorrarix.ui.TouchListView;
import dorrarix.util.Util;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SwitchRowConfigureActivity extends SherlockListActivity  {
	
    private SwitchRowModelManager switchRowModelManager;
    private SwitchRowModel switchRowModel;
    private SwitchAdapter adapter;
    /**
     * Set by getSwitchRowModel, EDIT when an id came in and ADD otherwise; it also becomes the
     * result intent's action.
     */
    private CustomRowAction action;
    /**
     * Used only to clamp preview slot indexes in getIconId.
     */
    private Integer numSwitches = 5;
    /**
     * Becomes true after the first add, so later saves of a new row, such as the one in onStop
     * after Save or Back, update it instead of adding it again.
     */
    private boolean addActionComplete = false;
    private boolean modificationDone = false;
    
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        
        // Has to exist before getSwitchRowModel, which reads from it.
        switchRowModelManager = new SwitchRowModelManager(this.getApplicationContext());
        
        switchRowModel = getSwitchRowModel();

		getSupportActionBar().setHomeButtonEnabled(true); 
		setContentView(R.layout.activity_switch_configure);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);   	

        // The row's custom title is the window title, which the rename dialog prefills and
        // changes.
        setTitle(switchRowModel.customTitle);
        
        List<SwitchModel> switchList = new ArrayList<SwitchModel>();
        for (int i=0; i<switchRowModel.switchIds.length; i++) {
        	// One SwitchModel per id in row order, so list positions match indexes into switchIds.
        	switchList.add(SwitchManager.getSwitchModel(this.getApplicationContext(), switchRowModel.switchIds[i]));
        }
        
        drawPreviewSwitches();
        
        adapter = new SwitchAdapter(this, R.layout.list_item_switch_row_configure, switchList);
        getListView().setAdapter(adapter);
        TouchListView tl = (TouchListView) getListView();
        // Drops are handled by onDrop, which reorders the switches.
        tl.setDropListener(onDrop);
        tl.setRemoveListener(onRemove);  
        tl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	   public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        	   	// Remembered so the popup's result replaces the switch at this position.
        	   	adapter.setSeletectedRowIndex(position);
            	Intent intent = new Intent(getApplicationContext(), SwitchPopup.class);
    	   		startActivityForResult(intent, 0);
    	   }
        });
    }  
    
    /**
     * Chooses ADD or EDIT from the id extra, sets action as a side effect, and returns either the
     * stored row or a fresh one.
     */
    private SwitchRowModel getSwitchRowModel() {
    	SwitchRowModel switchRowModel;
   	   	if (getIntent().getStringExtra(SwitchRowActivity.INTENT_PARAM_ID) != null) {
   	   		action = CustomRowAction.EDIT;
   	   		String switchRowId = getIntent().getStringExtra(SwitchRowActivity.INTENT_PARAM_ID);
   	   		switchRowModel = switchRowModelManager.get(switchRowId);
   	   	} else {
   	   		action = CustomRowAction.ADD;
   	   		switchRowModel = switchRowModelManager.createNew();
   	   		
   	   	} 	
   	   	return switchRowModel;
    }
    
    /**
     * Writes each switch's icon and title into the preview slot with the same index.
     */
    private void drawPreviewSwitches() {
        for (int i=0; i<switchRowModel.switchIds.length; i++) {
        	
        	String switchId = switchRowModel.switchIds[i];
        	ImageView imageView = (ImageView)findViewById(getIconId(i));
        	imageView.setImageResource(SwitchIcons.getIconResource(this, this.getPackageName(), "standard", switchId));
        	TextView textview = (TextView)findViewById(getLabelId(i));
        	textview.setText(SwitchManager.getTitle(this, switchId));
        }        	
    }
    
    /**
     * Clamps indexes at or past numSwitches to the last slot: with numSwitches 5, index 7 becomes
     * 4 and gives switch_icon5, while negative indexes keep switch_icon1.
     */
    private int getIconId(int index) {
    	int resId = R.id.switch_icon1;
    	
    	if (index>=numSwitches) {
    		index = numSwitches-1;
    	}
		switch(index) {
		case 0:
			resId = R.id.switch_icon1;
			break;
		case 1:
			resId = R.id.switch_icon2;
			break;
		case 2:
			resId = R.id.switch_icon3;
			break;			
		case 3:
			resId = R.id.switch_icon4;
			break;
		case 4:
			resId = R.id.switch_icon5;
			break;
		}
		return resId;
	}      
	        
	/**
	 * Indexes 0 to 4 map to switch_label1 to switch_label5; any other index keeps switch_label1.
	 */
	private int getLabelId(int index) {
		
		int resId = R.id.switch_label1;
		switch(index) {
		case 0:
			resId = R.id.switch_label1;
			break;
		case 1:
			resId = R.id.switch_label2;
			break;
		case 2:
			resId = R.id.switch_label3;
			break;			
		case 3:
			resId = R.id.switch_label4;
			break;
		case 4:
			resId = R.id.switch_label5;
			break;
		}
		return resId;
	}    	    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(this.getResources().getString(R.string.edit))
		.setIcon(this.getResources().getDrawable(R.drawable.ic_content_edit))
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(this.getResources().getString(R.string.save))
		.setIcon(this.getResources().getDrawable(R.drawable.ic_navigation_accept))
		    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
  	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	 // Items have no ids, so they are matched by title.
    	 if (item.getTitle().equals(getResources().getString(R.string.edit))) {
    		 openAlertEditNameDialog();
    	 } else if (item.getTitle().equals(getResources().getString(R.string.save))) {
             // The result is set before finish so the caller receives it.
             saveChanges();
             finish();
    	 }
    	 return true;
    }    
    
    @Override
    protected void onStop() {
       // Also saves when the activity leaves the screen without Save or Back; after those it runs
       // again, and addActionComplete keeps a new row from being added twice.
       saveChanges();
       super.onStop();
    }

    /* Saves changes and closes when the back key is pressed */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is consumed here: the row is saved and the activity closed instead of the default
        // handling.
        case KeyEvent.KEYCODE_BACK:
            saveChanges();
            finish();
            return true;            
        }

        return super.onKeyDown(keyCode, event);
    }
    
	private synchronized void saveChanges(){
		// Nothing is stored and no result is set until a switch was replaced or reordered, or the title was edited.
		if (modificationDone) {
			// A new row is added once and updated on later calls; an existing row is updated every
			// time.
			if (CustomRowAction.ADD.equals(action)) {
				if (!addActionComplete) {
	    			switchRowModelManager.add(switchRowModel);
					addActionComplete = true;
				} else {
	        		switchRowModelManager.update(switchRowModel);
				}
			} else if (CustomRowAction.EDIT.equals(action)) {
                switchRowModelManager.update(switchRowModel);
			}           

			// The action name tells SwitchRowActivity whether to insert a new row or replace the
			// edited one.
			Intent resultIntent = new Intent(action.toString());
			resultIntent.putExtra(SwitchRowActivity.INTENT_PARAM_ID,switchRowModel.id);
			setResult(RESULT_OK, resultIntent);
    		// Passes the widget-changed action name to Util.announceIntent after each save that
    		// stores the row.
    		Util.announceIntent(this.getApplicationContext(), "dorrarix.hdwidgets.WIDGET_CHANGED");    	
    	}
	}
      
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null && intent.getAction() != null ) {
        	if ("dorrarix.hdwidgets.widgets.components.SWITCH_CHANGED".equals(intent.getAction()) ) {
                Bundle extras = intent.getExtras();
                // Ignored unless a row was picked first, since the selected index says which
                // switch to replace.
                if (extras != null && extras.containsKey("id") && adapter.getSelectedRowIndex()>=0) {
                	modificationDone = true;
                	String switchId = extras.getString("id");
                	SwitchModel selectedModel = SwitchManager.getSwitchModel(getApplicationContext(), switchId);
                	int selectedRowIndex = adapter.getSelectedRowIndex();
                	// The model is updated first, then the list item at the same position is
                	// swapped and the preview redrawn, so all three agree.
                	switchRowModel.switchIds[selectedRowIndex] = switchId;
                	adapter.remove(adapter.getItem(selectedRowIndex));
                    adapter.insert(selectedModel, selectedRowIndex);      
                   	drawPreviewSwitches();
        		}                
            }                               	
        }
    }
    
    private TouchListView.DropListener onDrop = new TouchListView.DropListener() {
    	@Override
    	public void drop(int from, int to) {
    		modificationDone = true;
    		// Moves the item, then copies the whole new order back into switchIds: dragging
    		// position 0 to 2 turns A, B, C into B, C, A.
    		SwitchModel item = adapter.getItem(from);
    		adapter.remove(item);
    		adapter.insert(item, to);
    		for (int i=0; i<adapter.getCount(); i++) {
    			switchRowModel.switchIds[i] = adapter.getItem(i).id;
    		}
    		drawPreviewSwitches();
    	}
    };
    
    private TouchListView.RemoveListener onRemove = new TouchListView.RemoveListener() {
    	@Override
    	public void remove(int which) {
    	}
    };    
    
    private void openAlertEditNameDialog() {
    	// Prefilled with the current title; OK stores the text as both the window title and
    	// customTitle and counts as a change, while Cancel changes nothing.
    	final EditText input = new EditText(this);
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.enter_title);
		input.setText(this.getTitle());
		alert.setView(input);

		alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String output = input.getText().toString();
			setTitle(output);
			switchRowModel.customTitle = output;
			modificationDone = true;
		  }
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
		alert.show();
    }
    
    
    /**
     * Adapter over the row's SwitchModel list; the activity edits the switches through this
     * adapter's insert and remove.
     */
    public class SwitchAdapter extends ArrayAdapter<SwitchModel> {

        private List<SwitchModel> items;
        private Context ctx;
        /**
         * List position of the switch being replaced, -1 until a row or its edit icon is tapped.
         */
        private int selectedRowIndex = -1;
        
        public int getSelectedRowIndex() {
            return selectedRowIndex;
        }        
        
        public void setSeletectedRowIndex(int index) {
        	selectedRowIndex = index;
        }
        
        public SwitchAdapter(Activity context,int layout, List<SwitchModel> items) {
            super(context, layout, items);
            this.items = items;
            ctx = context;
            
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch_row_configure, null);
                
            }
            
            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            TextView label = (TextView)v.findViewById(R.id.label);
            ImageView rowEditIcon = (ImageView)v.findViewById(R.id.editBtn);
            
            
            // Positions outside the list leave the recycled view's icon and label unchanged.
            if (position >= 0 && position < items.size()) {
	        	String switchId = items.get(position).id;
	
	        	icon.setImageResource(SwitchIcons.getIconResource(ctx, ctx.getPackageName(), "standard", switchId));
	            label.setText(SwitchManager.getTitle(ctx, switchId));
            }
            
            // Tapping the edit icon does the same as tapping the row: it remembers the position
            // and opens SwitchPopup, whose result comes back to this activity.
            rowEditIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	        	   	selectedRowIndex = position;
	            	Intent intent = new Intent(ctx, SwitchPopup.class);
	            	startActivityForResult(intent, 0);
				}
            	
            });
            
            return v;
        }
 
    }
    
}
