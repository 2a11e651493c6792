/*
 * Renders one widget model as a still bitmap: the constructor sizes an offscreen layout from the
 * widget's grid size, the screen orientation and a tablet flag, then inflates the theme's widget
 * layout into it through the theme's package context. setPreviewImage runs an AsyncTask that
 * measures, lays out and snapshots that offscreen view, and onPostExecute shows the bitmap in the
 * ImageView, the only child the constructor adds to this layout. clearMemory recycles bitmaps and
 * drops the offscreen view, after which the task returns null because mWidgetView is null. The
 * task and clearMemory touch mWidgetView only while holding this item's lock.
 */
package dorrarix.hdwidgets.fragments.preview;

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
import dorrarix.util.CompatibilityUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;

public class PreviewItem extends LinearLayout {

    protected WidgetModel mWidgetModel;
    protected int mViewWidth;
    protected int mViewHeight;
    protected ViewGroup mWidgetView;
    protected ImageView mImagePreview;
    protected LinearLayout mView;
    /**
     * Set once a bitmap has been shown; together with mLastBitmap it decides hasPreviewImage.
     */
    protected boolean mImagePreviewSetOnce = false;
    protected boolean mImagePreviewStarted = false;
    protected boolean mImagePreviewFinished = false;
    protected SetPreviewImageTask mSetPreviewImageTask = null;
    /**
     * The bitmap currently in the ImageView; it is recycled when a newer one replaces it or when
     * clearMemory runs.
     */
    protected Bitmap mLastBitmap;

