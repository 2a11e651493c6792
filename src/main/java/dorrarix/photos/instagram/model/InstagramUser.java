package dorrarix.photos.instagram.model;

import dorrarix.util.L;

public class InstagramUser {

	private static final String SEPERATOR = "|";
	public String username = "";
	public String website = "";
	public String bio = "";
	public String profile_picture = "";
	public String full_name = "";
	public String id = "0";

	/**
	 * Joins the fields with "|" in a fixed order, plus a trailing "|". A "|" inside bio or
	 * full_name is written as a space so that it cannot shift the later fields on read.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(username).append(SEPERATOR).append(id).append(SEPERATOR).append(website).append(SEPERATOR)
				.append(clean(bio)).append(SEPERATOR).append(profile_picture).append(SEPERATOR).append(clean(full_name))
				.append(SEPERATOR);
		return sb.toString();
	}

	private static String clean(String s) {
		return s == null ? null : s.replace(SEPERATOR, " ");
	}

	/**
	 * Returns null for null input or a string of only separators; missing trailing fields keep
	 * their defaults.
	 */
	public static InstagramUser getInstance(String serializedStr) {
		InstagramUser user = null;
		if (serializedStr != null) {
			// Split drops trailing empty parts, so "a|5|||||" yields only two.
			String[] data = serializedStr.split("\\" + SEPERATOR);
			L.d("Instagram UserInfo Str:" + serializedStr);
			L.d("Instagram Data Length: " + data.length);
			if (data.length > 0) {
				user = new InstagramUser();
			}
			if (data.length >= 1) {
				user.username = data[0];
			}
			if (data.length >= 2) {
				user.id = data[1];
			}
			if (data.length >= 3) {
				user.website = data[2];
			}
			if (data.length >= 4) {
				user.bio = data[3];
			}
			if (data.length >= 5) {
				user.profile_picture = data[4];
			}
			if (data.length >= 6) {
				user.full_name = data[5];
			}
		}
		return user;
	}
}
