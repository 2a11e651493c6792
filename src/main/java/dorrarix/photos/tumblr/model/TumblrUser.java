/*
 * Holds basic Tumblr account data and converts it to and from one pipe-separated string for
 * storage. serialize writes each field followed by the separator, so name ann, 5 likes, 2
 * following and format html become ann|5|2|html|. getInstance splits that string back into fields
 * in order and leaves any missing trailing fields at their defaults; null input gives null.
 */
package dorrarix.photos.tumblr.model;

// "user" information
public class TumblrUser {
    private static final String SEPERATOR = "|";
    public String name = "";
    public int likes = 0;
    public int following = 0;
    public String defaultPostFormat = "";


    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(SEPERATOR);
        sb.append(likes).append(SEPERATOR);
        sb.append(following).append(SEPERATOR);
        sb.append(defaultPostFormat).append(SEPERATOR);

        return sb.toString();
    }

    public static TumblrUser getInstance(String serializedStr) {
        TumblrUser user = null;
        if (serializedStr != null) {
            // split takes a regex, so the pipe must be escaped, and the trailing empty part after
            // the last separator is dropped.
            String[] data = serializedStr.split("\\" + SEPERATOR);
            if (data.length > 0) {
                user = new TumblrUser();
            }
            if (data.length >= 1) {
                user.name = data[0];
            }
            if (data.length >= 2) {
                // A count that is not numeric makes parseInt throw NumberFormatException.
                user.likes = Integer.parseInt(data[1]);
            }
            if (data.length >= 3) {
                user.following = Integer.parseInt(data[2]);
            }
            if (data.length >= 4) {
                user.defaultPostFormat = data[3];
            }
        }

        return user;
    }
}
