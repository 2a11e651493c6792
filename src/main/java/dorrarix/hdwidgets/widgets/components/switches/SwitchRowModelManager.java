package dorrarix.hdwidgets.widgets.components.switches;

import android.content.Context;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.switches.constant.SwitchConstants;
import dorrarix.util.L;
import dorrarix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchRowModelManager {

	private static String customTitlePrefix;

	private static Context context = null;

	private static final String SEPERATOR = ",";

	private PreferenceUtil prefUtil;

	public SwitchRowModelManager(Context ctx) {
		prefUtil = new PreferenceUtil(ctx, SwitchConstants.PREF_NAME_CUSTOM_SWITCHES);
		context = ctx;
	}

	public static void setUserNameForCustomTitle(String firstName) {
		customTitlePrefix = firstName + "'s " + context.getString(R.string.switches);
	}

	private String getCustomTitlePrefix() {
		if (customTitlePrefix == null) {
			customTitlePrefix = context.getString(R.string.custom_switches);
		}

		return customTitlePrefix;
	}

	public SwitchRowModel createNew() {
		String switchRowId = getNewCustomRowId().toString();
		String title = getCustomTitlePrefix() + " " + getNewTitleCounter();
		return new SwitchRowModel(switchRowId, title, SwitchUtil.PRESET_DEFAULT.switchIds.clone());
	}

	public SwitchRowModel get(String switchRowModelId) {
		SwitchRowModel model = SwitchRowModel.getInstance(prefUtil.getString(switchRowModelId, SwitchConstants.DEFAULT_VALUE));
		if (model == null) {
			model = SwitchUtil.getPreset(switchRowModelId);
		}
		
		return model;
	}

	/**
	 * Saves id to Prefs file and SwitchRowModel as serialized string to Prefs
	 * with Id as key
	 * 
	 * @param switchRowModel
	 */
	public void add(SwitchRowModel switchRowModel) {
		// save reference in pref
		StringBuilder curreIdsInPrefs = new StringBuilder(prefUtil.getString(SwitchConstants.PREF_KEY_CUSTOM_SWITCH_IDS, SwitchConstants.DEFAULT_VALUE));

		// check if seperator needed
		if (curreIdsInPrefs.length() > 0) {
			curreIdsInPrefs.append(SEPERATOR);
		}

		// save new reference to pref
		curreIdsInPrefs.append(switchRowModel.id);
		prefUtil.putString(SwitchConstants.PREF_KEY_CUSTOM_SWITCH_IDS, curreIdsInPrefs.toString());

		// save switch row model as string
		prefUtil.putString(switchRowModel.id, switchRowModel.serialize());
	}

	/**
	 * Replaces current SwitchRowModel string in Prefs with same id with
	 * serialized modified SwitchRowModel
	 * 
	 * @param switchRowModel
	 */
	public void update(SwitchRowModel switchRowModel) {
		prefUtil.putString(switchRowModel.id, switchRowModel.serialize());
	}

	/**
	 * Creates String with all ids NOT matching the provided one and removes the
	 * id SwitchRowModel string from Prefs
	 * 
	 * @param switchRowModelId
	 */
	public void delete(String switchRowModelId) {

		StringBuilder sb = new StringBuilder();
		String[] currenIdsInPrefs = getCurrentIdsInPrefs();

		for (int i = 0; i < currenIdsInPrefs.length; i++) {
			if (!currenIdsInPrefs[i].equals(switchRowModelId)) {
				// check if seperator needed
				if (sb.length() > 0) {
					sb.append(SEPERATOR);
				}

				sb.append(currenIdsInPrefs[i]);
			}
		}

		// Save reference to new ids String in Prfs
		prefUtil.putString(SwitchConstants.PREF_KEY_CUSTOM_SWITCH_IDS, sb.toString());

		// Delete serialized model from pref
		prefUtil.removeString(switchRowModelId);
	}

	/**
	 * Returns the stored SwitchRowModels, newest first
	 * 
	 * @return
	 */
	public List<SwitchRowModel> list() {
		List<SwitchRowModel> list = new ArrayList<SwitchRowModel>();

		String[] customSwitchesIDs = getCurrentIdsInPrefs();

		for (int i = customSwitchesIDs.length - 1; i >= 0; i--) {
			SwitchRowModel switchRowModel = SwitchRowModel.getInstance(prefUtil.getString(customSwitchesIDs[i], ""));
			if (switchRowModel != null) {
				list.add(switchRowModel);
			}
		}

		return list;
	}

	public int getCustomSwitchRowsCount() {
		return list().size();
	}

	private String[] getCurrentIdsInPrefs() {
		return prefUtil.getString(SwitchConstants.PREF_KEY_CUSTOM_SWITCH_IDS, SwitchConstants.DEFAULT_VALUE).split(SEPERATOR);
	}

	private Integer getNewCustomRowId() {
		int newCustomRowId = 1;

		String[] ids = getCurrentIdsInPrefs();

		if (ids != null && ids.length > 0) {
			try {
				newCustomRowId = Integer.parseInt(ids[ids.length - 1]) + 1;
			} catch (Exception e) {
				L.e("Error get Max id from Prefs: " + e.getMessage());
			}
		}

		return newCustomRowId;
	}

	private String getNewTitleCounter() {
		int counter = 1;

		List<SwitchRowModel> list = list();
		Collections.reverse(list);

		int previousCounter;
		do {
		previousCounter = counter;
		for (SwitchRowModel model : list) {
			if (model.customTitle != null && model.customTitle.startsWith(getCustomTitlePrefix())) {

				// Exception here in case the number could not be parsed
				try {
					if (counter == 1 && getCustomTitlePrefix().equals(model.customTitle.trim())) {
						// In case the first element title is exactly equal to
						// the prefix
						counter++;
						continue;
					}

					int titleCounter = Integer.parseInt(model.customTitle.substring(getCustomTitlePrefix().length()).trim());
					if (counter == titleCounter) {
						counter++;
					}

				} catch (Exception e) {

				}
			}
		}
		} while (counter != previousCounter);

		if (counter == 1) {
			return "";
		} else {
			return String.valueOf(counter);
		}

	}

}
