package dorrarix.photos.facebook.model;

/**
 * Friend DataModel holding friends name and Id.
 */
public class FacebookFriend {

    /**
     * Both fields start as empty strings, so a partial record never holds nulls.
     */
    public String name = "";
    public String id = "";
}
