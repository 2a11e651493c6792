/*
 * Renders a widget model's style layout offscreen and shows the result as a bitmap in an image
 * view. The constructor picks a size from the model's grid size, the screen orientation and
 * whether the activity holds a view with id isTablet, then inflates the style's layout into a
 * detached container. setPreviewImage runs a background task that measures, lays out and snapshots
 * that container, and its result replaces the shown bitmap. clearMemory releases the bitmaps and
 * installs a fresh image view, so setPreviewImage must run again before hasPreviewImage is true.
 */
package dorrarix.hdwidgets.activities.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.L;
import dorrarix.util.Util;

public class PreviewItem extends LinearLayout {
	protected WidgetModel widgetModel;
	protected ImageView imagePreview;
	protected Bitmap lastBitmap;
	protected boolean imagePreviewSetOnce = false;
	protected boolean imagePreviewStarted = false;
	protected boolean imagePreviewFinished = false;
	protected SetPreviewImageTask setPreviewImageTask = null;
	protected ViewGroup widgetView;
	protected LinearLayout view;
	protected IOptionListener optionListener;
	protected int[] gridSize;
	protected int viewWidth, viewHeight;
	
	public PreviewItem(final Activity activity, WidgetModel model, int posInList, IOptionListener optionListener, int[] gridSize) {
		super(activity);	
		this.gridSize = gridSize;
		this.optionListener = optionListener;
		final Context ctx = activity.getApplicationContext();
		widgetModel = model;
		
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);

		// Check if isTablet
		View isTablet = activity.findViewById(R.id.isTablet);
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		Configuration c = getResources().getConfiguration();
		
