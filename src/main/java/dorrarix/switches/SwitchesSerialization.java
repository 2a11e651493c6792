package dorrarix.switches;

/**
 * Writes a list of switch ids as one string, such as "[wifi,bluetooth]", and reads it back.
 */
public class SwitchesSerialization {

	public static final String SWITCH_SEPARATOR = ",";

	/**
	 * For example, {"wifi","bluetooth"} gives "[wifi,bluetooth]" and an empty array gives "[]".
	 * The ids must not contain commas or brackets, or they will not split back apart.
	 */
	public static String serialize(String[] ids) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("[");
		
		for(int x=0;x<ids.length;x++) {
			sb.append(ids[x]);
			
			if(x+1 < ids.length)
				sb.append(SWITCH_SEPARATOR);
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Returns null unless the text starts with "[" and ends with "]". "[]" yields one empty
	 * string, which callers then treat as a missing switch.
	 */
	public static String[] deserializeSwitchIds(String ids) {
		String switches[] = null;
		
		if(ids != null && ids.startsWith("[") && ids.endsWith("]")) {
			ids = ids.replace("[", "");
			ids = ids.replace("]", "");
			switches = ids.split(SWITCH_SEPARATOR);
		}
		
		return switches;
	}
}
