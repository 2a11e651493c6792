/*
 * Defines two row actions, add and edit, and each returns its intent action string from toString.
 */
package dorrarix.hdwidgets.widgets.components.switches.constant;

public enum CustomRowAction {
	ADD("dorrarix.hdwidgets.widgets.components.ADD_ROW") , EDIT("dorrarix.hdwidgets.widgets.components.EDIT_ROW");
    private String actionString;

    private CustomRowAction(String actionString) {
        this.actionString = actionString;
    }

    /**
     * Returns the action string instead of the enum name, so the constant can be passed wherever
     * an action string is expected.
     */
    public String toString() {
        return actionString;
    }
}
