/*
 * Dialog-style activity that lets the user pick a night brightness percentage on a seek bar and
 * saves it through PrefsUtil when OK is pressed. onCreate inflates the layout and calls init,
 * which loads the saved value into the seek bar and wires both buttons, while the seek bar
 * listener keeps mNewBrightness and the percentage label in step. On OK, the new value is also
 * applied to the screen at once through updateBrightness if BrightnessDataStore reports a stored
 * brightness. The activity then returns RESULT_OK with a needPreferencesUpdate extra so the caller
 * can refresh, while Cancel finishes without setting a result.
 */
package dorrarix.switches.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import dorrarix.switches.BrightnessDataStore;
import dorrarix.switches.R;
import dorrarix.switches.SwitchManager;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

public class NightBrightnessDialog extends Activity {

	protected Button mOk, mCancel;
	protected TextView mNightBrightness;
	protected SeekBar mSeekBar;
	/**
	 * Chosen brightness in percent; starts as the saved value and changes only when the user lifts
	 * a finger from the seek bar, with 0 raised to 1.
	 */
	protected int mNewBrightness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.brightness_night_preference));
		setContentView(R.layout.dialog_night_brightness);
		init(this);
	}
	
	private void init(final Context ctx) {
		mOk = (Button) NightBrightnessDialog.this.findViewById(R.id.ok);
		mCancel = (Button) NightBrightnessDialog.this.findViewById(R.id.cancel);
		mNightBrightness = (TextView) findViewById(R.id.night_brightness);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(mListener);
		mNewBrightness = PrefsUtil.getNightBrightness(ctx);
		mSeekBar.setProgress(mNewBrightness);
		mOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrefsUtil.saveNightBrightness(ctx, mNewBrightness);
				BrightnessDataStore store = new BrightnessDataStore(ctx);
				// The screen is changed right away only when the store reports a saved brightness;
				// otherwise only the preference is written.
				if (store.isBrightnessStored()) {
					updateBrightness(ctx, mNewBrightness);
				}
				Intent i = new Intent();
				i.putExtra("needPreferencesUpdate", true);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the final position after a drag reaches mNewBrightness, so intermediate
			// positions are never saved.
			mNewBrightness = seekBar.getProgress();
			if (mNewBrightness < 1) {
				mNewBrightness = 1;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
			// The label is clamped the same way as mNewBrightness, so a progress of 0 shows 1%.
			if (p < 1) {
				p = 1;
			}
			mNightBrightness.setText(p + "%");
		}
	};
	
	/**
	 * Switches the system to manual mode, writes the percentage on the 0-255 scale and gives this
	 * window the same fraction so the change shows before the dialog closes; for example 40%
	 * becomes 40*255/100 = 102, and the window gets 102/255 = 0.4.
	 */
	public void updateBrightness(Context ctx, final int brightness) {
		ContentResolver cResolver = getApplicationContext().getContentResolver();
		Util.updateSetting(getApplicationContext(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// percent to the 0-255 system scale
		int newBrightness = brightness * 255/100;
		Util.updateSetting(getApplicationContext(), Settings.System.SCREEN_BRIGHTNESS, newBrightness);
		WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
		layoutpars.screenBrightness = newBrightness / (float)255;
		getWindow().setAttributes(layoutpars);
		// The change is announced from a short background thread after a 50 ms pause; an interrupt
		// just ends the wait early.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					sleep(50);
				} catch (InterruptedException e) {
					
				}
				SwitchManager.announceNightBrightnessChange(getApplicationContext());
			}
		};
		t.start();
	}
}
