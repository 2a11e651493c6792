/*
 * Shows a dialog-style activity with a 24-hour TimePicker, preset from the last saved timeout hour
 * and minute. The set button reads the picker and starts the timeout intent only for a nonzero
 * duration. It then closes the activity and stores the chosen values in both InternalPrefsUtil and
 * SwitchUtil. The cancel button only closes it.
 */
package dorrarix.hdwidgets.widgets.components.switches;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.preferences.InternalPrefsUtil;
import dorrarix.hdwidgets.time.TimeManager;

public class TimeoutSettingPopup extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_timeout);
		setTitle(getString(R.string.timeout));

		TimePicker timePicker = (TimePicker) findViewById(R.id.timeout_timepicker);
		// The 24-hour view lets hours 0 to 23 be picked directly, with no AM/PM field.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(InternalPrefsUtil.getLastTimeoutHour(this));
		timePicker.setCurrentMinute(InternalPrefsUtil.getLastTimeoutMinute(this));

		setButtonHandler();
	}

	private void setButtonHandler() {

		View setTimeoutButton = findViewById(R.id.setTimeoutButton);
		setTimeoutButton.setOnClickListener(this);

		View cancelTimeoutButton = findViewById(R.id.cancelTimeoutButton);
		cancelTimeoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setTimeoutButton) {
			TimePicker timePicker = (TimePicker) findViewById(R.id.timeout_timepicker);

			int selectedHour = timePicker.getCurrentHour();
			int selectedMinute = timePicker.getCurrentMinute();

			// Start Intent
			if (selectedHour > 0 || selectedMinute > 0) {
				// Runs only for a nonzero duration: 0 h 0 min starts nothing, yet the zero values
				// are still saved below.
				TimeManager.startTimeoutIntent(this);
			}

			// Finish
			finish();

			// Save timeout value
			InternalPrefsUtil.saveTimeout(this, selectedHour, selectedMinute);
			// These saves still run after finish(), because finish only requests the close and
			// does not return from onClick.
			SwitchUtil.setTimeoutDuration(this, selectedHour, selectedMinute);
		} else if (v.getId() == R.id.cancelTimeoutButton) {
			finish();
		}
	}

}
