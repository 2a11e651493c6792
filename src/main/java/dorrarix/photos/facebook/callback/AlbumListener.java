/*
 * Callback for album requests: onSuccess gets the albums, failures arrive through the inherited
 * onFailure.
 */
package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookAlbum;

import java.util.List;

/**
 * callback listener for Albums.
 */

public interface AlbumListener extends BaseListener {

    public abstract void onSuccess(List<FacebookAlbum> facebookAlbumList);
}
