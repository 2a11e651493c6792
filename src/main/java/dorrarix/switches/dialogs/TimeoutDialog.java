/*
 * Activity with a 24-hour time picker used to choose a timeout duration: it opens on the last
 * saved hour and minute, and the set button saves the picked values and passes them to
 * Timeout.setTimeoutDuration. Both buttons close the activity through one shared onClick.
 */
package dorrarix.switches.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import dorrarix.switches.R;
import dorrarix.switches.SwitchesPrefUtil;
import dorrarix.switches.model.Timeout;

public class TimeoutDialog extends Activity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_timeout);
	    setTitle(getString(R.string.timeout_summary));
	    TimePicker picker = (TimePicker) findViewById(R.id.timeout_timepicker);
	    picker.setIs24HourView(true);
	    picker.setCurrentHour(SwitchesPrefUtil.getLastTimeoutHour(this));
	    picker.setCurrentMinute(SwitchesPrefUtil.getLastTimeoutMinute(this));
	    setButtonHandler();
	}

	private void setButtonHandler() {
		findViewById(R.id.setTimeoutButton).setOnClickListener(this);
		findViewById(R.id.cancelTimeoutButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setTimeoutButton) {
			TimePicker picker = (TimePicker) findViewById(R.id.timeout_timepicker);
			int hour = picker.getCurrentHour();
			int minute = picker.getCurrentMinute();
			SwitchesPrefUtil.saveTimeout(this, hour, minute);
			// The picked values are saved in every case, but 0:00 sets no duration, so choosing
			// zero only records it.
			if (hour > 0 || minute > 0) {
				Timeout.setTimeoutDuration(this, hour, minute);
			}
			finish();
		} else if (v.getId() == R.id.cancelTimeoutButton) {
			finish();
		}
    }
}
