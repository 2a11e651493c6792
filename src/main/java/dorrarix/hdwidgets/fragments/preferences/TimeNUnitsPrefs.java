/*
 * Shows the current date format, clock format, temperature unit and wind speed unit on a
 * preferences screen, and lets the user change each one through a single-choice dialog. Once the
 * view exists, initSettings wires each row to its dialog and updateValues fills in the row texts
 * from stored preferences. Each dialog preselects the stored value by searching a values resource
 * array, saves the value at the tapped position, and refreshes its own row. It then broadcasts so
 * other parts of the app can react: a time update for the date and clock formats, and a weather
 * update flagged as a unit change for the two weather units.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Presents time and unit options
 */
public class TimeNUnitsPrefs extends CoreFragment {
    
    public TimeNUnitsPrefs() {
        // Tags the fragment with the DEPENDENT fragment type through the inherited mType field.
        mType = FragmentType.DEPENDENT;
    } 
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_prefs_timenunits, container, false);
        return view;
    }
    
    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.time_metrics));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps call getView(), so they must run after onCreateView has returned the inflated
        // layout; listeners are attached first, then the four row texts are filled from saved
        // preferences.
        initSettings();
        updateValues();
    }
    
    /**
     * Attaches a click listener to each of the four preference rows; each listener only opens the
     * matching dialog, and the saving happens inside that dialog.
     */
    protected void initSettings() {
        LinearLayout dateDisplayTypePref = (LinearLayout) getView().findViewById(R.id.dateDisplayTypePref);
        dateDisplayTypePref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDisplayTypeDialog();
            }
            
        });
        
        LinearLayout clockDisplayTypePref = (LinearLayout) getView().findViewById(R.id.clockDisplayTypePref);
        clockDisplayTypePref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClockDisplayTypeDialog();
            }
            
        });
        
        LinearLayout tempUnitPref = (LinearLayout) getView().findViewById(R.id.tempUnitPref);
        tempUnitPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTempUnitDialog();
            }
            
        });
        
        LinearLayout windspeedUnitPref = (LinearLayout) getView().findViewById(R.id.windspeedUnitPref);
        windspeedUnitPref.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindspeedUnitDialog();
            }
            
        });
    }
    
    /**
     * Refreshes all four row texts; each setter reads the stored value afresh, so calling this
     * again shows any value saved since.
     */
    protected void updateValues() {
        setDateDisplayTitle();
        setClockDisplayTitle();
        setTempUnitTitle();
        setWindspeedUnitTitle();
    }

    /**
     * Shows the current date rendered with the stored pattern rather than the pattern itself, so
     * the row text previews the chosen format.
     */
    protected void setDateDisplayTitle() {
        // format a date using the users date display type
        String dateDisplay = DateFormat.format(PrefsUtil.getDateDisplayType(getActivity()), new Date().getTime()).toString();
        TextView dateDisplayType = (TextView) getView().findViewById(R.id.dateDisplayType);
        dateDisplayType.setText(dateDisplay);
    }
    
    protected void setTempUnitTitle() {
        // Only the exact stored value "f" selects Fahrenheit; any other value, including null,
        // shows Celsius.
        String s = "f".equals(PrefsUtil.getTempUnit(getActivity())) ? getString(R.string.fahrenheit) : getString(R.string.celsius);
        TextView tempUnit = (TextView) getView().findViewById(R.id.tempUnit);
        tempUnit.setText(s);
    }
    
    protected void setWindspeedUnitTitle() {
        String windspeedUnitVal = WeatherPrefsUtil.getWindspeedUnit();
        String windspeedUnitTitle = null;
        // Maps each stored unit code to its label; the mph, ms and kph labels are upper-cased,
        // while knots and beaufort are shown as they are in resources.
        if ("mph".equals(windspeedUnitVal)) {
            windspeedUnitTitle = getString(R.string.mph).toUpperCase();
        } else if ("ms".equals(windspeedUnitVal)) {
            windspeedUnitTitle = getString(R.string.ms).toUpperCase();
        } else if ("kph".equals(windspeedUnitVal)) {
            windspeedUnitTitle = getString(R.string.kmh).toUpperCase();
        } else if ("knots".equals(windspeedUnitVal)) {
            windspeedUnitTitle = getString(R.string.knots);
        } else if ("beaufort".equals(windspeedUnitVal)) {
            windspeedUnitTitle = getString(R.string.beaufort);
        }
        
        // An unrecognised code leaves the row text as it was, for example the layout's default
        // text.
        if (windspeedUnitTitle != null) {
            TextView windspeedUnit = (TextView) getView().findViewById(R.id.windspeedUnit);
            windspeedUnit.setText(windspeedUnitTitle);
        }
    }
    
    protected void setClockDisplayTitle() {
        String[] timeFormats = getResources().getStringArray(R.array.clock_display_type_array);
        String clockTitle;
        // The value "12" picks the first label of clock_display_type_array and every other value
        // picks the second, so that array's first two entries must be the 12-hour label and then
        // the other label.
        if ("12".equals(PrefsUtil.getClockDisplayType(getActivity()))) {
            clockTitle = timeFormats[0];
        } else {
            clockTitle = timeFormats[1];
        }
        
        TextView clockDisplayType = (TextView) getView().findViewById(R.id.clockDisplayType);
        clockDisplayType.setText(clockTitle);
    }
    
    protected void showDateDisplayTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.date_display_type));
        
        ArrayList<String> stringArrayList = new ArrayList<String>();
        
        // generate user-friendly date values
        String[] formats = getResources().getStringArray(R.array.date_display_type_values);
        // One label per pattern: each entry of date_display_type_values is applied to the current
        // moment, so the label at position which matches the pattern at the same position in that
        // array.
        for (int i = 0; i < formats.length; i++) {
            String dateFormat = DateFormat.format(formats[i], new Date()).toString();
            if (dateFormat != null)
                stringArrayList.add(dateFormat);
        }
        stringArrayList.trimToSize();
        
        String[] dates = new String[stringArrayList.size()];
        // toArray fills the pre-sized array and returns it, so dates and dates1 are the same
        // array.
        String[] dates1 = stringArrayList.toArray(dates);
        
        // get the date format for the users current setting 
        builder.setSingleChoiceItems(dates1, getDateDisplayIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the pattern back from the resource array by position, relying on the label
                // list being built in that same order.
                String val = getResources().getStringArray(R.array.date_display_type_values)[which];
                PrefsUtil.saveDateDisplayType(getActivity().getApplicationContext(), val);
                setDateDisplayTitle();
                // tell widgets that the time format changed
                Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.UPDATE_TIME");
                // Runs after the save, so the new pattern is already stored when TimeManager
                // starts.
                TimeManager.start(getActivity().getApplicationContext());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Returns the position of the stored pattern in date_display_type_values, for the dialog's
     * preselected item. With values {A, B, C} and stored B, the loop breaks at i = 1 and returns
     * 1; with no match it finishes and returns values.length, here 3.
     */
    protected int getDateDisplayIndex() {
        String dateDisplayType = PrefsUtil.getDateDisplayType(getActivity());
        String[] values = getResources().getStringArray(R.array.date_display_type_values);
        int i;
        
        for (i = 0; i < values.length; i++)
            if (dateDisplayType.equals(values[i]))
                break;
        
        return i;
    }
    
    protected void showClockDisplayTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.clock_display_type));
        
        // get the clock format for the users current setting 
        builder.setSingleChoiceItems(R.array.clock_display_type_array, getClockDisplayIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Labels come from clock_display_type_array and the saved value from
                // clock_display_type_values at the same position, so the two arrays must stay
                // parallel.
                String val = getResources().getStringArray(R.array.clock_display_type_values)[which];
                PrefsUtil.saveClockDisplayType(getActivity().getApplicationContext(), val);
                setClockDisplayTitle();
                // tell widgets that the time format changed
                Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.UPDATE_TIME");
                TimeManager.start(getActivity().getApplicationContext());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Same search as getDateDisplayIndex over clock_display_type_values; an unmatched value yields
     * values.length.
     */
    protected int getClockDisplayIndex() {
        String clockDisplayType = PrefsUtil.getClockDisplayType(getActivity());
        String[] values = getResources().getStringArray(R.array.clock_display_type_values);
        int i;
        
        for (i = 0; i<values.length; i++)
            if (clockDisplayType.equals(values[i]))
                break;
        
        return i;
    }
    
    protected void showTempUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.temp_unit));
        
        // get the temp unit for the users current setting 
        builder.setSingleChoiceItems(R.array.temp_unit_array, getTempUnitIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String val = getResources().getStringArray(R.array.temp_unit_values)[which];
                PrefsUtil.saveTempUnit(getActivity().getApplicationContext(), val);
                setTempUnitTitle();
                
                // A new WeatherModelManager is created only to set the dirty bit, and this happens
                // before the update request is broadcast.
                WeatherModelManager wmm = new WeatherModelManager();
                wmm.setWeatherDirtyBit(true);
                Intent updateWeatherIntent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                // Carries unitChange = true on the update request, where receivers of
                // ATTEMPT_WEATHER_UPDATE can read it from the extras.
                updateWeatherIntent.putExtra("unitChange", true);
                // ask for a weather update after the unit change
                Util.announceIntent(getActivity().getApplicationContext(), updateWeatherIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Index of the stored temperature code in temp_unit_values, or values.length when nothing
     * matches.
     */
    protected int getTempUnitIndex() {
        String tempUnit = PrefsUtil.getTempUnit(getActivity());
        String[] values = getResources().getStringArray(R.array.temp_unit_values);
        int i;
        
        for (i = 0; i<values.length; i++)
            if (tempUnit.equals(values[i]))
                break;
        
        return i;
    }
    
    protected void showWindspeedUnitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.windspeed_unit));
        
        // get the windspeed unit for the users current setting 
        builder.setSingleChoiceItems(R.array.windspeed_unit_array, getWindspeedUnitIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String val = getResources().getStringArray(R.array.windspeed_unit_values)[which];
                // The wind speed unit is saved through WeatherPrefsUtil without a Context, unlike
                // the other three settings, and no weather dirty bit is set before the update
                // request.
                WeatherPrefsUtil.saveWindspeedUnit(val);
                setWindspeedUnitTitle();
                Intent updateWeatherIntent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
                updateWeatherIntent.putExtra("unitChange", true);
                // ask for a weather update after the unit change
                Util.announceIntent(getActivity().getApplicationContext(), updateWeatherIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Index of the stored wind speed code in windspeed_unit_values, or values.length when nothing
     * matches.
     */
    protected int getWindspeedUnitIndex() {
        String windspeedUnit = WeatherPrefsUtil.getWindspeedUnit();
        String[] values = getResources().getStringArray(R.array.windspeed_unit_values);
        int i;
        
        for (i = 0; i<values.length; i++)
            if (windspeedUnit.equals(values[i]))
                break;
        
        return i;
    }
}
