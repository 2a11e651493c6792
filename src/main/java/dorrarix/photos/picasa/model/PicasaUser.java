/*
 * Holds a user's profile strings and converts them to and from a single pipe-delimited line, a
 * compact form for storage; serialize and getInstance must keep the same field order.
 */
package dorrarix.photos.picasa.model;

/**
 * This class represents the Picasa User details.
 */
public class PicasaUser {
	public String id = "";
	public String name = "";
	public String givenName = "";
	public String familyName = "";

	public String gender = "";
	public String locale = "";
	public String uri = "";
	public String email = "";
	public String nickName = "";
	public String tumbnail = "";

	private static final String SEPERATOR = "|";

	/**
	 * Serializes the object in string format.<br>
	 * Format :: id|name|givenname|familyname|gender|locale|uri|email|nickname|
	 * tumbnail|
	 * 
	 * @return serialized string
	 */
	public String serialize() {
		StringBuilder str = new StringBuilder();
		// Each of the ten fields is followed by a separator, the last one included.
		str.append(id).append(SEPERATOR).append(name).append(SEPERATOR)
				.append(givenName).append(SEPERATOR).append(familyName)
				.append(SEPERATOR).append(gender).append(SEPERATOR)
				.append(locale).append(SEPERATOR).append(uri).append(SEPERATOR)
				.append(email).append(SEPERATOR).append(nickName)
				.append(SEPERATOR).append(tumbnail).append(SEPERATOR);
		return str.toString();
	}

	/**
	 * Returns PicasaUser object by deserializing the string passed.
	 * 
	 * @param serializedStr
	 *            in format
	 *            "id|name|givenname|familyname|gender|locale|uri|email|nickname|tumbnail"
	 * @return {@link PicasaUser}
	 */
	public static PicasaUser getInstance(String serializedStr) {
		PicasaUser picasaUser = null;
		if (serializedStr != null) {
			// split takes a regular expression, so the pipe is escaped; split also drops trailing
			// empty strings, so "42|Ann||||||||" yields two values and the unmatched fields keep
			// their empty defaults.
			String[] values = serializedStr.split("\\" + SEPERATOR);
			// Input made only of separators splits into zero values and leaves the result null,
			// while an empty string gives one empty value and a user with an empty id.
			if (values.length > 0)
				picasaUser = new PicasaUser();
			if (values.length >= 1)
				picasaUser.id = values[0];
			if (values.length >= 2)
				picasaUser.name = values[1];
			if (values.length >= 3)
				picasaUser.givenName = values[2];
			if (values.length >= 4)
				picasaUser.familyName = values[3];
			if (values.length >= 5)
				picasaUser.gender = values[4];
			if (values.length >= 6)
				picasaUser.locale = values[5];
			if (values.length >= 7)
				picasaUser.uri = values[6];
			if (values.length >= 8)
				picasaUser.email = values[7];
			if (values.length >= 9)
				picasaUser.nickName = values[8];
			if (values.length >= 10)
				picasaUser.tumbnail = values[9];
		}
		return picasaUser;
	}
}
