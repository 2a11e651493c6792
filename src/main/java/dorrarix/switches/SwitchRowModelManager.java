/*
 * Keeps user-made switch rows in one shared-preferences store: a comma-joined id list under the
 * "ids" key, plus each row's serialized text under its own id as key. createNew only builds a row
 * in memory with the next id and a numbered title, and add must then persist it. update rewrites a
 * row's entry, and delete drops the row from both places. list reads the id list back to front, so
 * newest rows come first, and get falls back to a SwitchManager preset when nothing is stored for
 * an id. The context and title prefix are static, so every instance shares them.
 */
package dorrarix.switches;

import android.content.Context;
import android.text.TextUtils;

import dorrarix.switches.model.SwitchRowModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchRowModelManager {


    public static final String PREF_NAME_CUSTOM_SWITCHES = "custom-switches-pref";
    public static final String PREF_KEY_CUSTOM_SWITCH_IDS = "ids";
    public static final String PREF_KEY_TITLE_COUNTER = "title_counter";
    public static final String DEFAULT_VALUE = "";
    private static final String SEPERATOR = ",";

    private SharedPrefDataStore mPrefUtil;
    /**
     * Static, so a prefix set through setUserNameForCustomTitle applies to every instance; null
     * until first set or read.
     */
    private static String mCustomTitlePrefix;
    /**
     * Each constructor overwrites this static context; setUserNameForCustomTitle dereferences it,
     * so an instance must exist before that call.
     */
    private static Context mCtx;

    public SwitchRowModelManager(Context context) {
        mPrefUtil = new SharedPrefDataStore(context, PREF_NAME_CUSTOM_SWITCHES);
        mCtx = context;
    }
    
    /**
     * Titles made under an earlier prefix stop matching the new one, so getNewTitleCounter no
     * longer counts them.
     */
    public static void setUserNameForCustomTitle(String userName) {
        mCustomTitlePrefix =  userName + "\'s " + mCtx.getString(R.string.switches);
    }

    private String getCustomTitlePrefix() {
        if (mCustomTitlePrefix == null) {
            mCustomTitlePrefix = mCtx.getString(R.string.custom_switches);
        }
        return mCustomTitlePrefix;
    }


    /**
     * create new custom SwitchRowModel with default setting and default title
     *
     * @return SwitchRowModel
     */
    public SwitchRowModel createNew() {
        return createNew(null);
    }

    /**
     * create new custom SwitchRowModel with default title
     *
     * @param switchIds SwitchRowModel ids
     * @return SwitchRowModel
     */
    public SwitchRowModel createNew(String[] switchIds) {
        // The row is not saved here; calling add afterwards is what puts its id in the list and
        // its data in the store.
        String id = getNewCustomRowId().toString();
        String title = getCustomTitlePrefix() + " " + getNewTitleCounter();
        // The preset's ids are cloned so that editing the new row's array cannot change the shared
        // preset.
        return new SwitchRowModel(id,title,
                switchIds == null ? SwitchManager.NEW_PRESET_DEFAULT.switchIds.clone() : switchIds);

    }

    /**
     * @param id
     * @return SwitchRowModel by given key
     */
    public SwitchRowModel get(String id) {
        SwitchRowModel model = SwitchRowModel.getInstance(mPrefUtil.getString(id, DEFAULT_VALUE));
        // Ids with no parseable stored row, such as preset ids, resolve through SwitchManager
        // instead.
        return model != null ? model : SwitchManager.getPreset(id);
    }


    /**
     * save the new switch row
     *
     * @param switchRow
     */
    public void add(SwitchRowModel switchRow) {
        // Ids are appended in creation order; list and getNewCustomRowId both rely on the newest
        // id being last.
        StringBuilder sb = new StringBuilder(mPrefUtil.getString(PREF_KEY_CUSTOM_SWITCH_IDS, DEFAULT_VALUE));
        if (sb.length() > 0) sb.append(SEPERATOR);
        sb.append(switchRow.id);
        mPrefUtil.putString(PREF_KEY_CUSTOM_SWITCH_IDS, sb.toString());
        mPrefUtil.putString(switchRow.id, switchRow.serialize());
    }


    /**
     * save the updated switch row
     *
     * @param switchRow
     */
    public void update(SwitchRowModel switchRow) {
        // Only the row's own entry is rewritten, so a row that was never added stays absent from
        // list.
        mPrefUtil.putString(switchRow.id, switchRow.serialize());
    }


    /**
     * delete a switch row
     *
     * @param id
     */
    public void delete(String id) {
        StringBuilder sb = new StringBuilder();
        String[] ids = getCurrentIdsInPrefs();

        // Separators go only between kept ids, so removing the last id leaves no trailing one.
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i].equals(id)) {
                if (sb.length() > 0)
                    sb.append(SEPERATOR);
                sb.append(ids[i]);
            }
        }
        mPrefUtil.putString(PREF_KEY_CUSTOM_SWITCH_IDS, sb.toString());
        // The id list is saved before the row entry is removed.
        mPrefUtil.remove(id);
    }


    /**
     * get a list of all custom switch in the pref
     *
     * @return List<SwitchRowModel>
     */
    public List<SwitchRowModel> list() {
        List<SwitchRowModel> list = new ArrayList<SwitchRowModel>();

        String[] ids = getCurrentIdsInPrefs();
        // Walking backwards returns the newest rows first; ids whose stored text yields no model
        // are skipped.
        for (int i = ids.length - 1; i >= 0; i--) {
            SwitchRowModel model = SwitchRowModel.getInstance(mPrefUtil.getString(ids[i], DEFAULT_VALUE));
            if (model != null)
                list.add(model);
        }

        return list;
    }

    public int getCustomSwitchRowsCount() {
        return list().size();
    }

    private String[] getCurrentIdsInPrefs() {
        // An empty stored value splits into one empty string, not an empty array, which is why
        // callers check for empty elements.
        return mPrefUtil.getString(PREF_KEY_CUSTOM_SWITCH_IDS, DEFAULT_VALUE).split(SEPERATOR);
    }

    private Integer getNewCustomRowId() {
        // The new id is the last listed id plus one, not the largest: for ids "1,2,5" it is 6.
        // With an empty list, or when parsing fails, it stays 1.
        int newCustomRowId = 1;

        String[] ids = getCurrentIdsInPrefs();
        if (ids != null && ids.length > 0) {
            try {
                if (!TextUtils.isEmpty(ids[ids.length - 1])) {
                    int existingMax = Integer.parseInt(ids[ids.length - 1]);
                    newCustomRowId = existingMax + 1;
                }
            } catch (Exception e) {
                L.e("Error get Max id from Prefs: %s", e.getMessage());
                ExceptionLogger.log(e);
            }
        }

        L.d("newCustomRowId:%d", newCustomRowId);
        return newCustomRowId;
    }

    private String getNewTitleCounter() {
        List<SwitchRowModel> list = list();
        // Reversed back to oldest-first; passes repeat until the count stops moving, so titles
        // in any order are all seen.
        Collections.reverse(list);

        // Example with titles "P", "P 3", "P 2": the first pass moves 1→2 on "P" and 2→3 on "P 2",
        // the second pass moves 3→4 on "P 3", and the third pass changes nothing, so the result is
        // "4".
        int count = 1;
        int before;
        do {
        before = count;
        for (SwitchRowModel model : list) {
            if (model.customTitle != null && model.customTitle.startsWith(getCustomTitlePrefix())) {
                try {
                    // A bare-prefix title occupies number 1; the trim matters because a first row
                    // is stored as prefix plus a trailing space.
                    if (count == 1 && getCustomTitlePrefix().equals(model.customTitle.trim())) {
                        count++;
                        continue;
                    }
                    // Titles with non-numeric suffixes throw here and are ignored.
                    if (count == Integer.parseInt(model.customTitle.substring(getCustomTitlePrefix().length()).trim())) count++;
                } catch (Exception ignored) {}
            }
        }
        } while (count != before);

        // Number 1 is never written out, so a first row's title is the prefix followed by a space.
        return count == 1 ? "" : String.valueOf(count);
    }

}
