/*
 * Base activity for the app's screens. It inflates a shared options menu and sends each menu item
 * to another screen, to a browser view intent or to a plain-text email. It also offers helpers
 * that subclasses can call: storing their title TextView, capturing a bitmap of the widget preview
 * into previewImage, and checking whether the process runs with a small heap. The helpers do not
 * depend on each other; the only state is the title view and the last captured preview bitmap.
 */
package dorrarix.hdwidgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.activities.active.ActiveWidgets;
import dorrarix.hdwidgets.activities.userguide.UserGuide;
import dorrarix.hdwidgets.activities.weather.WeatherActivity;
import dorrarix.hdwidgets.preferences.Preferences;
import dorrarix.hdwidgets.themes.PickTheme;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.text.DecimalFormat;

public class CoreActivity extends Activity {
	protected TextView $title;
	public Bitmap previewImage;		// this image shows a preview of the widget.
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // The item ids inflated here are the ones matched in onOptionsItemSelected; any id not
	    // matched there is passed to the superclass.
	    inflater.inflate(R.menu.options_menu, menu);
	    return true;
	}
	
	
	public void setTitleTextView(TextView titleView){
		this.$title = titleView;
	}	
	
	
	public TextView getTitleTextView(){
		return $title;
	}

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so every matched branch reports the item as consumed; only the final else
		// asks the framework.
		boolean handled = true;
        if (item.getItemId() == R.id.feedback) {
    		sendFeedback();
        }else if (item.getItemId() == R.id.userGuide) {
    		Intent userGuideIntent = new Intent(this, UserGuide.class);
    		// CLEAR_TOP with SINGLE_TOP brings an existing user guide instance forward instead of
    		// stacking a second copy.
    		userGuideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(userGuideIntent);
        }else if (item.getItemId() == R.id.settings) {
        		onSettingsClick();
        }else if (item.getItemId() == R.id.weather) {
        	Intent weatherIntent = new Intent(this, WeatherActivity.class);
        	// REORDER_TO_FRONT moves an already running weather screen to the top of the back
        	// stack rather than creating another.
        	weatherIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(weatherIntent);
        }else if (item.getItemId() == R.id.themePreviews) {
    		Intent pickThemeIntent = new Intent(this, PickTheme.class);
    		// Without SINGLE_TOP, CLEAR_TOP finishes an existing theme picker above it and
    		// recreates it, instead of reusing it.
    		pickThemeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(pickThemeIntent);
        }else if (item.getItemId() == R.id.activeWidgets) {
        		Intent manageActivity = new Intent(this, ActiveWidgets.class);
        		manageActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	    startActivity(manageActivity);
        }else if (item.getItemId() == R.id.newsUpdates) {
        		visitBlog();
        }else{
        		handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

	
	/*
	 * 
	 * Save a preview image of the final widget.
	 * 
	 * Pass in the top level view "widgetRoot", and we'll grab a screenshot from
	 * our guess of the appropriate view (which has id "widgetView").
	 * 
	 * 
	 */
	public void savePreviewImage(View widgetRoot, Context ctx){	
		// The cast requires the widgetView element to be a RelativeLayout; any other view type
		// there throws ClassCastException.
		RelativeLayout view = (RelativeLayout)widgetRoot.findViewById(R.id.widgetView);
		if(view != null){
			// Measured sizes stay 0 until a layout pass has run, so calling this before layout
			// leaves previewImage unchanged.
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			if( view != null && w > 0 && h > 0){
				previewImage = Util.loadBitmapFromView(view, w, h );
			}
		}	
	}
	
	public void visitBlog(){
		String url = "http://blog.app.example";
		// ACTION_VIEW with an http URI lets the system choose a browser; startActivity throws
		// ActivityNotFoundException if nothing can handle it.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	public void sendFeedback(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String[] aEmailList = {"feedback@app.example"};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		// The subject is built from the device model, the OS release string and the app version,
		// joined with commas inside "feedback (via ...)".
		String phone = Build.MODEL;
		String version = Build.VERSION.RELEASE;
		String appVersion = Util.getAppVersion(this);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "feedback (via "+phone+", "+ version+", "+ appVersion+")");
		// The text/plain type plus EXTRA_EMAIL and EXTRA_SUBJECT let mail apps prefill the
		// recipient and the subject.
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}
	protected void onSettingsClick(){
		// No flags are set, so each settings click stacks a new Preferences screen.
		Intent settingsActivity = new Intent(getApplicationContext(), Preferences.class);
        startActivity(settingsActivity);
	}
	


	protected boolean isLowMemory(){
		
		Double allocatedMemory;
		Double availableMemory;
		Double freeMemory;
		
		// Native heap byte counts are divided by 1048576 to give megabytes with two decimals;
		// these values are only logged and do not affect the result.
		allocatedMemory = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
		availableMemory = new Double(Debug.getNativeHeapSize())/1048576.0;
		freeMemory = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		
		L.d("debug. =================================");
		L.d("debug.heap native: allocated " + df.format(allocatedMemory) + "MB of " + df.format(availableMemory) + "MB (" + df.format(freeMemory) + "MB free)");

		// Integer division truncates each Java heap figure to whole megabytes. For example, a 31.9
		// MB maxMemory becomes 31.
		Long mbUsed = Runtime.getRuntime().totalMemory() / 1048576l;
		Long mbTotal = Runtime.getRuntime().maxMemory() / 1048576l;
		Long mbFree = Runtime.getRuntime().freeMemory() / 1048576l;
		L.d("debug.memory: allocated: " + df.format(new Double( mbUsed)) + "MB of " + df.format(new Double(mbTotal)) + "MB (" + df.format(new Double(mbFree)) + "MB free)");

		L.d("*** changing config " + this.getChangingConfigurations());

		// low memory: small heap limit and not being recreated for a configuration change
		boolean isLowMemory = (mbTotal <= 32l && (this.getChangingConfigurations() == 0)  ) ;
		// For example, a 32 MB heap limit with a zero changing-configurations mask gives true,
		// while a 48 MB limit or a nonzero mask gives false.
		return isLowMemory;

	}
}
