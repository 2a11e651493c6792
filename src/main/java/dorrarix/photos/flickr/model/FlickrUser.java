/*
 * Holds a user's id and name, builds a buddy icon URL from the id, and converts the pair to and
 * from a pipe-separated string.
 */
package dorrarix.photos.flickr.model;

public class FlickrUser {
	public String id = "";
	public String name = "";
	private static final String SEPERATOR = "|"; 
	
	/**
	 * @return String - return string <b>Name|id</b> 
	 * @see FlickrUser#getInstance(String)  
	 */
	public String serialize(){
		StringBuilder builder = new StringBuilder();
		builder.append(this.name);
		builder.append(SEPERATOR);
		builder.append(this.id);
	    // The trailing separator does no harm on reading because split drops trailing empty parts,
	    // so x|7| reads back as x and 7.
	    builder.append(SEPERATOR);
	    return builder.toString();
	}
	
	/**
	 * @return String - URL of User icon
	 */
	public String getUserIconUrl(){
		return "http://flickr.com/buddyicons/"+this.id+".jpg";
	}
	
	/**
	 * @param serializedString
	 * @return FlickrUser object
	 * @see FlickrUser#serialize()
	 */
	public static FlickrUser getInstance(String serializedString){
		FlickrUser instance = null;
		if (serializedString != null) {
			// The pipe is escaped because split takes a regex, and a string made only of
			// separators splits into no parts, so null is returned.
			String[] array = serializedString.split("\\" + SEPERATOR);
			if (array.length > 0) {
				instance = new FlickrUser();
			}
			if (array.length >= 1) {
				instance.name = array[0];
			}
			if (array.length >= 2) {
				instance.id = array[1];
			}
		}
		return instance;
	}
}
