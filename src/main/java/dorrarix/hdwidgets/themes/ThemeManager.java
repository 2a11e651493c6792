/*
 * Supplies the theme list, built once on first request and then shared process-wide through a
 * static field. Also supplies the widget model classes, listed from largest to smallest size.
 */
package dorrarix.hdwidgets.themes;

import android.content.Context;

import dorrarix.hdwidgets.themes.standard.StandardTheme;
import dorrarix.hdwidgets.widgets.IWidgetStyle;
import dorrarix.hdwidgets.widgets.models.WidgetModel1x1;
import dorrarix.hdwidgets.widgets.models.WidgetModel2x1;
import dorrarix.hdwidgets.widgets.models.WidgetModel4x1;
import dorrarix.hdwidgets.widgets.models.WidgetModel4x2;
import dorrarix.hdwidgets.widgets.models.WidgetModel4x4;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeManager {

	// Themes.
	private static WidgetTheme [] themes;
	
	// Styles per widget model class.
	private static HashMap<Class<?>, IWidgetStyle[]> styles;
	
	
    public static WidgetTheme [] getThemes(final Context ctx) {
    	
    	// Built lazily on the first call only. The title is read from ctx at that point, and later
    	// calls return the same cached array whatever context they pass.
    	if (themes==null) {
    		themes = new WidgetTheme[] {
    			new WidgetTheme(StandardTheme.ID, ctx.getString(StandardTheme.TITLE_RES_ID)) 
    		};
    	}
    	
    	return themes;
    	
	}
        	
	public static ArrayList<Class<?>> getSupportWidgetModelClasses() {
    	
    	// A new list is built on each call through an anonymous subclass's instance initializer,
    	// so a caller can change its copy without affecting others.
    	return new ArrayList<Class<?>>() {
    		{			
    	        add(WidgetModel4x4.class);
    	        add(WidgetModel4x2.class);
    	        add(WidgetModel4x1.class);
    	        add(WidgetModel2x1.class);
    	        add(WidgetModel1x1.class);
    		}
    	};
    	
	}
	
	
	public static IWidgetStyle[] getStyles(final String themeId) {
		
		return null;
		
	}
	
}
