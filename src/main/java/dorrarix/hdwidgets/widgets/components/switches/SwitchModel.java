/*
 * Holds a switch's id together with its toggle and state intent strings.
 */
package dorrarix.hdwidgets.widgets.components.switches;

public class SwitchModel {
	
	public String toggleIntent;
	public String stateIntent;
	
	public String id;
	
	public SwitchModel(String id, String toggleIntent, String stateIntent){
		this.id = id;
		this.toggleIntent = toggleIntent;
		this.stateIntent = stateIntent;
	}
}
