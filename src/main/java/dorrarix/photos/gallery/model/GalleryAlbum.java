/*
 * Plain data holder for one album: bucket id, name, image URI and path.
 */
package dorrarix.photos.gallery.model;

import android.net.Uri;

public class GalleryAlbum {
	public int bucketId = 0;
	public String name = "";
	public Uri imageUri = null;
	public String path = "";
}
