/*
 * Describes one row of switch ids, titled either by a string resource or by custom text. It can
 * pad the row to a given column count for layout. serialize writes the row as
 * id|customTitle|comma-joined ids, and getInstance parses that form back, always as a
 * custom-titled row.
 */
package dorrarix.switches.model;

public class SwitchRowModel {
    public String id;
    public int titleResource;
    public String customTitle;
    public String[] switchIds;
    /**
     * Only the custom-title constructor sets this to true, and getInstance always uses that
     * constructor.
     */
    public boolean isCustom = false;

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

    public String[] getSwitchsIds() {
        return getSwitchsIds(-1);
    }

    /**
     * A columns value of -1, or one equal to the row length, returns the stored array itself. Any
     * other value builds a new array of that size, cutting long rows and filling short ones with
     * "blank". For example, [wifi, sync] with 4 columns becomes [wifi, sync, blank, blank].
     */
    public String[] getSwitchsIds(int columns) {
        if (switchIds != null && columns == switchIds.length) {
            return switchIds;
        } else if (columns == -1) {
            return switchIds;
        }

        String[] tempIds = new String[columns];

        // copy the switches so we don't mess with the last row - we'll need to add empty spaces for consistency
        for (int i = 0; i < columns && i < switchIds.length; i++) {
            tempIds[i] = switchIds[i];
        }

        // fill in the blank spaces so drag and drop rearrange works properly
        if (switchIds.length < columns) {
            for (int i = 0; i < columns; i++) {
                if (tempIds[i] == null) {
                    tempIds[i] = "blank";
                }
            }
        }
        return tempIds;
    }

    /**
     * A row built with a title resource has a null customTitle, which is appended as the text
     * "null". Example: id r1, title Home, ids wifi and sync give "r1|Home|wifi,sync".
     */
    public String serialize() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(id);
        buffer.append("|");
        buffer.append(customTitle);
        buffer.append("|");
        for (int i = 0; i < switchIds.length; i++) {
            buffer.append(switchIds[i]);
            if (i < switchIds.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    public static SwitchRowModel getInstance(String serializedRow) {
        if (serializedRow != null && serializedRow.length() > 0) {
            // split drops trailing empty strings, so "r1|Home|" gives two parts and returns null.
            // An empty middle title survives as "". A '|' inside the title changes the part count
            // and is rejected.
            String[] split = serializedRow.split("\\|");
            if (split.length == 3) {
                String id = split[0];
                String customTitle = split[1];
                String[] rowIds = split[2].split(",");

                return new SwitchRowModel(id, customTitle, rowIds);
            }
        }
        return null;
    }
}
