package dorrarix.photos.facebook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook Photo Image urls abstracted as datamodel
 */

public class FacebookPhotoImages {

    public String pid = "";
    public String caption = "";
    public String objectId = "";
    public List<FacebookImage> images = new ArrayList<FacebookImage>();
}
