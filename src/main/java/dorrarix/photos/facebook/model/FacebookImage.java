package dorrarix.photos.facebook.model;

/**
 * FacebookImage URL with dimensions.
 */

public class FacebookImage {

    /**
     * Dimensions stay 0 until set, so 0 means the size is unknown.
     */
    public int height = 0;
    public int width = 0;
    public String source = "";
}
