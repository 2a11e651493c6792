/*
 * Renders a widget style's layout off-screen into a bitmap and shows that bitmap in an ImageView,
 * the only child of this layout. The constructor picks a pixel size from the widget's cell size,
 * the tablet flag and the orientation. It then inflates the style's layout into a container that
 * is never attached to the view hierarchy. setPreviewImage runs an AsyncTask that measures, lays
 * out and draws that container into a bitmap; onPostExecute hands the bitmap to the ImageView and
 * keeps it in mLastBitmap. clearMemory recycles the bitmaps and drops the views.
 */
package dorrarix.hdwidgets.fragments.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.CompatibilityUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

public class PreviewItem extends LinearLayout {
	protected WidgetModel mWidgetModel;
	protected LinearLayout mView;
	protected int mViewWidth;
	protected int mViewHeight;
	/**
	 * Bitmap currently shown by the ImageView; hasPreviewImage needs it non-null.
	 */
	protected Bitmap mLastBitmap;

	/**
	 * Holds the inflated style layout; because it has no parent, it is measured and laid out by
	 * hand before every render.
	 */
	protected ViewGroup mWidgetView;

	/**
	 * Returns a copy of the container's drawing cache, or null when cancelled before drawing or
	 * when rendering fails.
	 */
	private class SetPreviewImageTask extends AsyncTask<Void, Integer, Bitmap> {
		@Override
		@SuppressLint("NewApi")
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bmp = null;
			try {
				mWidgetView.setDrawingCacheEnabled(true);

				// EXACTLY forces the size computed in the constructor; nothing else would measure
				// a view that has no parent.
				int xSpec = MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY);
				int ySpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);
				mWidgetView.measure(xSpec, ySpec);

				mWidgetView.layout(0, 0, mWidgetView.getMeasuredWidth(), mWidgetView.getMeasuredHeight());

				// A task replaced by a newer setPreviewImage call stops here, before the costly
				// cache build.
				if (isCancelled())
					return null;

