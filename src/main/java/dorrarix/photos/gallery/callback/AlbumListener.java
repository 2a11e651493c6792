/*
 * Callback that receives a list of gallery albums, or a failure.
 */
package dorrarix.photos.gallery.callback;

import dorrarix.photos.gallery.model.GalleryAlbum;

import java.util.List;

public interface AlbumListener extends BaseListener {
	public void onSuccess(List<GalleryAlbum> albums);
}
