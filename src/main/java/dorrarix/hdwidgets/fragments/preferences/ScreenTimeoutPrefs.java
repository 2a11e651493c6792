/*
 * Lets the user pick which of ten screen-timeout steps, from 15 seconds to 60 minutes, are
 * offered, and stores the choice in a SharedPrefDataStore named screen-timeout-pref.
 * onActivityCreated opens the store, builds the check flags from the saved values or
 * DEFAULT_VALUES and shows one list row per step. onPause writes the checked steps back as a
 * comma-separated list of milliseconds, together with a saved flag. getValuesFromPref is static,
 * so other code can read the list with only a Context.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.List;

public class ScreenTimeoutPrefs extends ListBaseFragment {

	protected static final String SCREEN_TIMEOUT_KEY = "screen-timeout-pref";
	protected static final String SEPARATOR = ",";
	/**
	 * The defaults of 30 s, 1, 5, 10 and 30 min apply until the first save.
	 */
	protected static final int[] DEFAULT_VALUES = {30000, 60000, 300000, 600000, 1800000};
	protected static final int[] SCREEN_TIMEOUT_STEPS= {15000, 30000, 60000, 2*60000, 5*60000, 10*60000, 15*60000, 20*60000, 30*60000, 60*60000};
	protected SharedPrefDataStore mPrefUtil;

	public ScreenTimeoutPrefs()
	{
		mType = FragmentType.CHILD;
	}

	@Override
	public List<String> getParentFragments() {
		List<String> res = new ArrayList<>();
		res.add(SwitchesPrefs.class.getSimpleName());

		return res;
	}

	@Override
	public void setActionBar() {
		super.setActionBar();
		setTitle(getString(R.string.switch_pref_screentimeout_title));
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be created before getCheckedArray, which reads it; onPause also writes through it.
		mPrefUtil = new SharedPrefDataStore(getActivity(), SCREEN_TIMEOUT_KEY);


		// mChecked is indexed in the same order as SCREEN_TIMEOUT_STEPS and the list rows built
		// below.
		mChecked = getCheckedArray();
		List<WrapperContent> contents = new ArrayList<>();
		for(int i=0; i<SCREEN_TIMEOUT_STEPS.length; i++)
		{
			contents.add(new WrapperContent(getTitle(SCREEN_TIMEOUT_STEPS[i]), mChecked[i]));
		}

		ListView listView = (ListView) getView().findViewById(android.R.id.list);
		ListBaseAdapter adapter = new ListBaseAdapter(getActivity(), R.layout.fragment_list_row, contents);
		listView.setAdapter(adapter);
	}

	// convert ms to string
	protected String getTitle(int ms)
	{
		// Integer division truncates: 15000 gives 15 Sec, 120000 gives 2 Min and 3600000 gives 60
		// Min, since there is no hour unit.
		if(ms < 1000) return (ms) + " ms";

		int sec = ms/1000;
		if(sec < 60) return (sec) + " Sec";

		int min = sec/60;
		return (min) + " Min";
	}

	@Override
	public void onPause() {
		super.onPause();

		// save state on pause
		String newValues = getSerializeChecked();
		mPrefUtil.putString("screen-timout-steps", newValues);
		mPrefUtil.putBoolean("saved", true);
	}

	protected String getSerializeChecked()
	{
		String res = "";

		for(int i=0; i<SCREEN_TIMEOUT_STEPS.length; i++)
		{
			if(!mChecked[i]) continue;
			res += SCREEN_TIMEOUT_STEPS[i]+SEPARATOR;
		}

		// Drops the trailing separator, so checks on 30000 and 60000 give 30000,60000; with
		// nothing checked the result is empty.
		if(res.length() > 0) res = res.substring(0, res.length()-1);
		return res;
	}

	protected boolean[] getCheckedArray()
	{
		boolean[] res = new boolean[SCREEN_TIMEOUT_STEPS.length];
		// Before the first save the defaults are used. After it, an empty saved list still reads
		// back as DEFAULT_VALUES through getValuesFromPref.
		if(mPrefUtil.contains("saved")) // we have been saved
		{
			int[] values = getValuesFromPref(getActivity());
			for(int i=0; i<SCREEN_TIMEOUT_STEPS.length; i++)
			{
				res[i] = isContain(values, SCREEN_TIMEOUT_STEPS[i]);
			}
		}
		else
		{
			for(int i=0; i<SCREEN_TIMEOUT_STEPS.length; i++)
			{
				res[i] = isContain(DEFAULT_VALUES, SCREEN_TIMEOUT_STEPS[i]);
			}
		}

		return res;
	}

	protected static int[] getValuesFromPref(Context context)
	{
		SharedPrefDataStore prefStore = new SharedPrefDataStore(context, SCREEN_TIMEOUT_KEY);
		String values = prefStore.getString("screen-timout-steps", "");
		if(values.length() <= 0)
		{
			return DEFAULT_VALUES;
		}

		String[] frags = values.split(SEPARATOR);
		int[] res = new int[frags.length];
		for(int i=0; i<frags.length; i++)
		{
			try
			{
				// A fragment that fails to parse is logged and leaves 0 in its slot, which matches
				// no step.
				res[i] = Integer.parseInt(frags[i]);
			}catch(Exception e){ExceptionLogger.log(e);}
		}

		return res;
	}

	protected boolean isContain(int[] values, int v)
	{
		for(int i:values)
		{
			if(i == v) return true;
		}

		return false;
	}
}
