package dorrarix.photos.picasa.model;

/**
 * Image model for Picasa photos.
 */
public class PicasaImage {
	/**
	 * Defaults to an empty url and a zero width and height.
	 */
	public String url = "";
	public int height = 0;
	public int width = 0;
}
