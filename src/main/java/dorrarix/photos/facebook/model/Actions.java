package dorrarix.photos.facebook.model;

/**
 * Class which represents Actions with Facebook which has just two values - name and link.
 */

public class Actions {

    /**
     * Both fields start empty rather than null, so reads need no null check.
     */
    public String name = "";
    public String link = "";
}
