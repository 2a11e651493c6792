/*
 * Shows a custom alert dialog whose content and buttons are driven by intent extras. "title" and
 * "message" fill the text, "permission" is a string array to request, EXTRA_INTENT is an activity
 * intent to launch, and "prefs" names the key under which the checkbox state is saved. The
 * positive button either requests the permissions or launches the wrapped intent. The negative
 * button cancels. Each path finishes the activity with a result code.
 */
package dorrarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import dorrarix.lib.R;
import dorrarix.util.SharedPrefDataStore;

public class DialogActivity extends Activity {
	
	public static SharedPrefDataStore getDataStore(Context mContext) {
				
		// Each call builds a new store over the "dialog_act_prefs" name, which is where the
		// checkbox state is written.
		return new SharedPrefDataStore(mContext, "dialog_act_prefs");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_custom);
		
		// With no extras at all, no button gets a listener, not even the negative one.
		if (getIntent() != null && getIntent().getExtras() != null) {
			final Bundle bundle = getIntent().getExtras();
			
			if (bundle.containsKey("title")) {
				TextView title = (TextView) findViewById(R.id.title);
				title.setText(bundle.getString("title"));
				
			}
			
			if (bundle.containsKey("message")) {
				TextView message = (TextView) findViewById(R.id.message);
				message.setText(bundle.getString("message"));
				
			}
			
			if (getIntent().getExtras().containsKey(Intent.EXTRA_INTENT) || bundle.containsKey("permission")) {
				findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When both "permission" and EXTRA_INTENT are present, the permission
						// request wins. The dialog body is hidden so only the system prompt shows
						// while it waits.
						if (bundle.containsKey("permission")){
							String[] permissions = bundle.getStringArray("permission");
								
							ActivityCompat.requestPermissions(DialogActivity.this, permissions, 100);
							findViewById(R.id.main).setVisibility(View.GONE);
							
						}else{
							Intent newIntent = (Intent) getIntent().getExtras().get(Intent.EXTRA_INTENT);
							newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// A wrapped intent is refused with RESULT_CANCELED when no activity
							// resolves it, or when it targets an unexported activity of this app.
							if (newIntent.resolveActivity(getPackageManager()) == null || isPrivateTarget(newIntent)) {
								setResult(RESULT_CANCELED);
								finish();
								return;
							}
							startActivity(newIntent);
							setResult(RESULT_OK);
							finish();
						}
					}

				});
			}
			
			if (bundle.containsKey("prefs")) {
				final String key = bundle.getString("prefs");
				final CheckBox box = (CheckBox) findViewById(R.id.checkbox);
				box.setVisibility(View.VISIBLE);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// While the box is checked, the positive button is disabled, so the dialog
						// can then be left only through the negative button.
						if (isChecked) {
							findViewById(R.id.positive).setEnabled(false);
						} else {
							findViewById(R.id.positive).setEnabled(true);
						}
						getDataStore(DialogActivity.this).putBoolean(key, isChecked);
					}
					
				});
			}
			
			findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}

			});
		}
		
		
	}
	
	private boolean isPrivateTarget(Intent intent) {
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		// True only when the resolved activity belongs to this package and is not exported. An
		// unresolved intent gives false.
		return info != null && getPackageName().equals(info.packageName) && !info.exported;
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        
	        // Reports RESULT_OK whatever grantResults holds, so callers must check the permission
	        // state themselves.
	        setResult(RESULT_OK);
			finish();
	        
	    }
}
