/*
 * Plain data holder for one theme or extra shown in the add-ons list; callers fill and read its
 * public fields directly.
 */
package dorrarix.hdwidgets.deprecated;

import android.graphics.drawable.Drawable;

public class Addon {
	public String title;
	public String packageName;
	public String description;
	public String remoteIcon;
	//need one or the other
	public int iconRes;
	public Drawable iconDrawable;
	public boolean available;
	public String id;
	public boolean extra;
	
	/**
	 * Joins the package and id with a slash, e.g. "dorrarix.hdwidgets/glass".
	 */
	public String getThemeUniqueId(){
		return packageName+'/'+id;
	}
	
	
}
