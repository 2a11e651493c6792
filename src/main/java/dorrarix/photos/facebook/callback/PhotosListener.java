/*
 * Callback for photo requests: onSuccess receives the photos, and errors come through the
 * inherited onFailure.
 */
package dorrarix.photos.facebook.callback;

import dorrarix.photos.facebook.model.FacebookPhoto;

import java.util.List;

/**
 * Base listener interface for Photos
 */

public interface PhotosListener extends BaseListener {

    public abstract void onSuccess(List<FacebookPhoto> result);
}
