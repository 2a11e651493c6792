/*
 * Base AppCompat activity that locks phones to portrait, turns on the action bar home button and
 * starts a license check once creation finishes, releasing that helper on destroy. It also holds a
 * title TextView set from outside, captures a widget preview bitmap and offers a low-memory test.
 */
package dorrarix.hdwidgets.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.license.HDWLicenseHelper;
import dorrarix.util.CompatibilityUtil;
import dorrarix.util.Util;

public class CoreFragmentActivity extends AppCompatActivity {

	protected HDWLicenseHelper mHDWLicenseHelper;
	
	protected TextView			mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		initScreenRotation();
		getSupportActionBar().setHomeButtonEnabled(true);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Created here, after onCreate has run. onDestroy calls onFinish and clears the helper,
		// guarding against null.
		mHDWLicenseHelper = new HDWLicenseHelper(this);
		mHDWLicenseHelper.checkLicense(true);
	}
	@Override
	protected void onStart() {
		super.onStart();		
		
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(mHDWLicenseHelper != null)
		{
			mHDWLicenseHelper.onFinish();
			mHDWLicenseHelper = null;
		}
	}
	protected void initScreenRotation() {
		// Only non-tablets are locked to portrait. Tablets keep the default orientation.
		if (!CompatibilityUtil.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Lets subclasses that override onCreateOptionsMenu call this class's default menu setup
	 * directly.
	 */
	public boolean onSkipOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	public void setTitleTextView(TextView view) {
		mTitle = view;
	}

	public TextView getTitleTextView() {
		return mTitle;
	}
	

	public Bitmap previewImage;
	
	public void savePreviewImage(View view, Context context) {
		RelativeLayout widgetView = (RelativeLayout) view.findViewById(R.id.widgetView);
		if (widgetView == null) {
			return;
		}
		int w = widgetView.getMeasuredWidth();
		int h = widgetView.getMeasuredHeight();

		if (widgetView == null || w <= 0 || h <= 0) {
			return;
		}

		previewImage = Util.loadBitmapFromView(widgetView, w, h);
	}
	
	protected boolean isLowMemory(){
		// Returns true only when Util reports a maximum memory size of 32 or less and
		// getChangingConfigurations returns 0.
		if(Util.getMaxMemorySize() <= 32 && getChangingConfigurations() == 0 )
			return true;
		
		return false;
	}
}
