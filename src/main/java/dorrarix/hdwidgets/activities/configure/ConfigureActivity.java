package dorrarix.hdwidgets.activities.configure;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.DrawerHelper;
import dorrarix.hdwidgets.fragments.widget.ConfigureFragment;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.services.WidgetUpdaterService;

/**
 * Widget configuration screen. The fragment receives the concrete class from getClass(), which is
 * why the per-size subclasses exist.
 */
public class ConfigureActivity extends CoreActivity {

	//id of the widget being configured
    protected int mAppWidgetId;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mUseDrawer = false;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_base);
		// Must follow setContentView, since lock looks up drawer_layout. Home and up are disabled
		// in initActionbar to match.
		DrawerHelper.lock(this);//turns off burger menu that doesn't apply here
		WidgetUpdaterService.startConditional(getApplicationContext());
        initActionbar();

	    //find the widget id from intent
	    Bundle extras = getIntent().getExtras();     
	    if(extras != null)  {
	    	// Without extras the id keeps its default of 0.
	    	mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
            AppWidgetManager.INVALID_APPWIDGET_ID);
	    }

        //if the activity is canceled through the back button the widget will be canceled
        Intent data = new Intent();
        //default intent if no config complete
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId); 
        // The result carries the widget id even when cancelled, since the app widget host reads it
        // from the returned intent.
        setResult(RESULT_CANCELED, data);

	    //open fragment corresponding to the activity
		setFragment(new ConfigureFragment(mAppWidgetId, this.getClass()));
		    
	}

	@Override
	public void initActionbar() {
		super.initActionbar();
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		//set actionbar to flat, clean color
		//elevation creates the shadow effect under actionbar
		getSupportActionBar().setElevation(0f);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.actionbar_bg)));
	}
	
}
