package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookPhotoImages;

import java.util.List;

/**
 * Base listener interface for Photo Image urls for Facebook photos
 */

public interface PhotoImagesListener extends BaseListener {

    /**
     * Receives the image URL sets, one entry per requested photo.
     */
    public abstract void onSuccess(List<FacebookPhotoImages> result);
}
