package dorrarix.photos.deviant.model;

public class DeviantUser {
	public String username = "";
	public String symbol = "";
	public String usericonurl = "";
	
	private static final String SEPERATOR = "|";
	/**
	 * Writes "username|symbol|icon|". No field may contain "|", or getInstance will read the
	 * fields shifted.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(username).append(SEPERATOR).append(symbol).append(SEPERATOR).append(usericonurl).append(SEPERATOR);
		return sb.toString();
	}

	/**
	 * split keeps trailing empty pieces, so a user with all fields empty ("|||") reads back as
	 * a user with empty fields, as does "".
	 */
	public static DeviantUser getInstance(String serializedStr){
		DeviantUser user = null;
		if(serializedStr != null){
			String[] data = serializedStr.split("\\|", -1);
			if(data.length > 0){
				user = new DeviantUser();
			}
			if(data.length >= 1){
				user.username = data[0];
			}
			if(data.length >= 2){
				user.symbol = data[1];
			}
			if(data.length >= 3){
				user.usericonurl = data[2];
			}
		}
		return user;
	}
}
