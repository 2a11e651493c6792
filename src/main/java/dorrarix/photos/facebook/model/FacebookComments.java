package dorrarix.photos.facebook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * class that wraps comments and comment count for a photo
 */

public class FacebookComments {
    /**
     * The count is kept separately from the list and is not derived from its size.
     */
    public int count = 0;
    public List<FacebookComment> commentList = new ArrayList<FacebookComment>();
}
