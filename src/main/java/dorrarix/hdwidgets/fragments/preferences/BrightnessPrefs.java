/*
 * Lets the user pick which brightness levels are offered, shown as a checkable list of the twelve
 * BRIGHTNESS_STEPS. onActivityCreated builds the check flags from the stored list, or from
 * DEFAULT_VALUES before the first save, and hands the rows to a ListBaseAdapter. onPause writes
 * the checked steps back as one comma-separated string and marks the store as saved.
 * getValuesFromPref is static and needs only a Context.
 */
package dorrarix.hdwidgets.fragments.preferences;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import dorrarix.hdwidgets.fragments.FragmentType;
import dorrarix.hdwidgets.lib.R;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.List;

public class BrightnessPrefs extends ListBaseFragment {

    protected static final String BRIGHTNESS_KEY = "brightness-pref";
    protected static final String SEPARATOR = ",";
    protected SharedPrefDataStore mPrefUtil;

    protected static final String[] DEFAULT_VALUES = {
        "Auto", "1", "10", "20", "50", "80", "100"
    };

    protected static final String[] BRIGHTNESS_STEPS = {
            "Auto", "1", "10", "20", "30", "40", "50", "60", "70", "80", "90", "100"
    };

    protected static final String AUTO = "Auto";
    
    public BrightnessPrefs() {
        super();
        mType = FragmentType.CHILD;
    }

    @Override
    public List<String> getParentFragments() {
        List<String> parents = new ArrayList<String>();
        parents.add(SwitchesPrefs.class.getSimpleName());
        return parents;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPrefUtil = new SharedPrefDataStore(getActivity(), BRIGHTNESS_KEY);
        // mChecked is indexed in step with BRIGHTNESS_STEPS, and onPause serializes from that same
        // array, so the order of the steps fixes what each flag means.
        mChecked = getCheckedArray();
        List<WrapperContent> data = new ArrayList<WrapperContent>();
        for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
            data.add(new WrapperContent(BRIGHTNESS_STEPS[i], mChecked[i]));
        }
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        ListBaseAdapter adapter = new ListBaseAdapter(getActivity(),
                R.layout.fragment_list_row,
                data);
        list.setAdapter(adapter);
    }

    @Override
    public void setActionBar() {
        super.setActionBar();
        setTitle(getString(R.string.switch_pref_brightness_title));
    }


    @Override
    public void onPause() {
        super.onPause();
        String value = getSerializeChecked();
        mPrefUtil.putString("brightness-steps", value);
        // getCheckedArray looks for this marker, so from now on the stored list is used instead of
        // the defaults.
        mPrefUtil.putBoolean("saved", true);
    }

    /**
     * Joins the values with commas and drops the last comma; for example, DEFAULT_VALUES becomes
     * "Auto,1,10,20,50,80,100".
     */
    protected static String getSerialize(String[] object) {
        String result= "";
        for (int i = 0; i < object.length; i++) {
            result += object[i] + SEPARATOR;
        }
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Keeps the order of BRIGHTNESS_STEPS: with Auto and 50 checked the result is "Auto,50", and
     * with nothing checked it is an empty string.
     */
    protected String getSerializeChecked() {
        String result= "";
        for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
            if (mChecked[i]) {
                result += BRIGHTNESS_STEPS[i] + SEPARATOR;
            }
        }
        if (result.length() > 0){
            result = result.substring(0, result.length() - 1);
            return result;
        }
        return "";
    }

    protected boolean[] getCheckedArray() {
        boolean[] checked = new boolean[BRIGHTNESS_STEPS.length];
        // An empty stored string makes getValuesFromPref return the defaults, so saving with
        // nothing checked reopens with the default steps checked.
        if (mPrefUtil.contains("saved")) {
            String[] brightnessLevels = BrightnessPrefs.getValuesFromPref(getActivity());
            for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
                boolean isContain = isContain(brightnessLevels, BRIGHTNESS_STEPS[i]);
                checked[i] = isContain;
            }
        } else {
            for (int i = 0; i < BRIGHTNESS_STEPS.length; i++) {
                boolean isContain = isContain(DEFAULT_VALUES, BRIGHTNESS_STEPS[i]);
                checked[i] = isContain;
            }
        }
        return checked;
    }

    /**
     * Falls back to the serialized defaults when the key is absent. Otherwise it splits the string
     * and returns the levels reversed, with "0" turned into "1". For example, "Auto,0,50" gives
     * ["50","1","Auto"]. getCheckedArray only tests membership, so the order does not matter
     * there.
     */
    protected static String[] getValuesFromPref(Context context) {
        String list = new SharedPrefDataStore(context, BRIGHTNESS_KEY)
                .getString("brightness-steps", getSerialize(DEFAULT_VALUES));
        if (list.length() > 0) {
            String[] brightnessLevels = list.split(SEPARATOR);
            String[] result = new String[brightnessLevels.length];
            int i = 0;
            for (int j = brightnessLevels.length - 1; j >= 0; j--,i++) {
                if (brightnessLevels[j].equals("0")) {
                    brightnessLevels[j] = "1";
                }
                result[i] = brightnessLevels[j];
            }
            return result;
        } else {
            return DEFAULT_VALUES;
        }
    }

    protected boolean isContain(String[] array,String value) {
        for (String arrayValue : array) {
            if (arrayValue.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
