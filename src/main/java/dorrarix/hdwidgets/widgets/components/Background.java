/*
 * Shows, hides or replaces a widget's "background" image according to the theme's "image" option.
 * The constructor gives that option an icon, a title and resource prefixes, and update() turns the
 * option's current value into a resource name, then hides the view for "bg_none" or loads that
 * drawable into it and shows it. getAssociatedIntents passes an empty array to
 * setAssociatedIntents.
 */
package dorrarix.hdwidgets.widgets.components;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.global.HDEnvironment;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;

import java.io.File;
import java.util.ArrayList;

public class Background extends WidgetComponent {

    public Background(
        String packageName, String themeId, String id, ArrayList<WidgetOption> options) {
        super(packageName, themeId, id, options);
        if (this.options == null) return;
        for (WidgetOption o : this.options) {
            if (o.id.equals("image")) {
                setIconResource(o, R.drawable.ic_menu_preview_background);
                setTitleResource(o, R.string.background);
                // The resource name is built from this prefix plus the option value. For example,
                // themeId "w1" gives the prefix "w1_bg_".
                o.resourcePrefix = themeId + "_bg_";
                // The preview uses the same prefix, so widget and preview resolve a value to the
                // same resource name.
                o.previewResourcePrefix = o.resourcePrefix;
            }
        }
    }

    @Override
    public String[] getAssociatedIntents(Context c, WidgetModel model) {
        return setAssociatedIntents(new String[0]);
    }

    @Override
    public boolean update(Context ctx, RemoteViews views, View previewView, int appWidgetId, Intent data, WidgetModel model, String optionId) {

        String bg = null;

        for (WidgetOption o : options) {
            String val = getOptionValue(ctx, model, o);
            if (o.id.equals("image")) {
                bg = o.getWidgetResource(val);
            }
        }

        // bg stays null when there is no "image" option or the value resolves to nothing;
        // returning false leaves the views untouched.
        if (bg == null) {
            L.w("Background: stopping update. value was null.");
            return false;
        } else {
            L.d("setting background to: " + this.packageName + "/" + bg);
        }

        // GONE rather than INVISIBLE removes the view from layout as well as hiding it.
        if (bg.equals("bg_none")) {

            setViewVisibility(ctx, views, previewView, this.packageName, "background", View.GONE);
        } else {
            setImageViewDrawable(ctx, views, previewView, this.packageName, "background", bg);
            setViewVisibility(ctx, views, previewView, this.packageName, "background", View.VISIBLE);
        }
        return true;
    }
    
    
    
    
    /**
     * The text before the first underscore is the theme folder: "w1_bg_blue" gives
     * "themes/w1/w1_bg_blue.9.png" under the assets path, and a missing file is only logged.
     */
    protected void setBgBitmap(Context ctx, RemoteViews views, String bg){
        String ref[] = bg.split("_");
        
        File file = new File(HDEnvironment.getAssetsPath(ctx) +"themes/"+ref[0]+"/"+bg+".9.png");
        if (file.exists()){
			addExternalImage(views, file, R.id.background);
		} else {
			L.e("can't find background image: "+file.toString());
		}
    }
}
