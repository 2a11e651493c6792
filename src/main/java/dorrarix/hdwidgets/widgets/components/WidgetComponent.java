/*
 * Base for the parts a widget is built from, holding the component's identity (package, theme,
 * id), its option list and the broadcast actions that should refresh it. Subclasses override
 * either update or the pair updateWidget/updatePreview. The defaults route that pair into update,
 * so overriding nothing leaves every update returning false. Each view helper writes to
 * RemoteViews when given one and otherwise looks the view up in an inflated container, so one
 * drawing routine serves live widgets and previews. Option values are read and saved through
 * WidgetConfigUtil, and bitmaps for live widgets can be written to cache files and set by Uri.
 */
package dorrarix.hdwidgets.widgets.components;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import dorrarix.hdwidgets.preferences.WidgetConfigUtil;
import dorrarix.hdwidgets.widgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WidgetComponent {
	/**
	 * setAssociatedIntents appends this action to the stored intents when options exist; Switches
	 * treats it as a full-redraw trigger.
	 */
	public static final String WIDGET_CHANGED = "dorrarix.hdwidgets.WIDGET_CHANGED";
	public String packageName;
	protected String themeId;
	public String id;
	public int titleResource;
	public int iconResource;
	/**
	 * Filled lazily; once non-null, setAssociatedIntents keeps it.
	 */
	protected String[] associatedIntents;
	protected ArrayList<WidgetOption> options;
	
	public WidgetComponent(String packageName, String themeId, String id){
		this.packageName = packageName;
		this.themeId = themeId;
		this.id = id;
		String componentId = getClass().getName();
		componentId = componentId.substring(componentId.lastIndexOf('.')+1);
		componentId = componentId.toUpperCase();
		if(!componentId.equals("BITMAPCLOCK") && componentId.equals("COLOURFORMBITMAPCLOCK")){
		}
	}
	
	public WidgetComponent(String packageName, String themeId, String id, ArrayList<WidgetOption> options){
		this(packageName, themeId, id);
		// The list is stored, not copied, so the subclass and the caller share it.
		this.options = options;
	}
	
	
	/**
	 * Draws nothing and returns false; subclasses override this or the two methods below.
	 */
	public boolean update(Context context, RemoteViews views, View container, 
			int appWidgetId, Intent intent, WidgetModel model, 
			String bcreceiverclass){ return false; }
	
	/**
	 * Routes into update with no container, so a subclass that only overrides update serves both
	 * paths.
	 */
	public boolean updateWidget(Context context, RemoteViews views, int appWidgetId, Intent intent, WidgetModel model){
		return update(context, views, null, appWidgetId, intent, model, null);
	}
	
	public boolean updatePreview(Context context, View container, WidgetModel model){
		// Passes a null intent and receiver class, so previews never see a broadcast action.
		return update(context, null, container, model.getAppWidgetId(), null, model, null);
	}
	
	public String[] getOptionPreviewResources(WidgetOption option){ return null; }
	
	public ArrayList<WidgetOption> getOptions(){ return this.options;}
	
	/**
	 * Gives "package/theme/id", e.g. "pkg/dark/clock"; String.valueOf and append print null parts
	 * as "null".
	 */
	public String getUniqueId(){ 
		StringBuilder builder = new StringBuilder(String.valueOf(this.packageName));
		builder.append("/");
		builder.append(this.themeId);
		builder.append("/");
		builder.append(this.id);
        return builder.toString();
    }
	
	
	/**
	 * The base version returns what setAssociatedIntents stored, or null before that.
	 */
	public String[] getAssociatedIntents(Context context, WidgetModel model){
		return this.associatedIntents;
	}
	
	protected String[] setAssociatedIntents(String[] associatedIntents){
		// Only the first call stores anything; later arguments are ignored and the stored array
		// returned. With options present WIDGET_CHANGED is appended to a copy, e.g. {"a","b"}
		// becomes {"a","b",WIDGET_CHANGED}; without options the given array itself is kept.
		if(this.associatedIntents == null){
			if(getOptions() != null){
				String[] tindents = new String[associatedIntents.length + 1];
				for(int c=0; c < associatedIntents.length; c++){
					tindents[c] = associatedIntents[c];
				}
				tindents[tindents.length-1] = WidgetComponent.WIDGET_CHANGED;
				this.associatedIntents = tindents;
			}else this.associatedIntents = associatedIntents;
		}
		return this.associatedIntents;
	}
	
	protected void addExternalImage(RemoteViews views, File file, int target) {
		Uri uri = Uri.fromFile(file);
		
		// RemoteViews calls setImageURI on the target view by name when the views are applied.
		views.setUri(target, "setImageURI", uri);
	}
	
	protected void addResourceImage(Context context, RemoteViews views, View container, String file, int id){
		// Looks the drawable up by name in the app's own package, not this.packageName; a missing
		// name gives id 0.
		int resid = context.getResources().getIdentifier(file, "drawable", context.getPackageName());
		setImageViewResource(views, container, id, resid);
	}
	
	protected void setImageViewResource(Context context, RemoteViews views, View container, String packageName, String id, int resId){
		int imageview = Util.getIdResource(context, packageName, id);
		setImageViewResource(views, container, imageview, resId);
	}
	
	protected void setImageViewResource(RemoteViews views, View container, int id, int resId){
		// RemoteViews take precedence; with a container a missing view is only logged; with
		// neither the call does nothing. The other setters below follow the same rule.
		if(views != null)
			views.setImageViewResource(id, resId);
		else if(container != null){
			ImageView iv = ((ImageView)container.findViewById(id));
			if(iv != null)
				iv.setImageResource(resId);
			else
				L.e("setImageViewResource: could not find view: " + id + " for " + resId);
		}
	}
	
	
	protected void setImageViewDrawable(Context context, RemoteViews views, View container, String packageName, 
			String imageview, String drawable){
		
		int imageview_id = Util.getIdResource(context, packageName, imageview);
		Uri uri = Util.getDrawableUri(context, packageName, drawable);
		L.d("setting uri " + imageview + ": " + uri.toString());
		setImageViewUri(views, container, imageview_id, uri);
	}
	
	protected void setImageViewUri(Context context, RemoteViews views, View container, String packageName, 
			String imageview, Uri uri){
		
		int imageview_id = Util.getIdResource(context, packageName, imageview);
		setImageViewUri(views, container, imageview_id, uri);
	}
	
	protected void setImageViewUri(RemoteViews views, View container, int id, Uri uri){
		if(views != null){
			views.setImageViewUri(id, uri);
		}else if(container != null){
			ImageView iv = ((ImageView)container.findViewById(id));
			if(iv != null)
				iv.setImageURI(uri);
			else
				L.e("setImageViewUri: could not find view: " + id + " for " + uri.toString());
		}
	}
	
	/**
	 * Name of the most recently cached file across every widget and component.
	 */
	protected static String lastCachedFileId = "";
	/**
	 * Maps "appWidgetId|uniqueId" to the file last written for that pair, so each pair keeps one
	 * cached file; being static, it is shared by all instances and empty again in a new process.
	 */
	private static final HashMap<String, String> lastCachedFileIds = new HashMap<String, String>();
	/**
	 * Gets a bitmap to a widget by dumping the image to the cache, 
	 * then setting the uri of the cached file to the imageview.
	 */
	protected void setImageBitmapLowMem(Context context, RemoteViews views, 
			View container, String packageName, String id, WidgetModel widgetModel, 
			Bitmap bm, String filename){
		int drawableid = Util.getIdResource(context, packageName, id);
		setImageBitmapLowMem(context, views, container, drawableid, widgetModel, bm, filename);
	}
	protected void setImageBitmapLowMem(Context context, RemoteViews views, 
			View container, int id, WidgetModel widgetModel, Bitmap bm, String filename){
		// Live widgets get a PNG file set by Uri; previews get the bitmap directly.
		if(views != null){
			try{
				File dir = getCacheDir(context, widgetModel);
				File file = new File(dir, filename);
				FileOutputStream out = new FileOutputStream(file);
				// The quality argument has no effect for PNG, which is lossless.
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				// The view is pointed at the new file before the previous one is removed.
				views.setImageViewUri(id, Uri.fromFile(file));
				
				//now cleanup the last one if any
				String cacheKey = widgetModel.getAppWidgetId() + "|" + getUniqueId();
				String lastId = lastCachedFileIds.get(cacheKey);
				// Skipped when the name is unchanged, because the file just written has that name
				// and deleting it would leave the view pointing at nothing.
				if(lastId != null && !lastId.equals(filename)){
					file = new File(dir, lastId);
					if(file.exists()) file.delete();
				}
				lastCachedFileIds.put(cacheKey, filename);
				
				lastCachedFileId = filename;
			}catch(Exception e){
				L.e("Could not cache and set image for widget");
				e.printStackTrace();
			}
		}else if(container != null){
			ImageView iv = ((ImageView)container.findViewById(id));
			if(iv != null)
				iv.setImageBitmap(bm);
			else
				L.e("setImageBitmap: could not find view: " + id + " for bitmap");
		}
	}
	
	protected File getCacheDir(Context context, WidgetModel widgetModel){
		//first try to use the external storage dir (aka SDcard)
		File dir = null;
		// With external storage mounted each widget gets its own directory named after its id;
		// otherwise every widget writes into the app's internal cache directory side by side.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			dir = new File(
					Environment.getExternalStorageDirectory(), 
					"/.dorrarix/hdwidgets/cache/widgets/" + widgetModel.getAppWidgetId() + "/" 
				);
		}else //otherwise use the internal cache
			dir = context.getCacheDir();

		//Ensure the directory exists
		if(!dir.exists()) dir.mkdirs();

		return dir;
	}
	
	protected void setImageBitmap(Context context, RemoteViews views, 
			View container, String packageName, String id, Bitmap bm){
		int drawableid = Util.getIdResource(context, packageName, id);
		setImageBitmap(views, container, drawableid, bm);
	}
	
	protected void setImageBitmap(RemoteViews views, View container, int id, Bitmap bm){
		if(views != null){
			views.setImageViewBitmap(id, bm);
		}else if(container != null){
			ImageView iv = ((ImageView)container.findViewById(id));
			if(iv != null)
				iv.setImageBitmap(bm);
			else
				L.e("setImageBitmap: could not find view: " + id + " for bitmap");
		}
	}
	
	protected void setTextViewText(Context context, RemoteViews views, View container, String packageName, String id, String text){
		int tview_id = Util.getIdResource(context, packageName, id);
		setTextViewText(views, container, tview_id, text);
	}
	
	protected void setTextViewText(RemoteViews views, View container, int id, String text){
		if(views != null)
			views.setTextViewText(id, text);
		else if(container != null){
			TextView tv = ((TextView)container.findViewById(id));
			if(tv != null)
				tv.setText(text);
			else
				L.e("setTextViewText: could not find view: " + id + " for " + text);
		}
	}
	
	protected void setTextViewColor(RemoteViews views, View container, int id, int color){
		if(views != null)
			views.setTextColor(id, color);
		else if(container != null){
			TextView tv = ((TextView)container.findViewById(id));
			if(tv != null)
				tv.setTextColor(color);
			else
				L.e("setTextViewText: could not find view: " + id + " for coloring");
		}
	}
	
	protected void setViewVisibility(Context context, RemoteViews views, View container, String packageName, String id, int visibility){
		int view_id = Util.getIdResource(context, packageName, id);
		// Leaves the view unchanged when the id lookup gives no positive id.
		if(view_id > 0)
			setViewVisibility(views, container, view_id, visibility);
	}
	
	protected void setViewVisibility(RemoteViews views, View container, int id, int visibility){
		if(views != null)
			views.setViewVisibility(id, visibility);
		else if(container != null){
			View v = container.findViewById(id);
			if(v != null)
				v.setVisibility(visibility);
			else
				L.e("setViewVisibility: could not find view: " + id);
		}
	}
	
	/**
	 * Broadcast with request code 0, immutable. The platform returns the same PendingIntent for
	 * equal intents, so every view bound to one action shares it. Only for live widgets: views
	 * must be non-null.
	 */
	protected void setPendingIntent(Context context, RemoteViews views, String packageName, String id, String action){
		Intent intent = new Intent(action);
		// setPackage limits delivery to this app, whichever packageName is used to find the view
		// id.
		intent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_IMMUTABLE);
		int view_id = Util.getIdResource(context, packageName, id);
		views.setOnClickPendingIntent(view_id, pendingIntent);
	}
	
	protected void setPendingIntent(Context context, RemoteViews views, String packageName, String id, PendingIntent pendingIntent){
		int view_id = Util.getIdResource(context, packageName, id);
		views.setOnClickPendingIntent(view_id, pendingIntent);
	}
	
	public boolean equals(WidgetComponent component){
		// An overload, not Object.equals, so it only runs when the argument's static type is
		// WidgetComponent; it compares class, package and theme but not id, so two components of
		// one theme with different ids count as equal.
		return component != null && this.getClass() == component.getClass() && this.packageName.equals(component.packageName) && themeId.equals(component.themeId); 
	}
	
	public void saveOption(Context context, WidgetModel configModel, WidgetOption option, String optionValue){
		WidgetConfigUtil.saveOption(context, configModel, option, optionValue);
	}
	
	public void saveOption(Context context, WidgetModel configModel, WidgetOption option, int optionValueIndex){
		WidgetConfigUtil.saveOption(context, configModel, option, optionValueIndex);
	}
	
	public int getOptionIndex(Context context, WidgetModel configModel, WidgetOption option){
		// Gives index 0 when there is no model or its style lacks the option.
		if(configModel == null || this == null || !configModel.getStyle().hasOption(option)){
			L.w("model does not have component, returnning 0: " + option.id);
			return 0;
		}
		
		return WidgetConfigUtil.getOptionIndex(context, configModel, option);
	}
	
	/**
	 * Returns the saved value of the option, or null if the model
	 * for the widget does not have this option
	 */
	public String getOptionValue(Context context, WidgetModel configModel, WidgetOption option){
		if(configModel == null || this == null || !configModel.getStyle().hasOption(option)){
			L.w("model does not have component, returnning 0: " + option.id);
			return null;
		}
		
		return WidgetConfigUtil.getOption(context, configModel, option);
	}
	
	
	
	public void setIconResource(WidgetOption option, int resource){
		// Only fills an unset (non-positive) resource, so an explicit value is kept;
		// setTitleResource follows the same rule.
		if(option.iconResource <= 0) option.iconResource = resource;
	}
	
	public void setTitleResource(WidgetOption option, int resource){
		if(option.titleResource <= 0) option.titleResource = resource;
	}
}
