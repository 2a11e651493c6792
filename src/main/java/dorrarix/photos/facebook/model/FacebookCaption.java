package dorrarix.photos.facebook.model;

/**
 * FacebookCaption which holds photo captions and the createdtime for a single photo
 */
public class FacebookCaption {

    /**
     * Both values start as empty strings, never null, for a photo without a caption.
     */
    public String captionText = "";
    public String createdTime = "";
}
