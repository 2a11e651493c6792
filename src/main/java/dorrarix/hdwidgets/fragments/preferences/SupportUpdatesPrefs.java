/*
 * Builds the support-and-updates settings screen: it inflates the layout, and once the host
 * activity exists it wires rows for sending feedback, restoring default preferences and toggling
 * the checking-in notification popup, then syncs the checkbox with the stored setting.
 * initSettings must run before updateValues, because updateValues reads mCheckingInNotifier, which
 * initSettings creates. The checkbox and its surrounding row both save through
 * setCheckingInPopupPref, so the stored flag follows whichever one was tapped.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import dorrarix.hdwidgets.fragments.CoreFragment;
import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.notifications.HDWCheckingInNotifier;
import dorrarix.hdwidgets.notifications.HDWPromoNotifier;
import dorrarix.hdwidgets.util.HDWUtil;
import dorrarix.util.PrefsUtil;
import dorrarix.weather.WeatherPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class SupportUpdatesPrefs extends CoreFragment
{
	protected HDWCheckingInNotifier mCheckingInNotifier;
	protected HDWPromoNotifier mPromoNotifier;

	public SupportUpdatesPrefs()
	{
		// The CHILD type pairs with the parent screen names returned by getParentFragments.
		mType = FragmentType.CHILD;

	}

	//--------------
	// methods
	//--------------
	@Override
	public List<String> getParentFragments()
	{
		// Parents are identified by simple class name, so renaming either parent class changes
		// these strings.
		List<String> list = new ArrayList<String>();
		list.add(MainPrefsFragment.class.getSimpleName());
		list.add(PrefsFragment.class.getSimpleName());
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_prefs_support, container, false);
		return v;
	}

	@Override
	public void setActionBar()
	{
		super.setActionBar();
		setTitle(getString(R.string.support_updates));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because both steps call getView(), which only
		// returns the layout after onCreateView has returned it.
		initSettings();
		updateValues();
	}

	protected void initSettings()
	{
		// Built on each view setup; updateValues and setCheckingInPopupPref dereference this
		// field, so neither may run before initSettings.
		mCheckingInNotifier = new HDWCheckingInNotifier(getActivity());
		mPromoNotifier = new HDWPromoNotifier(getActivity());

		((LinearLayout) getView().findViewById(R.id.getSupportPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				HDWUtil.sendFeedback(getActivity().getApplicationContext());
			}
		});

		((LinearLayout) getView().findViewById(R.id.restoreDefaultsPref)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clears the weather preferences and then the general preferences, then calls
				// onContentChanged on the host activity so it can react to the reset.
				WeatherPrefsUtil.clear();
				PrefsUtil.clear(getActivity().getApplicationContext());
				getActivity().onContentChanged();

				Toast.makeText(getActivity().getBaseContext(), "Preferences have been reset to defaults", Toast.LENGTH_LONG).show();
			}
		});

		final LinearLayout checkingInPopupPrefLayout = (LinearLayout) getView().findViewById(R.id.checkingInPopupPref);
		final CheckBox checkingInPopupPrefCheck = (CheckBox) getView().findViewById(R.id.checkingInPopupPrefCheck);

		checkingInPopupPrefLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the row flips the checkbox by hand and then saves the new state, so the
				// row and the box stay in step.
				checkingInPopupPrefCheck.setChecked(!checkingInPopupPrefCheck.isChecked());
				setCheckingInPopupPref(checkingInPopupPrefCheck.isChecked());
			}
		});

		checkingInPopupPrefCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap on the box itself has already toggled it by the time onClick runs, so only
				// the save is needed here; toggling again would undo the tap.
				setCheckingInPopupPref(checkingInPopupPrefCheck.isChecked());
			}
		});
	}

	/**
	 * setChecked does not fire the OnClickListener, so showing the stored value here never writes
	 * it back.
	 */
	protected void updateValues()
	{
		((CheckBox) getView().findViewById(R.id.checkingInPopupPrefCheck)).setChecked(mCheckingInNotifier.getPrefs(getActivity()).isNotificationsEnabled());
	}

	protected void setCheckingInPopupPref(boolean isNotificationsEnabled)
	{
		// The preferences object is fetched again with the current activity on every call rather
		// than cached.
		mCheckingInNotifier.getPrefs(getActivity()).setNotificationsEnabled(isNotificationsEnabled);
	}

	protected void setPromoPopupPref(boolean isNotificationsEnabled)
	{
		mPromoNotifier.getPrefs(getActivity()).setNotificationsEnabled(isNotificationsEnabled);
	}
}
