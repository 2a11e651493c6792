/*
 * Mutable user record that can be flattened to a pipe-separated string and rebuilt from one.
 * serialize writes nine profile fields in a fixed order, each followed by the separator, and
 * getInstance reads them back by position, so both must keep the same field order. The picture
 * URLs are not written out; getInstance derives them from the restored id.
 */
package dorrarix.photos.facebook.model;

/**
 * FacebookUser Datamodel
 */

public class FacebookUser {
    private static final String SEPERATOR = "|";
    public String imageSmall = "https://graph.facebook.com/" + FacebookUser.this.id + "/picture";
    public String imagelarge = "https://graph.facebook.com/" + FacebookUser.this.id
            + "/picture?type=large";
    public String name = "";
    public String username = "";
    public String id = "";
    public String first_name = "";
    public String last_name = "";
    public String gender = "";
    public String link = "";
    public String locale = "";
    public String profile_url = "";

    /**
     * serialization of a user.
     */
    public String serialize() {
        StringBuilder serialized = new StringBuilder();
        // Example: name "Ann", id "7" and the rest empty give "Ann|7||||||||"; a value containing
        // the separator would shift every later field on reload.
        serialized.append(name).append(SEPERATOR).append(id).append(SEPERATOR).append(username)
                .append(SEPERATOR).append(first_name).append(SEPERATOR).append(last_name)
                .append(SEPERATOR).append(gender).append(SEPERATOR).append(link).append(SEPERATOR)
                .append(locale).append(SEPERATOR).append(profile_url).append(SEPERATOR);
        return serialized.toString();
    }

    public static FacebookUser getInstance(String serializedStr) {
        // Stays null for null input, and also when the string holds only separators, since split
        // then returns no parts.
        FacebookUser user = null;
        if (serializedStr != null) {
            // The separator is escaped because split takes a regex; trailing empty parts are
            // dropped, so "Ann|7||||||||" yields two parts and the other fields keep their
            // defaults.
            String[] data = serializedStr.split("\\" + SEPERATOR);
            if (data.length > 0) {
                user = new FacebookUser();
            }
            if (data.length >= 1) {
                user.name = data[0];
            }
            if (data.length >= 2) {
                user.id = data[1];
                user.imageSmall = "https://graph.facebook.com/" + user.id + "/picture";
                user.imagelarge = "https://graph.facebook.com/" + user.id + "/picture?type=large";
            }
            if (data.length >= 3) {
                user.username = data[2];
            }
            if (data.length >= 4) {
                user.first_name = data[3];
            }
            if (data.length >= 5) {
                user.last_name = data[4];
            }
            if (data.length >= 6) {
                user.gender = data[5];
            }
            if (data.length >= 7) {
                user.link = data[6];
            }
            if (data.length >= 8) {
                user.locale = data[7];
            }
            if (data.length >= 9) {
                user.profile_url = data[8];
            }
        }

        return user;
    }
}