				mWidgetView.buildDrawingCache(true);
				// The cache is copied because the view discards its own cache bitmap when caching
				// is disabled in finally.
				bmp = Bitmap.createBitmap(mWidgetView.getDrawingCache());
			}
			catch (OutOfMemoryError ex) {
				ExceptionLogger.log(ex);
			}
			catch (Exception t) {
				L.e("Error creating widget preview image bitmap");
				ExceptionLogger.log(t);
				return bmp;
			}
			finally {
				// Runs on every path, including the early cancelled return.
				if (mWidgetView != null)
					mWidgetView.setDrawingCacheEnabled(false);
			}
			return bmp;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !isCancelled()) {
				if (mImagePreview != null) {
					mImagePreview.setImageBitmap(result);
					mImagePreview.setVisibility(View.VISIBLE);

					// The new bitmap is set on the ImageView before the old one is recycled, so
					// the view never draws a recycled bitmap.
					if (mLastBitmap != null && mLastBitmap != result) {
						mLastBitmap.recycle();
						mLastBitmap = null;
					}

					mLastBitmap = result;
					mImagePreviewSetOnce = true;
				}
			}

			// Reached whether or not a bitmap was produced, so a failed render still ends the
			// started state.
			mImagePreviewStarted = false;
			mImagePreviewFinished = true;
		}
	}

	protected SetPreviewImageTask mSetPreviewImageTask = null;
	protected ImageView mImagePreview;
	/**
	 * Set only after a bitmap is shown; setPreviewDirty clears it.
	 */
	protected boolean mImagePreviewSetOnce = false;
	protected boolean mImagePreviewStarted = false;
	protected boolean mImagePreviewFinished = false;

	@SuppressWarnings("deprecation")
	public PreviewItem(Activity activity, WidgetModel widget, int parentWidth) {
		super(activity);

		mWidgetModel = widget;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER);

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

		@SuppressWarnings("unused")
		Display display = wm.getDefaultDisplay();

		Configuration config = getResources().getConfiguration();
		boolean isTablet = CompatibilityUtil.isTablet(activity);


		// A positive cell width sizes the preview from cell counts; otherwise fixed dp sizes per
		// device class are used.
		if ((mWidgetModel.getSize().getWidth() > 0)) {
			int desiredWidgetPixelWidthFactor = 0;
			int desiredWidgetPixelHeightFactor = 0;
			int desiredWidgetHeightExtra = 0;
			int desiredWidgetWidthExtra = 0;

			// Example, portrait phone with a 4x2 widget: width 86*4 - 4*2 = 336 dp, height 92*2 -
			// 0 = 184 dp, both then converted to pixels.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
				// landscape tablet
				L.d("landscape tablet");
			}
			else if (isTablet) {
				// portrait tablet
				L.d("portrait tablet");
				desiredWidgetPixelWidthFactor = 100;
				desiredWidgetPixelHeightFactor = 104;
				desiredWidgetHeightExtra = 3;
			}
			else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// landscape phone
				desiredWidgetPixelWidthFactor = 100;
				desiredWidgetWidthExtra = 8;
				desiredWidgetPixelHeightFactor = 74;
			}
			else {
				// portrait phone
				desiredWidgetPixelWidthFactor = 86;
				desiredWidgetWidthExtra = 4;								// correction factor
				desiredWidgetPixelHeightFactor = 92;
			}

			// The landscape tablet branch above sets nothing, so its factors are applied here.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
				desiredWidgetPixelWidthFactor = 120;
				desiredWidgetWidthExtra = 3;
				desiredWidgetPixelHeightFactor = 96;
			}

			// the extra is taken off on both sides
			mViewWidth = Util.dpToPx(activity, desiredWidgetPixelWidthFactor * mWidgetModel.getSize().getWidth() - desiredWidgetWidthExtra * 2);
			// Only the portrait tablet case sets a height extra; every other case subtracts
			// nothing from the height.
			mViewHeight = Util.dpToPx(activity, desiredWidgetPixelHeightFactor * mWidgetModel.getSize().getHeight() - desiredWidgetHeightExtra * 2);
		}
		else {
			if (!isTablet) {
				mViewWidth = Util.dpToPx(activity, 320);
				mViewHeight = Util.dpToPx(activity, 460);
			}
			else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        mViewWidth = Util.dpToPx(activity, 414);
		        mViewHeight = Util.dpToPx(activity, 414);
			}
			else {
		        mViewWidth = Util.dpToPx(activity, 408);
		        mViewHeight = Util.dpToPx(activity, 396);
			}
		}

		if (mWidgetView == null) {
			mWidgetView = new LinearLayout(activity);

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mViewWidth, mViewHeight);
			mWidgetView.setLayoutParams(layoutParams);

			int layout = mWidgetModel.getStyle().getLayoutResource(activity);
			// A negative id returns early, before mImagePreview is created or added;
			// onPostExecute's null check covers this.
			if (layout < 0) {
				L.e("Could not find resource for: %s", mWidgetModel.getStyle().getLongId());
				return;
			}

			Context packageContext = Util.getPackageContext(activity, mWidgetModel.getStyle().getTheme().getResourcePackageName());
			// With no package context nothing is inflated, but the empty container and the
			// ImageView are still set up.
			if (packageContext != null) {
				try {
					LayoutInflater.from(packageContext).inflate(layout, mWidgetView, true);
				}
				catch (Exception e) {
					L.e("Could not inflate layout for: %s", mWidgetModel.getStyle().getLongId());
					ExceptionLogger.log("layout", mWidgetModel.getStyle().getLongId());
					ExceptionLogger.log(e);
					// Inflation failure logs the style id and aborts construction.
					throw new AssertionError();
				}
			}
		}

		mImagePreview = new ImageView(activity);

		this.removeAllViews();
		this.addView(mImagePreview);
	}

	/**
	 * Each call cancels any earlier task and starts a new instance, because an AsyncTask can
	 * execute only once.
	 */
	public void setPreviewImage(Activity activity) {
		mImagePreviewStarted = true;
		mImagePreviewFinished = false;

		if (mSetPreviewImageTask == null)
			mSetPreviewImageTask = new SetPreviewImageTask();
		else {
			// Once cancelled, the old task's onPostExecute does not run, so a stale bitmap cannot
			// replace a newer one.
			mSetPreviewImageTask.cancel(true);
			mSetPreviewImageTask = new SetPreviewImageTask();
		}

		try {
			mSetPreviewImageTask.execute();
		}
		catch (Exception e) {
			L.e("Error setting preview image");
			ExceptionLogger.log(e);
		}
	}

	protected void setOptions(Activity activity, WidgetModel widget) {
	}

	public boolean hasPreviewImage() {
		// True only after a bitmap was shown with no setPreviewDirty or clearMemory since.
		return (mImagePreviewSetOnce && mLastBitmap != null);
	}

	public void setPreviewDirty() {
		mImagePreviewSetOnce = false;
	}

	public boolean isCreatingPreviewImage() {
		if (mSetPreviewImageTask == null)
			return false;

		// PENDING or RUNNING counts as busy; FINISHED or no task does not.
		AsyncTask.Status status = mSetPreviewImageTask.getStatus();
		if (status.equals(AsyncTask.Status.PENDING) || status.equals(AsyncTask.Status.RUNNING))
			return true;
		else
			return false;
	}

	/**
	 * Returns true when an ImageView or a cached bitmap was released.
	 */
	public boolean clearMemory(Context context) {
		boolean ret = false;
		if (mImagePreview != null) {
			Drawable d = mImagePreview.getDrawable();
			mImagePreview.setVisibility(View.INVISIBLE);
			mImagePreview.setImageResource(R.drawable.ic_menu_refresh);

			// The drawable was read before the placeholder replaced it, so its bitmap is no longer
			// drawn when recycled.
			if (d instanceof BitmapDrawable)
				((BitmapDrawable)d).getBitmap().recycle();

			ret = true;
		}

		if (mLastBitmap != null) {
			mLastBitmap.recycle();
			mLastBitmap = null;
			ret = true;
		}

		if (mWidgetView != null) {
			Util.unbindDrawables(mWidgetView);
			mWidgetView = null;
		}
		if (mView != null) {
			Util.unbindDrawables(mView);
			mView = null;
		}

		Util.unbindDrawables(this);
		this.removeAllViews();

		return ret;
	}

	public ViewGroup getView() {
		return mWidgetView;
	}

	public WidgetModel getWidgetModel() {
		return mWidgetModel;
	}
}
