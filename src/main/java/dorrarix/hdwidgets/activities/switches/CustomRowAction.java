/*
 * Two row actions, each carrying an intent action string that toString returns instead of the
 * constant name.
 */
package dorrarix.hdwidgets.activities.switches;

public enum CustomRowAction {
	ADD("dorrarix.hdwidgets.widgets.components.ADD_ROW"),
	EDIT("dorrarix.hdwidgets.widgets.components.EDIT_ROW"),
	;
	
	private String actionString;
	
	CustomRowAction(String actionString) {
		this.actionString = actionString;
	}
	
	public String toString() {
		return actionString;
	}
}
