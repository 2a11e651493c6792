/*
 * One image entry that pairs a size number with its URL string.
 */
package dorrarix.photos.fivehundredpx.model;

public class FiveHundredPxImage {
	public int size = 0;
	public String url = "";

}
