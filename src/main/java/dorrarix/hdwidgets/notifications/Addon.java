/*
 * Plain holder for one addon entry; getThemeUniqueId joins package name and id with a slash, e.g.
 * "pkg" and "blue" give "pkg/blue", and a null part becomes "null".
 */
package dorrarix.hdwidgets.notifications;

import android.graphics.drawable.Drawable;

/**
 * Simple class to store Addon info.
 *
 */
public class Addon {
    
    public String id;
    public String packageName;
    public String description;
    public String title;
    public int iconRes;
    public Drawable iconDrawable;
    public String remoteIcon;
    public boolean available;
    public boolean extra;
    
    public String getThemeUniqueId() {
        return new StringBuilder(String.valueOf(packageName)).append("/").append(id).toString();
    }

}
