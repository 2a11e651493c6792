package dorrarix.photos.twitter.model;

/**
 * Describes a tweet's author. It can be flattened to a single "|"-separated line and read back.
 */
public class TwitterUser {
	private static final String SEPERATOR = "|";
	public long id = 0;
	public String name = "";
	public String screen_name;
	public String location;
	public String description;
	public String url;
	public int followers_count;
	public int friends_count;
	public String profile_image_url;
	public String profile_image_url_https;
	
	/**
	 * Writes the fields in a fixed order, each followed by "|". getInstance reads them by
	 * position, so the two orders must match. A null string field is appended as the text "null".
	 * A "|" inside a string field is written as a space so that it cannot split the field.
	 */
	public String serialize() {
		StringBuilder out = new StringBuilder();
		out.append(this.id)
		.append(SEPERATOR)
		.append(clean(this.name))
		.append(SEPERATOR)
		.append(clean(this.screen_name))
		.append(SEPERATOR)
		.append(clean(this.location))
		.append(SEPERATOR)
		.append(clean(this.url))
		.append(SEPERATOR)
		.append(clean(this.description))
		.append(SEPERATOR)
		.append(this.followers_count)
		.append(SEPERATOR)
		.append(this.friends_count)
		.append(SEPERATOR)
		.append(clean(this.profile_image_url))
		.append(SEPERATOR)
		.append(clean(this.profile_image_url_https))
		.append(SEPERATOR);
		return out.toString();
	}
	private static String clean(String s) {
		return s == null ? null : s.replace(SEPERATOR, " ");
	}
	/**
	 * Returns null when the input is null or splits into no fields. A field that is not a number
	 * is logged and keeps its default of 0. Fields missing from the end also keep their defaults,
	 * because split drops trailing empty strings.
	 */
	public static TwitterUser getInstance(String toParse) {
		TwitterUser u = null;
		if (toParse != null) {
			// The separator is escaped because split takes a regex, and a bare "|" would match
			// between every character.
			String[] fields = toParse.split("\\" + SEPERATOR);
			if (fields.length > 0) {
				u = new TwitterUser();
			}
			if (fields.length >= 1) {
				try {
					u.id = Long.parseLong(fields[0]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fields.length >= 2) {
				u.name = fields[1];
			}
			if (fields.length >= 3) {
				u.screen_name = fields[2];
			}
			if (fields.length >= 4) {
				u.location = fields[3];
			}
			if (fields.length >= 5) {
				u.url = fields[4];
			}
			if (fields.length >= 6) {
				u.description = fields[5];
			}
			if (fields.length >= 7) {
				try {
					u.followers_count = Integer.parseInt(fields[6]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fields.length >= 8) {
				try {
					u.friends_count = Integer.parseInt(fields[7]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fields.length >= 9) {
				u.profile_image_url = fields[8];
			}
			if (fields.length >= 10) {
				u.profile_image_url_https = fields[9];
			}
		}
		return u;
	}
}
