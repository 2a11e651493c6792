/*
 * Lists switch rows for a widget to pick from: the user's custom rows, read from
 * SwitchRowModelManager, followed by the fixed SwitchManager.PRESETS. Tapping a row returns its id
 * and position to the caller and closes the activity. Custom rows are created or changed in
 * SwitchRowConfigureActivity, opened from the menu's Add item or a row's edit button; the row id
 * it returns is read back from the manager and put into the list at the top or at the remembered
 * position. A NORMAL/EDIT mode shared by the menu and the adapter decides whether custom rows show
 * an edit or a delete button. On Ice Cream Sandwich and later, a loader reads the device owner's
 * profile name and hands its first word to SwitchRowModelManager.
 */
package dorrarix.hdwidgets.activities.switches;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.Switches;
import dorrarix.hdwidgets.icons.switches.SwitchIcons;
import dorrarix.hdwidgets.models.SwitchModel;
import dorrarix.hdwidgets.models.SwitchRowModel;
import dorrarix.hdwidgets.switches.SwitchManager;
import dorrarix.hdwidgets.switches.SwitchRowModelManager;
import dorrarix.util.L;
import dorrarix.util.Util;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class SwitchRowActivity extends SherlockListActivity {

    /**
     * Extra key for a row id, used in the result sent to the caller and between this activity and
     * SwitchRowConfigureActivity in both directions.
     */
    public final static String INTENT_PARAM_ID = "id";

    private SwitchRowModelManager switchRowModelManager;
    /**
     * Custom rows come first and presets after; the adapter is built on this same list, so its
     * insert and remove calls change it and item clicks read positions from it.
     */
    private ArrayList<SwitchRowModel> switchRowModelList;
    private SwitchAdapter adapter;
    /**
     * Most switches drawn per row; 5 unless the launching intent carries a "numSwitches" extra.
     */
    private int numSwitches = 5;
    private enum ViewMode {NORMAL, EDIT}
    /**
     * Read by both the menu and the adapter's getView; changed only through switchToMode.
     */
    private ViewMode viewMode = ViewMode.NORMAL;
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
    	// The title bar has to be requested away before the window's content is set, so this runs
    	// ahead of super.onCreate and setContentView.
    	setWindowProperties();
    	super.onCreate(icicle);  	
    	
    	switchRowModelManager = new SwitchRowModelManager(this.getApplicationContext());
    	// The loader and the profile URI it queries exist only from API 14, so on older devices no
    	// user name is set here.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
  		  	getLoaderManager().initLoader(0, null, FirstNameLoaderCallBack.getLoaderCallback(this));
    	} 

		getSupportActionBar().setHomeButtonEnabled(true); 
		
		setContentView(R.layout.activity_switch_row);
		// Lets the window's height follow the list's content instead of filling the screen.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null){
            if (extras.containsKey("numSwitches"))
                numSwitches = extras.getInt("numSwitches");
        }

        setTitle(getString(R.string.switches));
        
        // The manager's rows are copied, so adapter edits change this copy and not the collection
        // list() returned.
        switchRowModelList = new ArrayList<SwitchRowModel>(switchRowModelManager.list());
        SwitchRowModel[] presets = SwitchManager.PRESETS;
        for (int i=0; i < presets.length; i++)
        		switchRowModelList.add(presets[i]); 

        // creating the adapter for our list
        adapter = new SwitchAdapter(this, R.layout.list_item_switch_row, switchRowModelList);
        getListView().setAdapter(adapter);
        // Restores which custom row was being edited, so a result that arrives after the activity
        // was recreated still replaces the right row.
        if (icicle != null) {
            adapter.setSelectedRowIndex(icicle.getInt("selectedRowIndex", -1));
        }
        
    	getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
    			final SwitchRowModel switchRowModel = switchRowModelList.get(position);
    			
                // The result carries the chosen row's id and its list position, with
                // Switches.class.toString() in the componentClass extra.
                Intent intent = new Intent("dorrarix.hdwidgets.WIDGET_CHANGED");
                intent.putExtra("componentClass", Switches.class.toString());
                intent.putExtra(INTENT_PARAM_ID, switchRowModel.id);
                intent.putExtra("index", position);
                setResult(RESULT_OK, intent);
                finish();
    						
    		}
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The menu is rebuilt through supportInvalidateOptionsMenu whenever the mode or the number of
    	// custom rows changes.
    	if (ViewMode.NORMAL.equals(viewMode)) {
    		// Edit appears only when the list holds more rows than there are presets, that is, at
    		// least one custom row: with 3 presets, 4 rows show it and 3 rows do not.
    		if (adapter.getCount() > SwitchManager.PRESETS.length) {
    		menu.add(this.getResources().getString(R.string.edit))
	         .setIcon(this.getResources().getDrawable(R.drawable.ic_content_discard))
	         .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    		}
    		menu.add(this.getResources().getString(R.string.add))
    		.setIcon(this.getResources().getDrawable(R.drawable.ic_content_add))
		         .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	} else if (ViewMode.EDIT.equals(viewMode)){
    		menu.add(this.getResources().getString(R.string.save))
    		.setIcon(this.getResources().getDrawable(R.drawable.ic_navigation_accept))
		         .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	}
    	return true;
  	}    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return true;
    }    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Kept so the row being edited is still known if the activity is recreated while
    	// SwitchRowConfigureActivity is open.
    	outState.putInt("selectedRowIndex", adapter.getSelectedRowIndex());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Menu items are added without ids, so everything but Home is told apart by comparing its
    	// title with the strings used in onCreateOptionsMenu.
    	switch (item.getItemId()) {
	        case android.R.id.home:
	            // Returning false leaves the Home press unhandled here.
	            return false;
	    default:
			if (this.getResources().getString(R.string.add).equals(item.getTitle())) {
				// Clears the remembered row; an ADD result is inserted at position 0 and does not
				// read it.
				adapter.setSelectedRowIndex(-1);
				Intent intent = new Intent(this, SwitchRowConfigureActivity.class);
   	    		startActivityForResult(intent, 0);
   	    	} else if (this.getResources().getString(R.string.edit).equals(item.getTitle())) {
   	    		switchToMode(ViewMode.EDIT, true);
   	    	} else if (this.getResources().getString(R.string.save).equals(item.getTitle())) {
   	    		switchToMode(ViewMode.NORMAL, true);
   	    	}
    	}
    	return true;
    }	    

    /**
     * Rebuilding the menu swaps Edit and Add for Save or back, and notifying the adapter redraws
     * every row so getView shows the edit or delete buttons for the new mode.
     */
    private void switchToMode(ViewMode viewMode, boolean refreshList) {
    	this.viewMode = viewMode;
    	supportInvalidateOptionsMenu();
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results come from SwitchRowConfigureActivity, whose intent action is the CustomRowAction
        // name and whose id extra names the saved row.
        if (resultCode == RESULT_OK && intent != null && intent.getAction() != null) {
            if (CustomRowAction.ADD.toString().equals(intent.getAction()) 
                    || CustomRowAction.EDIT.toString().equals(intent.getAction()) ) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(INTENT_PARAM_ID) ) {  
                    String switchRowModelId = extras.getString(INTENT_PARAM_ID);

                    int selectedRowIndex = adapter.getSelectedRowIndex();
                
                    // The row is read back from the manager because the configure activity has
                    // already stored it.
                    SwitchRowModel newSwitchRowModel = switchRowModelManager.get(switchRowModelId);
                    
                    if (CustomRowAction.EDIT.toString().equals(intent.getAction()) ) {
                        // Relies on selectedRowIndex set by the row's edit button; removing and
                        // then inserting at the same index replaces the row in place.
                        adapter.remove(adapter.getItem(selectedRowIndex));
                        adapter.insert(newSwitchRowModel, selectedRowIndex);
                    } else if (CustomRowAction.ADD.toString().equals(intent.getAction()) ) {
                    	// New custom rows go to the top, ahead of the presets; the menu is rebuilt
                    	// because the first custom row makes Edit appear.
                    	adapter.insert(newSwitchRowModel, 0);
                		adapter.notifyDataSetChanged();
                		supportInvalidateOptionsMenu();
                    }
                }
                
            }
        }
    }
    
    /**
     * Draws each row's title and switch icons over switchRowModelList and wires the per-row edit
     * and delete buttons to the current view mode.
     */
    private class SwitchAdapter extends ArrayAdapter<SwitchRowModel> {

        private List<SwitchRowModel> list;
        private Activity ctx;
        /**
         * Position of the custom row whose edit button was last tapped, or -1 for none; read when
         * the configure activity returns.
         */
        public int selectedRowIndex = -1;
        
        public int getSelectedRowIndex() {
            return selectedRowIndex;
        }        

        public void setSelectedRowIndex(int selectedRowIndex) {
            this.selectedRowIndex = selectedRowIndex;
        }
        
        /**
         * Takes the row out of the list and deletes it from storage; once no stored custom rows
         * remain, the activity returns to NORMAL so Save and the delete buttons go away.
         */
        public void deleteRow(SwitchRowModel model) {
        	
        	remove(model);
        	switchRowModelManager.delete(model.id);
        	switchRowModelList.remove(model);
        	
        	if (switchRowModelManager.getCustomSwitchRowsCount() == 0) {
        		switchToMode(ViewMode.NORMAL, false);
        	}
        	
        }
        
        public SwitchAdapter(Activity context,int layout, List<SwitchRowModel> items) {
            super(context, layout, items);
            this.list = items;
            ctx = context;
            
        }

        
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row view is reused when given, so every field set below has to be set
            // again for each position.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_switch_row, null);
                
            }
            SwitchRowModel switchRowModel = list.get(position);
            
            TextView title = (TextView)v.findViewById(R.id.title);
            ImageView editButton = (ImageView)v.findViewById(R.id.editBtn);
            ImageView deleteButton = (ImageView)v.findViewById(R.id.deleteBtn);
            
            // Custom rows show their own title and, by mode, the edit button (NORMAL) or the
            // delete button (EDIT); presets show their title resource and neither button.
            if (switchRowModel.isCustom) {
	            title.setText(switchRowModel.customTitle);
	            
	        	if (ViewMode.NORMAL.equals(viewMode)) {
	        		
	        		editButton.setVisibility(View.VISIBLE);
	        		deleteButton.setVisibility(View.GONE);
	        		
		            editButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
		        		        // Remembered so onActivityResult knows which position to replace
		        		        // when the edited row comes back.
		        		        selectedRowIndex = position;	        		        
		                        Intent intent = new Intent(ctx, SwitchRowConfigureActivity.class);
		                        intent.putExtra(INTENT_PARAM_ID, switchRowModel.id);
		        		        // Started through the activity so the result reaches
		        		        // SwitchRowActivity.onActivityResult.
		        		        ctx.startActivityForResult(intent, 0);
							} 
		            	
		            });
		            
	        	} else if (ViewMode.EDIT.equals(viewMode)) {
	        		
	        		editButton.setVisibility(View.GONE);
	        		deleteButton.setVisibility(View.VISIBLE);
	        		deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteRow(switchRowModel);
						}             			
	        		});
	        		
	        	}
            } else {
	            title.setText(switchRowModel.titleResource);	            
	            editButton.setVisibility(View.GONE);
	            deleteButton.setVisibility(View.GONE);
            }

	            // Draws at most numSwitches switches and no more than the row holds: with
	            // numSwitches 5 and a row of 7 ids, only the first 5 are shown.
	            for (int i=0; i<numSwitches && i<switchRowModel.switchIds.length; i++) {
	            	String id = switchRowModel.switchIds[i];
	            	SwitchModel swtch = SwitchManager.getSwitchModel(ctx, switchRowModel.switchIds[i]);
	            	if (swtch == null) {
	            		swtch = SwitchManager.getSwitchModel(ctx, id);
	            	}
	            	try {
	            		
	            			// Views are found by a built name, switch_icon1, switch_icon2 and so
	            			// on, so slot i uses the views numbered i+1.
	            			int iconViewId = Util.getIdResource(ctx, "switch_icon" + (i+1));
	            			ImageView iconImageView = (ImageView) v.findViewById(iconViewId);	 
	            			int iconResId = SwitchIcons.getIconResource(ctx, ctx.getPackageName(), "standard", swtch.id); 
	            			iconImageView.setImageResource(iconResId);
	            			
	            			int labelViewId = Util.getIdResource(ctx, "switch_label" + (i+1));
	            			TextView label = (TextView) v.findViewById(labelViewId);
	            			label.setText(SwitchManager.getTitle(ctx, swtch.id));
	            			
	            			
	            	} catch (Exception e) {
	            		// A failure for one switch, including a null model because swtch.id is
	            		// read inside the try, is printed and sent to ACRA as a silent exception
	            		// tagged with the switch id, and the loop goes on to the next switch.
	            		e.printStackTrace();
	            		ACRA.getErrorReporter().putCustomData("silent","true");
	            		if (swtch != null)
	            			ACRA.getErrorReporter().putCustomData("Switch",swtch.id);
	            		ACRA.getErrorReporter().handleSilentException(e);
	            	}
	           
	            }
     
            
            return v;
        }
 
    }

    protected void setWindowProperties(){
    	// Before Honeycomb the window gets no title bar; later versions keep the action bar.
    	if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}
    }   
    
    /**
     * Loader callbacks that read the device owner's profile display name and store its first word
     * for use in custom row titles.
     */
    @SuppressLint("NewApi")
    public static class FirstNameLoaderCallBack {

    	// A projection containing the contact id and display name columns
    	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
        		ContactsContract.Contacts._ID,
        		ContactsContract.Contacts.DISPLAY_NAME
    	};

		/**
		 * ctx is kept by the returned callbacks because the CursorLoader needs it.
		 */
		public static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(final Context ctx) {
			return new LoaderManager.LoaderCallbacks<Cursor>() {
				
				// Called when a new Loader needs to be created
				public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			        // Queries the owner's profile raw contacts, keeping rows with a non-empty
			        // display name, sorted by name; the projection puts the display name at column
			        // 1.
			        Uri baseUri = ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI;
	
			        // Selects only rows with a non-empty display name
			        String selection =
			                "((display_name NOTNULL) AND (display_name != '' ))";
			        
			        return new CursorLoader(
			                ctx,
			                baseUri,
			                CONTACTS_SUMMARY_PROJECTION,
			                selection,
			                null,
			                "display_name COLLATE LOCALIZED ASC");
			    }
				
			    public void onLoadFinished(
			            Loader<Cursor> loader,
			            Cursor data) {
			    	
					// Only the first row is used; an empty or null cursor leaves the stored name
					// as it was.
					if ( data!= null && data.moveToFirst()) {
						String fullName = data.getString(1);
						 L.d("Full Name from Profile: " + fullName);
						 if (fullName != null) {
							 // Keeps the text before the first space, so "Alpha Beta" gives
							 // "Alpha"; a name with no space, or one whose space is at index 0, is
							 // stored whole.
							 int index = fullName.indexOf(' ');
							 if (index > 0) {
								 SwitchRowModelManager.setUserNameForCustomTitle(fullName.substring(0,index));
							 } else {
								 SwitchRowModelManager.setUserNameForCustomTitle(fullName);
							 }							 
						 }
					}	   
			    }				
	
			    // No cursor is held by these callbacks, so a reset has nothing to release.
			    public void onLoaderReset(Loader<Cursor> loader) {
			    }				
				
			};
		}
	}
    
}
