/*
 * Stores user-built switch rows in the custom-switches preference store. Each row is serialized
 * under its own id, and a comma-joined "ids" string keeps the order in which rows were added.
 * Reads fall back to SwitchManager presets when no stored row parses. New rows take an id one past
 * the last listed id, and a title made from a shared prefix plus the first free counter. The
 * prefix and context are static and shared, so a constructor must run before
 * setUserNameForCustomTitle.
 */
package dorrarix.hdwidgets.switches;

import android.content.Context;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.SwitchRowModel;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchRowModelManager {

    public static final String DEFAULT_VALUE = "";
    public static final String PREF_NAME_CUSTOM_SWITCHES = "custom-switches-pref";
    public static final String PREF_KEY_TITLE_COUNTER = "title_counter";

    public static final String PREF_KEY_CUSTOM_SWITCH_IDS = "ids";
    private static final String SEPERATOR = ",";

    private SharedPrefDataStore prefUtil;
    private static String customTitlePrefix;
    private static Context context;

    public SwitchRowModelManager(Context ctx) {
        this.prefUtil = new SharedPrefDataStore(ctx, PREF_NAME_CUSTOM_SWITCHES);
        context = ctx;
    }

    public static void setUserNameForCustomTitle(String userName) {
        customTitlePrefix = userName + "'s " + context.getString(R.string.switches);
    }

    /*
     * Default custom title prefix i.e. Custom Switches <id>.
     */
    private String getCustomTitlePrefix() {
        if (customTitlePrefix == null) {
            customTitlePrefix = context.getString(R.string.custom_switches);
        }
        return customTitlePrefix;
    }

    public SwitchRowModel createNew() {
        String switchRowId = getNewCustomRowId().toString();
        // An empty counter leaves the prefix with a trailing space, which the trim in
        // getNewTitleCounter still treats as the bare prefix.
        String title = getCustomTitlePrefix() + " " + getNewTitleCounter();
        // Starts from a copy of the default preset's switch id array, so editing the new row
        // leaves the preset's array untouched.
        return new SwitchRowModel(switchRowId, title, SwitchManager.PRESET_DEFAULT.switchIds.clone());
    }

    public SwitchRowModel get(String switchRowModelId) {
        SwitchRowModel model = SwitchRowModel.getInstance(prefUtil.getString(switchRowModelId, DEFAULT_VALUE));
        // When the stored text gives no model, the id is tried as a built-in preset name instead.
        if (model == null) {
            model = SwitchManager.getPreset(switchRowModelId);
        }
        return model;
    }

    public void add(SwitchRowModel switchRowModel) {
        StringBuilder curreIdsInPrefs = new StringBuilder(prefUtil.getString(PREF_KEY_CUSTOM_SWITCH_IDS, DEFAULT_VALUE));
        // The id goes after a comma unless the list is empty, so "1,2" becomes "1,2,3"; ids must
        // not contain a comma, since reads split on it.
        if (curreIdsInPrefs.length() > 0) {
            curreIdsInPrefs.append(SEPERATOR);
        }
        curreIdsInPrefs.append(switchRowModel.id);
        prefUtil.putString(PREF_KEY_CUSTOM_SWITCH_IDS, curreIdsInPrefs.toString());
        prefUtil.putString(switchRowModel.id, switchRowModel.serialize());
    }

    public void update(SwitchRowModel switchRowModel) {
        prefUtil.putString(switchRowModel.id, switchRowModel.serialize());
    }

    public void delete(String switchRowModelId) {
        StringBuilder sb = new StringBuilder();
        String[] currenIdsInPrefs = getCurrentIdsInPrefs();
        // Rebuilds the list without every entry equal to the id, so duplicates go too, and an
        // unknown id just rewrites the same list.
        for (int i = 0; i < currenIdsInPrefs.length; i++) {
            if (!currenIdsInPrefs[i].equals(switchRowModelId)) {
                if (sb.length() > 0) {
                    sb.append(SEPERATOR);
                }
                sb.append(currenIdsInPrefs[i]);
            }
        }
        prefUtil.putString(PREF_KEY_CUSTOM_SWITCH_IDS, sb.toString());
        prefUtil.removeString(switchRowModelId);
    }

    /**
     * Custom SwitchRowModel List is returned in reversed order i.e. newest
     * custom SwitchRowModels in the begining of the list
     * 
     * @return List<SwitchRowModel>
     */
    public List<SwitchRowModel> list() {
        List<SwitchRowModel> list = new ArrayList<SwitchRowModel>();
        String[] customSwitchesIDs = getCurrentIdsInPrefs();
        // Walks the ids from last to first so the newest rows come first; ids whose stored text
        // gives no model are skipped.
        for (int i = customSwitchesIDs.length - 1; i >= 0; i--) {
            SwitchRowModel switchRowModel = SwitchRowModel.getInstance(prefUtil.getString(customSwitchesIDs[i], DEFAULT_VALUE));
            if (switchRowModel != null) {
                list.add(switchRowModel);
            }
        }

        return list;
    }

    /**
     * Returns count of custom row.
     */
    public int getCustomSwitchRowsCount() {
        return list().size();
    }

    public static SwitchRowModel getSwitchRowModel(Context ctx, WidgetModel widgetModel,
            ArrayList<WidgetOption> options, String rowId) {
        SwitchRowModelManager switchRowModelManager = new SwitchRowModelManager(ctx);
        SwitchRowModel switchRowModel = switchRowModelManager.get(rowId);

        if (switchRowModel == null) {
            // Used when rowId is neither a stored row nor a preset: the first option's default
            // value is tried as a row id, so options must hold at least one entry.
            switchRowModel = switchRowModelManager.get(options.get(0).defaultValue);
        }
        return switchRowModel;
    }

    /**
     * Return the seperated Ids in Prefs
     */
    private String[] getCurrentIdsInPrefs() {
        return prefUtil.getString(PREF_KEY_CUSTOM_SWITCH_IDS, DEFAULT_VALUE).split(SEPERATOR);
    }

    /**
     * Returns the next available custom row Id
     */
    private Integer getNewCustomRowId() {
        int newCustomRowId = 1;
        String[] ids = getCurrentIdsInPrefs();
        if (ids != null && ids.length > 0) {
            try {
                // Takes the last listed id rather than scanning all of them, so "1,2,5" gives 6.
                // An empty list splits into one empty string, parsing throws, the error is logged
                // and the id stays 1.
                newCustomRowId = Integer.parseInt(ids[ids.length - 1]) + 1;
            } catch (Exception e) {
                L.e("Error get Max id from Prefs: " + e.getMessage());
            }
        }
        return newCustomRowId;
    }

    /**
     * If a custom switch row has been created with a custom title "Custom
     * Switches" then when user add new one it gets "Custom Switches 2" and so
     * on. the derived default title counter is returned.
     * 
     * @return String
     */
    private String getNewTitleCounter() {
        int counter = 1;
        List<SwitchRowModel> list = list();
        // Back to oldest-first; passes repeat until the counter stops moving, so titles in any
        // order are all seen.
        Collections.reverse(list);
        // With prefix P and titles "P", "P 3", "P 2", the first pass moves the counter 1 to 2 to
        // 3, the second moves it 3 to 4, and the third changes nothing, so "4" is returned.
        int previousCounter;
        do {
        previousCounter = counter;
        for (SwitchRowModel model : list) {
            if (model.customTitle != null && model.customTitle.startsWith(this.getCustomTitlePrefix())) {
                try {
                    /*
                     * A title equal to the bare prefix counts as the first one
                     */
                    if(counter==1 && getCustomTitlePrefix().equals(model.customTitle.trim())){
                        counter++;
                        continue;
                    }

                    // The text after the prefix must parse as a whole number; anything else throws
                    // and is ignored, so such titles never move the counter.
                    int titlCounter = Integer.parseInt(model.customTitle.substring(getCustomTitlePrefix().length())
                            .trim());
                    if (counter == titlCounter) {
                        counter++;
                    }
                } catch (Exception e) {
                }
            }
        }
        } while (counter != previousCounter);
        // A counter still at 1 means no prefix-based title exists, so the first title gets no
        // number.
        return counter == 1 ? DEFAULT_VALUE : String.valueOf(counter);
    }
}