    public PreviewItem(Activity activity, WidgetModel model, int position) {
        super(activity);
        mWidgetModel = model;

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        final WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        Configuration c = getResources().getConfiguration();
        final boolean isTablet = CompatibilityUtil.isTablet(activity);

        // Grid-sized widgets get cells times cell size minus twice the inset, in dp. Example: a
        // 4x1 widget on a portrait phone is 4*86-4*2 = 336 dp wide and 1*92-0 = 92 dp high, then
        // converted to pixels.
        if (model.getSize().getWidth() > 0) {
            int gridCellWidth;
            int gridCellHeight;
            int widthSub;
            int heightSub;
            if (c.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                L.d("landscape tablet");
                gridCellWidth = 120; // 360/3
                gridCellHeight = 96;
                widthSub = 3;
                heightSub = 0;
            } else if (isTablet) {
                L.d("portrait tablet");
                gridCellWidth = 100; // 300/3
                gridCellHeight = 104;
                widthSub = 0;
                heightSub = 3;
            } else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridCellWidth = 100; // 300/3
                gridCellHeight = 74;
                widthSub = 8;
                heightSub = 0;
            } else {
                gridCellWidth = 86; // 258/3
                gridCellHeight = 92;
                widthSub = 4;
                heightSub = 0;
            }
            mViewWidth = Util.dpToPx(activity, model.getSize().getWidth() * gridCellWidth - widthSub * 2);
            mViewHeight = Util.dpToPx(activity, model.getSize().getHeight() * gridCellHeight - heightSub * 2);
        } else {
            // widgets without a grid size get a fixed preview area
            if (!isTablet) {
                mViewWidth = Util.dpToPx(activity, 320);
                mViewHeight = Util.dpToPx(activity, 460);
            } else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mViewWidth = Util.dpToPx(activity, 414);
                mViewHeight = Util.dpToPx(activity, 414);
            } else {
                mViewWidth = Util.dpToPx(activity, 408);
                mViewHeight = Util.dpToPx(activity, 396);
            }
        }

        if (mWidgetView == null) {
            mWidgetView = new LinearLayout(activity);
            mWidgetView.setLayoutParams(new ViewGroup.LayoutParams(mViewWidth, mViewHeight));
            int layoutRes = mWidgetModel.getStyle().getLayoutResource(activity);
            // A negative id means the style has no layout; returning here leaves mImagePreview
            // null, which onPostExecute and clearMemory check for.
            if (layoutRes < 0) {
                L.e("Could not find resource for: %s", mWidgetModel.getStyle().getLongId());
                return;
            }
            // inflate with the theme's package context so its resources resolve
            final Context packageContext = Util.getPackageContext(activity,
                    mWidgetModel.getStyle().getTheme().getResourcePackageName());
            try {
                LayoutInflater.from(packageContext).inflate(layoutRes, mWidgetView, true);
            } catch (Exception e) {
                L.e("Could not inflate layout for: %s", mWidgetModel.getStyle().getLongId());
                ExceptionLogger.log(e);
                // Any inflation failure is logged and this item gets no preview.
                return;
            }
        }

        // Any earlier children are removed, so the ImageView showing the snapshot is the only
        // child.
        mImagePreview = new ImageView(activity);
        removeAllViews();
        addView(mImagePreview);
    }

    protected void setOptions(Activity activity, WidgetModel widgetModel) {
    }

    /**
     * Each call cancels any earlier task and starts a new one; a cancelled task still finishing
     * will not set its bitmap, because onPostExecute checks isCancelled.
     */
    public void setPreviewImage(Activity activity) {
        mImagePreviewStarted = true;
        mImagePreviewFinished = false;

        if (mSetPreviewImageTask == null) {
            mSetPreviewImageTask = new SetPreviewImageTask();
        } else {
            mSetPreviewImageTask.cancel(true);
            mSetPreviewImageTask = new SetPreviewImageTask();
        }

        try {
            mSetPreviewImageTask.execute();
        } catch (Exception e) {
            L.e("Error setting preview image");
            ExceptionLogger.log(e);
        }
    }

    private class SetPreviewImageTask extends AsyncTask<Void, Integer, Bitmap> {

        @SuppressLint("NewApi")
        @Override
        protected Bitmap doInBackground(Void... args) {
            Bitmap bm = null;

            // Holding the item's lock keeps clearMemory from nulling mWidgetView in the middle of
            // a snapshot.
            synchronized (PreviewItem.this) {
                if (mWidgetView == null) return bm;
                try {
                    // The offscreen view has never been laid out, so it is measured exactly to the
                    // precomputed size and laid out at the origin before its drawing cache is
                    // built.
                    mWidgetView.setDrawingCacheEnabled(true);
                    mWidgetView.measure(
                            MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY));
                    mWidgetView.layout(0, 0, mWidgetView.getMeasuredWidth(), mWidgetView.getMeasuredHeight());

                    // Checking for cancellation here avoids building the drawing cache and bitmap
                    // for a result that will be thrown away.
                    if (isCancelled()) return bm;

                    mWidgetView.buildDrawingCache(true);
                    bm = Bitmap.createBitmap(mWidgetView.getDrawingCache());
                } catch (OutOfMemoryError oem) {
                    ExceptionLogger.log(oem);
                } catch (Exception e) {
                    L.e("Error creating widget preview image bitmap");
                    ExceptionLogger.log(e);
                } finally {
                    if (mWidgetView != null) {
                        mWidgetView.setDrawingCacheEnabled(false);
                    }
                }
            }
            return bm;
        }

        protected void onProgressUpdate(Integer... progress) {
            // do nothing
        }

        /**
         * Only a non-null result from a task that was not cancelled replaces the image; the old
         * bitmap is recycled only after the ImageView has switched to the new one, and the status
         * flags are reset in every case.
         */
        protected void onPostExecute(Bitmap bm) {
            if (bm != null && !isCancelled() && mImagePreview != null) {
                mImagePreview.setImageBitmap(bm);
                mImagePreview.setVisibility(View.VISIBLE);

                if (mLastBitmap != null && mLastBitmap != bm) {
                    mLastBitmap.recycle();
                    mLastBitmap = null;
                }
                mLastBitmap = bm;

                mImagePreviewSetOnce = true;
            }
            mImagePreviewStarted = false;
            mImagePreviewFinished = true;
        }
    }

    public boolean hasPreviewImage() {
        return mImagePreviewSetOnce && mLastBitmap != null;
    }

    /**
     * PENDING or RUNNING counts as in progress; no task at all, or a FINISHED one, counts as not
     * creating.
     */
    public boolean isCreatingPreviewImage() {
        boolean isCreatingPreviewImage = false;
        if (mSetPreviewImageTask != null) {
            AsyncTask.Status asyncTaskStatus = mSetPreviewImageTask.getStatus();
            isCreatingPreviewImage = (asyncTaskStatus.equals(AsyncTask.Status.PENDING) || asyncTaskStatus.equals(AsyncTask.Status.RUNNING));
        }
        return isCreatingPreviewImage;
    }

    /**
     * The placeholder is set before recycling so the ImageView never draws a recycled bitmap.
     * Returns true when there was an ImageView or a bitmap to clear.
     */
    public boolean clearMemory(Context context) {
        boolean hasCleared = false;
        if (mImagePreview != null) {
            Drawable d = mImagePreview.getDrawable();
            mImagePreview.setVisibility(View.INVISIBLE);
            mImagePreview.setImageResource(R.drawable.ic_menu_refresh);
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == mLastBitmap) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap b = bd.getBitmap();
                b.recycle();
            }
            hasCleared = true;
        }

        if (mLastBitmap != null) {
            mLastBitmap.recycle();
            mLastBitmap = null;
            hasCleared = true;
        }

        // Same lock as doInBackground, so a running snapshot finishes before its view is dropped.
        synchronized (this) {
            if (mWidgetView != null) {
                Util.unbindDrawables(mWidgetView);
                mWidgetView = null;
            }
        }
        if (mView != null) {
            Util.unbindDrawables(mView);
            mView = null;
        }

        Util.unbindDrawables(this);
        removeAllViews();
        return hasCleared;
    }

    public ViewGroup getView() {
        return mWidgetView;
    }

    public WidgetModel getWidgetModel() {
        return mWidgetModel;
    }
}
