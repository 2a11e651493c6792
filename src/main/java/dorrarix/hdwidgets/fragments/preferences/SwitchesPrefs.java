/*
 * Builds the switches settings screen, whose rows either open another screen or edit a stored
 * value. Night brightness is edited in a separate dialog activity started for a result, and the
 * title showing its percentage is refreshed in onActivityResult when that dialog asks for it. The
 * maximum screen timeout is chosen in a single-choice dialog whose labels and numeric values come
 * from two resource arrays matched by position. Brightness and screen timeout open child fragments
 * through the hosting core activity.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.switches.SwitchesFactory;
import dorrarix.switches.dialogs.NightBrightnessDialog;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SwitchesPrefs extends CoreFragment
{
	/**
	 * The request code sent to startActivityForResult and matched in onActivityResult to recognise
	 * the night brightness dialog returning.
	 */
	protected final int REQUEST_NIGHTBRIGHTNESS_DIALOG = 1;

	public SwitchesPrefs()
	{
		mType = FragmentType.CHILD;
	}

	//--------------
	// methods
	//--------------
	@Override
	public List<String> getParentFragments()
	{
		List<String> list = new ArrayList<String>();
		list.add(MainPrefsFragment.class.getSimpleName());
		list.add(PrefsFragment.class.getSimpleName());
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_prefs_switches, container, false);
		return v;
	}

	@Override
	public void setActionBar()
	{
		super.setActionBar();
		setTitle(getString(R.string.switches));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		initSettings();
		updateValues();
	}

	protected void initSettings()
	{


		((LinearLayout) getView().findViewById(R.id.nightBrightnessPref)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity().getApplicationContext(), NightBrightnessDialog.class);
				// Started for a result so onActivityResult can refresh the displayed percentage
				// when the dialog finishes.
				startActivityForResult(i, REQUEST_NIGHTBRIGHTNESS_DIALOG);
			}
		});

		((LinearLayout) getView().findViewById(R.id.brightnessPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new fragment instance is handed to the hosting core activity on every tap.
				getCoreActivity().setFragment(new BrightnessPrefs());
			}
		});

		((LinearLayout) getView().findViewById(R.id.screenMaxTimeoutPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showScreenMaxTimeoutDialog();
			}
		});

		((LinearLayout) getView().findViewById(R.id.screenTimeoutPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getCoreActivity().setFragment(new ScreenTimeoutPrefs());
			}
		});

	}

	/**
	 * Builds the title as label, colon, stored value and percent sign; for example, a stored night
	 * brightness of 20 gives "<label>: 20%".
	 */
	protected void updateValues()
	{
		((TextView) getView().findViewById(R.id.nightBrightnessTitle)).setText(getString(R.string.brightness_night_preference) + ": " + PrefsUtil.getNightBrightness(getActivity()) + "%");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode)
		{
			case REQUEST_NIGHTBRIGHTNESS_DIALOG:
				// Only refreshes when the dialog returned an Intent carrying the
				// needPreferencesUpdate extra; with no data the title is left as it was.
				if (data != null && data.hasExtra("needPreferencesUpdate"))
				{
					updateValues();
				}
				break;
		}
	}

	protected void showScreenMaxTimeoutDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.screen_max_timeout_title));
		// The preselected item comes from getMaxScreenTimeoutIndex, which searches the same values
		// array used when an item is picked.
		builder.setSingleChoiceItems(R.array.max_screen_timeout_array, getMaxScreenTimeoutIndex(), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				// The display array and max_screen_timeout_values are matched by position, so both
				// must list entries in the same order; the chosen value must parse as an int,
				// otherwise parseInt throws NumberFormatException.
				int value = Integer.parseInt(SwitchesPrefs.this.getResources().getStringArray(R.array.max_screen_timeout_values)[item]);
				PrefsUtil.saveMaxScreenTimeOut(getActivity().getApplicationContext(), value);
				// The new value is saved before the state intent of the switch registered as
				// screen_timeout_max is passed to Util.announceIntent.
				Util.announceIntent(getActivity().getApplicationContext(), SwitchesFactory.getSwitch("screen_timeout_max").getStateIntent());

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		showDialog(builder.create());
	}

	// Index of the saved max timeout in the values array, or the array length if it is not listed
	protected int getMaxScreenTimeoutIndex()
	{
		int value = PrefsUtil.getMaxScreenTimeOut(getActivity().getApplicationContext());

		String[] stringArray = getResources().getStringArray(R.array.max_screen_timeout_values);

		int index;
		// This is a linear search that parses each entry; for example, with values {"30", "60"}, a
		// saved 60 breaks the loop at index 1, while a saved 45 runs to the end and returns 2.
		for (index = 0; index < stringArray.length; index++)
		{
			int timeout = Integer.parseInt(stringArray[index]);
			if (value == timeout)
			{
				break;
			}
		}
		return index;
	}
}
