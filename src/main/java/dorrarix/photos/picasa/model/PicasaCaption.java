package dorrarix.photos.picasa.model;

/**
 * Caption model for Picasa photos.
 */
public class PicasaCaption {
	/**
	 * Fields start as empty strings rather than null.
	 */
	public String text = "";
	public String updatedTime = "";
}
