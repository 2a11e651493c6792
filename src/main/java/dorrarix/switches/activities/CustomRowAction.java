/*
 * Two row actions, each carrying an intent action string that toString returns instead of the
 * constant's name.
 */
package dorrarix.switches.activities;

public enum CustomRowAction {

    ADD("dorrarix.coustom.switches.ADD_ROW"),
    EDIT("dorrarix.coustom.switches.EDIT_ROW");

    private String mActionString;

    private CustomRowAction(String actionString) {
        mActionString = actionString;
    }

    public String toString() {
        return mActionString;
    }
}
