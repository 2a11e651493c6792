/*
 * Child settings screen for time and units: the date format, 12/24-hour clock, temperature unit
 * and wind speed unit. Each row shows a summary of its saved value and opens a single-choice
 * dialog when tapped. Picking an item saves the matching string from a values array at the same
 * index as the label, refreshes that row's summary, then broadcasts a change and dismisses the
 * dialog. Time settings announce `dorrarix.UPDATE_TIME` and restart `TimeManager`. Unit settings
 * send `dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE` with a `unitChange` extra. `initSettings` and
 * `updateValues` need the inflated view, so they run from `onActivityCreated`.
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

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.managers.TimeManager;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.WeatherModelManager;
import dorrarix.weather.WeatherPrefsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetricsPrefs extends CoreFragment {
	public MetricsPrefs() {
		// Marked as a child fragment, in contrast to `MainPrefsFragment`, which is a parent.
		mType = FragmentType.CHILD;
	}	
	
    /**
     * Returns the simple class names of the two fragments listed as this screen's parents.
     */
    public List<String> getParentFragments() {
        List<String> fragNames = new ArrayList<String>();
        fragNames.add(MainPrefsFragment.class.getSimpleName());
        fragNames.add(PrefsFragment.class.getSimpleName());
        return fragNames;
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_prefs_time_units, container, false);
		return view;
	}

	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.time_metrics));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// `getView()` is non-null by this point, which both calls below depend on because they
		// look up rows by id.
		super.onActivityCreated(savedInstanceState);
		
		initSettings();
		updateValues();
	}

	protected void initSettings() {
		LinearLayout dateDisplayTypePref = (LinearLayout) getView().findViewById(R.id.dateDisplayTypePref);
		dateDisplayTypePref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDateDisplayTypeDialog();
			}
		});
		
		LinearLayout clockDisplayTypePref = (LinearLayout) getView().findViewById(R.id.clockDisplayTypePref);
		clockDisplayTypePref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showClockDisplayTypeDialog();
			}
		});

		LinearLayout tempUnitPref = (LinearLayout) getView().findViewById(R.id.tempUnitPref);
		tempUnitPref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTempUnitDialog();
			}
		});
		
		LinearLayout windspeedUnitPref = (LinearLayout) getView().findViewById(R.id.windspeedUnitPref);
		windspeedUnitPref.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWindspeedUnitDialog();
			}
		});
	}

	/**
	 * Fills every row summary from saved preferences, so the screen reflects the stored values
	 * when it opens.
	 */
	protected void updateValues() {
		setDateDisplayTitle();
		setClockDisplayTitle();
		setTempUnitTitle();
		setWindspeedUnitTitle();
	}

	protected void setDateDisplayTitle() {
		// The summary is a live preview: the current date formatted with the saved pattern, not
		// the pattern itself.
		Date date = new Date();
		final String dateTypeSelected = PrefsUtil.getDateDisplayType(getActivity());
			
		String dateStr = DateFormat.format(dateTypeSelected, date.getTime()).toString();
		
		TextView dateDisplayType = (TextView) getView().findViewById(R.id.dateDisplayType);
		dateDisplayType.setText(dateStr);
	}	
	
	protected void setTempUnitTitle() {
		final String tempUnitSelected = PrefsUtil.getTempUnit(getActivity());
		// Only the exact value "f" shows Fahrenheit; any other saved value, including null, shows
		// Celsius.
		final String tempUnitSelectedName = "f".equals(tempUnitSelected)?getString(R.string.fahrenheit):getString(R.string.celsius);
		
		TextView tempUnit = (TextView) getView().findViewById(R.id.tempUnit);
		tempUnit.setText(tempUnitSelectedName);
	}
	
	protected void setWindspeedUnitTitle() {
		String windspeedUnitSelectedName = null;		
		final String windspeedUnitSelected = WeatherPrefsUtil.getWindspeedUnit();
		
		// The first three units are shown in upper case, while knots and Beaufort keep their
		// resource casing. An unrecognised value leaves the label text unchanged.
		if ("mph".equals(windspeedUnitSelected)) {
			windspeedUnitSelectedName = getString(R.string.mph).toUpperCase();
		} else if ("ms".equals(windspeedUnitSelected)) {
			windspeedUnitSelectedName = getString(R.string.ms).toUpperCase();
		} else if ("kph".equals(windspeedUnitSelected)) {
			windspeedUnitSelectedName = getString(R.string.kmh).toUpperCase();
		} else if ("knots".equals(windspeedUnitSelected)) {
			windspeedUnitSelectedName = getString(R.string.knots);
		} else if ("beaufort".equals(windspeedUnitSelected)) {
			windspeedUnitSelectedName = getString(R.string.beaufort);
		}
		
		if (windspeedUnitSelectedName != null) {
			TextView windspeedUnit = (TextView) getView().findViewById(R.id.windspeedUnit);
			windspeedUnit.setText(windspeedUnitSelectedName);
		}
	}
	
	protected void setClockDisplayTitle() {
		final String  clockDisplayType = PrefsUtil.getClockDisplayType(getActivity());
		final String[] clockDisplayTypeArr = getResources().getStringArray(R.array.clock_display_type_array);
		// "12" selects the first label of `clock_display_type_array`; any other saved value
		// selects the second.
		final String clockDisplayTypeStr = ("12".equals(clockDisplayType) ? clockDisplayTypeArr[0] : clockDisplayTypeArr[1]);
		
		TextView clockDisplayTypePref = (TextView) getView().findViewById(R.id.clockDisplayType);
		clockDisplayTypePref.setText(clockDisplayTypeStr);
	}	
	
	protected void showDateDisplayTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.date_display_type));  
		
		ArrayList<String> listOfDates = new ArrayList<String>();		
		final String[] dateDisplayTypeValues = getResources().getStringArray(R.array.date_display_type_values);
		// Each label is today's date formatted with pattern i, so the user picks by example. Label
		// i lines up with value i, which the click handler relies on.
		for (int i = 0; i < dateDisplayTypeValues.length; i++) {
			Date date = new Date();
			String dateStr = DateFormat.format(dateDisplayTypeValues[i], date).toString();
		
			if (dateStr != null) {
				listOfDates.add(dateStr);
			}
		}
		
		listOfDates.trimToSize();
		String[] cs = listOfDates.toArray(new String[listOfDates.size()]);
		
		builder.setSingleChoiceItems(
		   cs, 
		   getDateDisplayIndex(),
		   new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		           // `which` indexes the values array, not the labels, so the saved preference is
		           // the format pattern rather than the displayed date.
		           String dateTypeSelected = getResources().getStringArray(R.array.date_display_type_values)[which];
					
	               // Saved through the application context rather than the activity.
	               PrefsUtil.saveDateDisplayType(getActivity().getApplicationContext(), dateTypeSelected);

	               setDateDisplayTitle();
	               
	    	       // The broadcast and the `TimeManager` restart come after the save, so whatever
	    	       // they trigger reads the newly stored pattern.
	    	       Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.UPDATE_TIME");
	               TimeManager.start(getActivity().getApplicationContext());
	               
	               dialog.dismiss();               
		       }
		   }
		);  
		
	    builder.setNegativeButton(R.string.cancel, 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    }
	    );
		showDialog(builder.create());
	}
	
	// Returns the array length when the saved value is not found, so nothing is checked
	protected int getDateDisplayIndex() {
		final String dateTypeSelected = PrefsUtil.getDateDisplayType(getActivity());
		final String[] dateDisplayTypeValues = getResources().getStringArray(R.array.date_display_type_values);
		int selected = dateDisplayTypeValues.length;
		
		for (int i = 0; i < dateDisplayTypeValues.length; i++) {
			if (dateTypeSelected.equals(dateDisplayTypeValues[i])) {
				selected = i;
				break;
			}
		}

		return selected;
	}

	protected void showClockDisplayTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.clock_display_type));
		// The labels come from `clock_display_type_array` and the saved value from
		// `clock_display_type_values`, so the two arrays must stay index-aligned.
		builder.setSingleChoiceItems(
		   R.array.clock_display_type_array, 
		   getClockDisplayIndex(),
		   new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		           String clockTypeSelected = getResources().getStringArray(R.array.clock_display_type_values)[which];
				
		           PrefsUtil.saveClockDisplayType(getActivity().getApplicationContext(), clockTypeSelected);
	               setClockDisplayTitle();

	               Util.announceIntent(getActivity().getApplicationContext(), "dorrarix.UPDATE_TIME");
	               TimeManager.start(getActivity().getApplicationContext());	               	    	       
	               
	               dialog.dismiss();               
		       }
		   }
		);  
		
	    builder.setNegativeButton(R.string.cancel, 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    }
	    );
		showDialog(builder.create());
	}
	
	/**
	 * Uses the same not-found fallback as `getDateDisplayIndex`: the array length, so no item
	 * starts checked.
	 */
	protected int getClockDisplayIndex() {
		final String clockDisplaySelected = PrefsUtil.getClockDisplayType(getActivity());
		final String[] clockDisplayTypeValues = getResources().getStringArray(R.array.clock_display_type_values);
		int selected = clockDisplayTypeValues.length;
		
		for (int i = 0; i < clockDisplayTypeValues.length; i++) {
			if (clockDisplaySelected.equals(clockDisplayTypeValues[i])) {
				selected = i;
				break;
			}
		}

		return selected;
	}
	
	protected void showTempUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.temp_unit));
		builder.setSingleChoiceItems(
		   R.array.temp_unit_array, 
		   getTempUnitIndex(), 
		   new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		           // The chosen index is mapped through `temp_unit_values`, which is the array
		           // `setTempUnitTitle` compares against "f".
		           final String tempUnitSelected = getResources().getStringArray(R.array.temp_unit_values)[which];
		           PrefsUtil.saveTempUnit(getActivity().getApplicationContext(), tempUnitSelected);
		           
		           setTempUnitTitle();
		    	   // The weather model is marked dirty before the update broadcast is sent.
		    	   // Changing the wind speed unit does not do this.
		    	   new WeatherModelManager().setWeatherDirtyBit(true);
		    	   
				   Intent forecastServiceIntent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
				   // The `unitChange` extra tags this update request as caused by a unit switch,
				   // not an ordinary refresh.
				   forecastServiceIntent.putExtra("unitChange", true);
				   Util.announceIntent(getActivity().getApplicationContext(), forecastServiceIntent);	               
		    	   
	               dialog.dismiss();               
		       }
		   }
		);  
	    builder.setNegativeButton(R.string.cancel, 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    }
	    );
		showDialog(builder.create());
	}
	
	/**
	 * Mirrors `getClockDisplayIndex`, comparing against `temp_unit_values`; an unmatched unit
	 * returns the array length.
	 */
	protected int getTempUnitIndex() {
		final String tempUnitSelected = PrefsUtil.getTempUnit(getActivity());
		final String[] tempUnitSelectedArr = getResources().getStringArray(R.array.temp_unit_values);
		int tempUnitIndex = tempUnitSelectedArr.length;
		
		for (int i = 0; i < tempUnitSelectedArr.length; i++) {
			if (tempUnitSelected.equals(tempUnitSelectedArr[i])) {
				tempUnitIndex = i;
				break;
			}
		}

		return tempUnitIndex;		
	}	
	
	protected void showWindspeedUnitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.windspeed_unit));
		builder.setSingleChoiceItems(
		   R.array.windspeed_unit_array, 
		   getWindspeedUnitIndex(), 
		   new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int which) {
		           final String windspeedUnitSelected = getResources().getStringArray(R.array.windspeed_unit_values)[which];
		           
		           // Unlike the other three settings, the wind speed unit is saved through
		           // `WeatherPrefsUtil`, and no context is passed.
		           WeatherPrefsUtil.saveWindspeedUnit(windspeedUnitSelected);		           
		           setWindspeedUnitTitle();
		           
				   Intent forecastServiceIntent = new Intent("dorrarix.hdwidgets.ATTEMPT_WEATHER_UPDATE");
				   forecastServiceIntent.putExtra("unitChange", true);
				   Util.announceIntent(getActivity().getApplicationContext(), forecastServiceIntent);	    	   
	               
	               dialog.dismiss();               
		       }
		   }
		);  
	    builder.setNegativeButton(R.string.cancel, 
		    new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		        }
		    }
	    );
		showDialog(builder.create());
	}	

	/**
	 * Reads the unit through the same `WeatherPrefsUtil` that saved it; an unmatched value returns
	 * the array length, so no item starts checked.
	 */
	protected int getWindspeedUnitIndex() {
		final String windspeedUnitSelected = WeatherPrefsUtil.getWindspeedUnit();
		final String[] windspeedUnitSelectedArr = getResources().getStringArray(R.array.windspeed_unit_values);
		int windspeedUnitIndex = windspeedUnitSelectedArr.length;
		
		for (int i = 0; i < windspeedUnitSelectedArr.length; i++) {
			if (windspeedUnitSelected.equals(windspeedUnitSelectedArr[i])) {
				windspeedUnitIndex = i;
				break;
			}
		}

		return windspeedUnitIndex;		
	}	
}
