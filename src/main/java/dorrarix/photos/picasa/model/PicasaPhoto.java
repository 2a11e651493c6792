/*
 * Plain data holder for one photo; every field starts as an empty string, zero, a new object or an
 * empty list, so a fresh instance holds no nulls.
 */
package dorrarix.photos.picasa.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This model class represents the photos of user.
 */
public class PicasaPhoto {
	public String id = "";
	public String published = "";
	public String title = "";
	public PicasaCaption caption = new PicasaCaption();
	public PicasaUser owner = new PicasaUser();
	public String albumeId = "";
	public List<PicasaImage> images = new ArrayList<PicasaImage>();
	public String mediaDesc = "";
	public int commentCount = 0;
	public String content = "";
}
