/*
 * A caption record holding id, text and creation time, all initially empty.
 */
package dorrarix.photos.fivehundredpx.model;

public class FiveHundredPxCaption {
	public String id = "";
	public String text = "";
	public String createdTime = "";

}
