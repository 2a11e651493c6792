package dorrarix.hdwidgets.widgets.components.switches;

/**
 * A preset row uses titleResource with isCustom false. A custom row uses customTitle with isCustom
 * true.
 */
public class SwitchRowModel {
	
	public String id;
	
	public int titleResource;
	
	public String customTitle;
	
	public boolean isCustom = false;

	public String[] switchIds;
	
	public SwitchRowModel(String id, int titleResource, String[] switchIds) {
		this.id = id;
		this.titleResource = titleResource;
		this.switchIds = switchIds;
	}

	public SwitchRowModel(String id, String customTitle, String[] switchIds) {
		this.id = id;
		this.customTitle = customTitle;
		this.switchIds = switchIds;
		this.isCustom = true;
	}
	
	/**
	 * Returns exactly numSwitches ids. When the lengths match, the stored array itself is
	 * returned. Otherwise the result is a new array holding the first numSwitches stored ids,
	 * padded with SwitchUtil.BLANK where no stored id exists.
	 */
	public String[] getSwitchsIds(int numSwitches) {
		if (this.switchIds == null || numSwitches != this.switchIds.length) {
			String[] sids = new String[numSwitches];
			for (int i = 0; i < numSwitches; i++) {
				sids[i] = (this.switchIds != null && i < this.switchIds.length) ? this.switchIds[i] : SwitchUtil.BLANK;
			}
			return sids;
		} else {
			return this.switchIds;
		}
	}
	
	/**
	 * The format is "id|customTitle|s1,s2,…". For example, id r1, title Work and switches a and b
	 * give "r1|Work|a,b". A null title is written as "null".
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.id).append("|").append(this.customTitle).append("|");
		for (int i = 0; i < this.switchIds.length; i++) {
			sb.append(this.switchIds[i]);
			if (i < this.switchIds.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns null for null or empty input, or unless the split gives exactly three fields. split
	 * drops trailing empty fields, so "r1|Work|" yields null. The result is always a custom row.
	 */
	public static SwitchRowModel getInstance(String serialized) {
		SwitchRowModel switchRowModel = null;
		if (serialized != null && serialized.length() > 0) {
			String[] data = serialized.split("\\|");
			if (data.length == 3) {
				switchRowModel = new SwitchRowModel(data[0], data[1], data[2].split(","));
			}
		}
		return switchRowModel;
	}
}