		// Grid-sized widgets use cells times cell size minus padding on both sides: a 4x2 model on
		// a portrait phone gives 4*80-2*4=312 by 2*96-0=192 before Util.dpToPx.
		if (model.getGridWidth() > 0) {
			// Adding padding around edges to property size widgets			
			int cellH = 0, cellW = 0, paddingH = 0, paddingW = 0;
			if (c.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet != null) {
				// Landscape Tablet
				L.d("landscape tablet");
				cellW = 120;
				cellH = 96;
				paddingW = 3;
			} else if(isTablet != null) {
				// Portrait Tablet
				L.d("portrait tablet");
				cellW = 100;
				cellH = 104;					
				paddingH = 3;					
			} else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape Phone
				cellW = 100;
				cellH = 74;
				paddingW = 8;				
			} else {
				// Portrait Phone
				cellW = 80;
				cellH = 96;										
				paddingW = 4;
			}
			viewWidth = Util.dpToPx(ctx, (model.getGridWidth() * cellW) - (2 * paddingW));
			viewHeight = Util.dpToPx(ctx, (model.getGridHeight() * cellH) - (2 * paddingH));
		} else {
			// Models without a grid width get a fixed size chosen by device kind and orientation.
			if (isTablet == null) {
				viewWidth = Util.dpToPx(ctx, 320);
				viewHeight = Util.dpToPx(ctx, 460);
			} else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				viewWidth = Util.dpToPx(ctx, 414);
				viewHeight = Util.dpToPx(ctx, 414);				
			}else {
				viewWidth = Util.dpToPx(ctx, 408);
				viewHeight = Util.dpToPx(ctx, 396);
			}
		}

		
		
		// Create the view for the widget
		if (widgetView == null) {
			widgetView = new LinearLayout(ctx);
			widgetView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
	
			int layoutResource = widgetModel.getStyle().getLayoutResource(ctx);
			// On a negative resource the constructor returns early, leaving widgetView empty and
			// adding no image view, so imagePreview stays null and onPostExecute skips showing a
			// bitmap.
			if (layoutResource < 0) {
				L.e("Could not find resource for " + widgetModel.getStyle().getLongId());
				return;
			} 
			
			// Inflate layout from the styles
			Context apkContext = Util.getPackageContext(ctx, widgetModel.getStyle().getPackageName());
			try {					
				LayoutInflater.from(apkContext).inflate(layoutResource, widgetView, true);
			} catch (Exception e) {
				L.e("Could not inflate layout for: " + widgetModel.getStyle().getLongId());
				throw new AssertionError();
			}
		}

		// Fill the image view with the widget
		imagePreview = new ImageView(ctx);
		removeAllViews();
		addView(imagePreview);
	}	
	
	protected void setOptions(Activity activity, WidgetModel model) {
	}

	public void setPreviewImage(Activity activity) {
		imagePreviewStarted = true;
		imagePreviewFinished = false;
		// An AsyncTask can execute only once, so every call builds a new task; a task already
		// running is cancelled first so that its result is not shown.
		if (setPreviewImageTask == null) {
			setPreviewImageTask = new SetPreviewImageTask();
		} else {
			setPreviewImageTask.cancel(true);
			setPreviewImageTask = new SetPreviewImageTask();
		}
		
		try {
			setPreviewImageTask.execute();				
		} catch(Exception e) {
			L.e("Error setting preview image");
			e.printStackTrace();
		}
	}

	public boolean hasPreviewImage() {
		// True only after a successful task result that clearMemory has not since released.
		if (imagePreviewSetOnce && lastBitmap != null) {
			return true;
		}
		return false;
	}

	public boolean isCreatingPreviewImage() {
		if (setPreviewImageTask != null) {
			AsyncTask.Status status = setPreviewImageTask.getStatus();
			// PENDING covers a task that was created but has not started yet; FINISHED or a null
			// task count as idle.
			if (status.equals(AsyncTask.Status.PENDING) || status.equals(AsyncTask.Status.RUNNING)) {
				return true;
			}
		}
		return false;
	}

	public boolean clearMemory(Context ctx) {
		boolean cleared = false;
		if (imagePreview != null) {
			Drawable drawable = imagePreview.getDrawable();
			// The image view is switched to a resource drawable before the old bitmap is recycled,
			// so it never draws a recycled bitmap.
			imagePreview.setVisibility(View.INVISIBLE);
			imagePreview.setImageResource(R.drawable.ic_menu_refresh);
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				bitmap.recycle();
			}
			cleared = true;
		} 		
		if (lastBitmap != null) {
			lastBitmap.recycle();
			lastBitmap = null;
			cleared = true;
		}
		// A new, empty image view replaces the old one; the next setPreviewImage fills it.
		imagePreview = new ImageView(ctx);
		removeAllViews();
		addView(imagePreview);
		return cleared;
	}

	public ViewGroup getView() {
		return widgetView;
	}
	
	public WidgetModel getWidgetModel() {
		return widgetModel;
	}

	private class SetPreviewImageTask extends AsyncTask<Void, Integer, Bitmap> {
		@SuppressLint("NewApi")
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bm = null;
			try  {
				// The container is never attached to a window, so it is measured and laid out by
				// hand at exactly viewWidth by viewHeight before its drawing cache can be built.
				widgetView.setDrawingCacheEnabled(true);
				widgetView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
				widgetView.layout(0, 0, widgetView.getMeasuredWidth(), widgetView.getMeasuredHeight());
				// Returns early, before the costly snapshot, if setPreviewImage has already
				// cancelled this task.
				if (isCancelled()) {
					return null;
				}
			   widgetView.buildDrawingCache(true);
			   bm = Bitmap.createBitmap(widgetView.getDrawingCache());
			} catch (Exception e) {
				L.e("Error creating widget preview image bitmap");
				e.printStackTrace();		
			} finally {
				// Runs on success, error and cancellation alike, so the drawing cache is switched
				// off again; after an error bm stays null.
				if (widgetView != null) {
					widgetView.setDrawingCacheEnabled(false);
				}
			}			
			return bm;
		}
		
		@Override
        protected void onProgressUpdate(Integer... values) {
        }
		
	    @Override
        protected void onPostExecute(Bitmap bm) {
	    	// Only a non-null, non-cancelled result is shown; the previous bitmap is recycled
	    	// unless it is the same object, and the new one is kept for hasPreviewImage and
	    	// clearMemory.
	    	if (bm != null && isCancelled() == false && imagePreview != null) {
	    		imagePreview.setImageBitmap(bm);
	    		imagePreview.setVisibility(View.VISIBLE);	    		
	    		if (lastBitmap != null && lastBitmap != bm) {
	    			lastBitmap.recycle();
	    			lastBitmap = null;
	    		}
	    		lastBitmap = bm;
	    		imagePreviewSetOnce = true;
	    	}	    	
	    	imagePreviewStarted = false;
			imagePreviewFinished = true;
         }
	}

}
