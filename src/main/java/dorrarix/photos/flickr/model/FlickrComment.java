package dorrarix.photos.flickr.model;

public class FlickrComment {
	//	<id>string</id>	The id for the comment.
	//	<author>string</author>	The NSID of the user who posted the comment.
	//	<authorname>string</authorname>	The current name of the user who posted the comment.
	//	<iconserver>int</iconserver>	The id of the buddy icon server.
	//	<iconfarm>int</iconfarm>	The farm id of the buddy icon.
	//	<datecreate>string</datecreate>	The unixtime for when the comment was posted.
	//	<permalink>string</permalink>	The permanent url of the comment.
	//	<_content>string</_content>	The comment itself
	public String id = "";
	public String author = "";
	public String authorname = "";	
	/**
	 * The icon server is kept as text while the icon farm is an int.
	 */
	public String iconserver = "";
	public int iconfarm = 0;
	/**
	 * Holds the unixtime as text, so parse it before any numeric comparison or sorting.
	 */
	public String datecreate = "";
	public String permalink = "";
	/**
	 * Holds the comment text itself, named after its response key.
	 */
	public String _content = "";
}
