/*
 * Lets the user pick a timeout as hours and minutes in a 24-hour time picker filled with the last
 * saved values, then saves it and passes it to SwitchManager. A nonzero choice also starts
 * do-not-disturb through WidgetUpdaterService.
 */
package dorrarix.hdwidgets.switches;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.services.WidgetUpdaterService;
import dorrarix.hdwidgets.util.InternalPrefsUtil;

public class TimeoutSettingPopup extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_timeout);
        this.setTitle(this.getString(R.string.timeout));

        TimePicker t = (TimePicker)this.findViewById(R.id.timeout_timepicker);
        // The 24-hour view keeps the hour field in 0-23, so it reads directly as hours of
        // duration.
        t.setIs24HourView(true);
        t.setCurrentHour(InternalPrefsUtil.getLastTimeoutHour(this));
        t.setCurrentMinute(InternalPrefsUtil.getLastTimeoutMinute(this));

        this.setButtonHandler();
    }

    private void setButtonHandler() {
        View timeoutButton = this.findViewById(R.id.setTimeoutButton);
        timeoutButton.setOnClickListener(this);

        View cancelButton = this.findViewById(R.id.cancelTimeoutButton);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setTimeoutButton){
            TimePicker timePicker = (TimePicker)this.findViewById(R.id.timeout_timepicker);
            int hour;
            int minute;
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // A 0:00 choice skips starting do-not-disturb but is still saved and passed on below.
            if(hour > 0 || minute > 0) {
                WidgetUpdaterService.startDoNotDisturb(this);
            } 
            // finish only schedules closing, so the save and duration calls after it still run on
            // this click.
            this.finish();
            InternalPrefsUtil.saveTimeout(this, hour, minute);
            SwitchManager.setTimeoutDuration(this, hour, minute);
        }

        else if (v.getId() == R.id.cancelTimeoutButton){
            this.finish();
        }
    }

}
