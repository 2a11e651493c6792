/*
 * Applies single UI changes to one of two targets: a RemoteViews for a home-screen widget, or,
 * when that is null, a View tree used as a preview, where the child is found by id. If both
 * targets are given, only the RemoteViews changes. If both are null, the call does nothing and
 * logs nothing. Overloads that take a resource name turn it into an id or a drawable URI through
 * Util and then pass it to the int-id versions. Every drawable overload ends in setImageViewUri. A
 * preview child that cannot be found is logged as an error and does not throw.
 */
package dorrarix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

public class WidgetComponentUtil {

    /**
     * Sentinel meaning "leave alpha as it is". Alpha is only set when the value differs from -1.
     * Values that are applied are meant for ImageView.setAlpha(int), whose range is 0–255.
     */
    public static final int DEFAULT_ALPHA = -1;

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE. For a widget the change takes effect only
     * once the caller sends the RemoteViews to the widget host.
     */
    public static void setViewVisibility(RemoteViews remoteViews,
                                         View previewView, int viewId, int visibility) {
        if (remoteViews != null) {
            remoteViews.setViewVisibility(viewId, visibility);
        } else if (previewView != null) {
            // findViewById searches previewView and all of its children, so the id may belong to a
            // nested view.
            View view = previewView.findViewById(viewId);
            if (view != null) {
                view.setVisibility(visibility);
            } else {
                L.e("setViewVisibility: could not find previewView: %s", viewId);
            }
        }
    }

    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            String imageViewIdName,
                                            String drawableName) {
        // Calls the seven-argument name-based overload with DEFAULT_ALPHA, so the image's alpha is
        // left unchanged.
        setImageViewDrawable(context, packageName, remoteViews, previewView, imageViewIdName, drawableName, DEFAULT_ALPHA);
    }

    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            int imageViewResId,
                                            String drawableName) {
        setImageViewDrawable(context, packageName, remoteViews, previewView, imageViewResId, drawableName, DEFAULT_ALPHA);
    }

    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            int imageViewResId,
                                            int resId) {
        setImageViewDrawable(context, packageName, remoteViews, previewView, imageViewResId, resId, DEFAULT_ALPHA);
    }

    /**
     * Two lookups happen here: imageViewIdName becomes a view id, and imageId becomes a drawable
     * URI. The log line calls uri.toString(), so a null URI from Util.getDrawableUri throws here
     * before any view is touched.
     */
    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            String imageViewIdName,
                                            String imageId,
                                            int alpha) {
        int imageViewResId = Util.getIdResource(context, packageName, imageViewIdName);
        Uri uri = Util.getDrawableUri(context, packageName, imageId);
        L.d("setting uri - imageViewId: %s, uri.toString(): %s, alpha: %s", imageViewIdName, uri.toString(), alpha);
        setImageViewUri(remoteViews, previewView, imageViewResId, uri, alpha);
    }

    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            int imageViewResId,
                                            String imageId,
                                            int alpha) {
        Uri uri = Util.getDrawableUri(context, packageName, imageId);
        L.d("setting uri - imageViewResId: %s, uri.toString(): %s, alpha: %s", imageViewResId+"", uri.toString(), alpha);
        setImageViewUri(remoteViews, previewView, imageViewResId, uri, alpha);
    }

    public static void setImageViewDrawable(Context context,
                                            String packageName,
                                            RemoteViews remoteViews,
                                            View previewView,
                                            int imageViewResId,
                                            int resId,
                                            int alpha) {
        // Unlike the string overloads, this one does not log the URI it builds.
        Uri uri = Util.getDrawableUri(context, packageName, resId);
        setImageViewUri(remoteViews, previewView, imageViewResId, uri, alpha);
    }

    public static void setImageViewUri(RemoteViews remoteViews,
                                       View previewView,
                                       int imageViewResId,
                                       Uri uri,
                                       int alpha) {
        if (uri.getPath().endsWith("/0")) {
            L.e("Invalid uri for: %s", imageViewResId);
            return;
        }

        if (remoteViews != null) {
            remoteViews.setImageViewUri(imageViewResId, uri);
            // setInt with the method name "setAlpha" makes the widget host call
            // ImageView.setAlpha(int) on its own copy of the view when it applies the RemoteViews.
            if (alpha != DEFAULT_ALPHA)
                remoteViews.setInt(imageViewResId, "setAlpha", alpha);
        } else if (previewView != null) {
            // The id must name an ImageView or a subclass of it. Otherwise this cast throws
            // ClassCastException. The same rule holds for the ImageView casts below.
            ImageView iv = (ImageView) previewView.findViewById(imageViewResId);
            if (iv != null) {
                iv.setImageURI(uri);
                if (alpha != DEFAULT_ALPHA)
                    iv.setAlpha(alpha);
            } else {
                L.e("could not find view - id: %s, uri.toString(): %s", imageViewResId+"", uri.toString());
            }
        }
    }

    public static void setImageViewColorFilter(RemoteViews remoteViews,
                                               View previewView,
                                               int imageViewResId,
                                               int color) {
        if (remoteViews != null) {
            // ImageView.setColorFilter(int) tints using SRC_ATOP mode. Unlike the text-color
            // helpers, a color of 0 is still applied here.
            remoteViews.setInt(imageViewResId, "setColorFilter", color);
        } else if (previewView != null) {
            ImageView iv = (ImageView) previewView.findViewById(imageViewResId);
            if (iv != null) {
                iv.setColorFilter(color);
            } else {
                L.e("could not find previewView: %s for coloring", imageViewResId);
            }
        }
    }

    public static void removeImageViewColorFilter(RemoteViews remoteViews,
                                               View previewView,
                                               int imageViewResId) {
        if (remoteViews != null) {
            // RemoteViews cannot clear the filter, so a zero color is set instead
            remoteViews.setInt(imageViewResId, "setColorFilter", 0);
        } else if (previewView != null) {
            ImageView iv = (ImageView) previewView.findViewById(imageViewResId);
            if (iv != null) {
                // In the preview the filter is removed completely, while the widget gets the
                // zero-color filter described above.
                iv.clearColorFilter();
            } else {
                L.e("could not find previewView: %s for coloring", imageViewResId);
            }
        }
    }

    /**
     * Note the argument order: the view targets come before packageName. The view name is resolved
     * with Util.getIdResource and then passed to the int-id version.
     */
    public static void setImageBitmap(Context context, RemoteViews remoteViews, View previewView, String packageName,
                                      String imageViewIdName, Bitmap bitmap) {
        WidgetComponentUtil.setImageBitmap(
                remoteViews,
                previewView,
                Util.getIdResource(context, packageName, imageViewIdName),
                bitmap);
    }

    public static void setImageBitmap(RemoteViews remoteViews,
                                      View previewView,
                                      int imageViewResId,
                                      Bitmap bitmap) {
        if (remoteViews != null) {
            // The bitmap is stored inside the RemoteViews and sent with it, so its size adds to
            // the size of the widget update.
            remoteViews.setImageViewBitmap(imageViewResId, bitmap);

        } else if (previewView != null) {
            ImageView iv = (ImageView) previewView.findViewById(imageViewResId);
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            } else {
                L.e("could not find view: %s for bitmap", imageViewResId);
            }
        }
    }


    public static void setTextClockColor(RemoteViews remoteViews,
                                         View previewView,
                                         int timeViewId,
                                         int color) {
        // A color of 0 (fully transparent black) counts as "not set" and is skipped with a
        // warning. Opaque black, 0xFF000000, is non-zero and is applied.
        if (color != 0) {
            if (remoteViews != null) {
                remoteViews.setTextColor(timeViewId, color);

            } else if (previewView != null) {
                // The id must name a TextClock, or the cast throws ClassCastException.
                TextClock iv = (TextClock) previewView.findViewById(timeViewId);
                if (iv != null) {
                    iv.setTextColor(color);
                } else {
                    L.e("could not find previewView: %s for coloring", timeViewId);
                }
            }
        } else {
            L.w("Cannot set color, invalid: %s", color);
        }
    }

    public static void setTextClockText(RemoteViews remoteViews,
                                        View previewView,
                                        int timeViewId,
                                        String val) {
        // Only the preview gets the text. When remoteViews is non-null the call does nothing at
        // all, not even logging.
        if (null == remoteViews
                && null != previewView) {
            TextClock iv = (TextClock) previewView.findViewById(timeViewId);
            if (iv != null) {
                iv.setText(val);
            } else {
                L.e("could not find previewView: %s for val: %s",timeViewId+"" , val);
            }
        }
    }

    public static void setTypeface(RemoteViews remoteViews,
                                        View previewView,
                                        int timeViewId,
                                        Typeface val) {
        // As with setTextClockText, the typeface reaches only a preview TextClock. With a
        // RemoteViews the call does nothing.
        if (null == remoteViews
                && null != previewView) {
            TextClock iv = (TextClock) previewView.findViewById(timeViewId);
            if (iv != null) {
                iv.setTypeface(val);
            } else {
                L.e("could not find previewView: %s for val: %s",timeViewId+"" , val);
            }
        }
    }

    public static void setTextViewText(RemoteViews remoteViews,
                                       View previewView,
                                       int textViewId,
                                       String val,
                                       int color) {
        // The color is set before the text. If color is 0, only the text changes and a warning is
        // logged.
        setTextViewColor(remoteViews, previewView, textViewId, color);
        setTextViewText(remoteViews, previewView, textViewId, val);
    }

    public static void setTextViewColor(RemoteViews remoteViews,
                                         View previewView,
                                         int textViewId,
                                         int color) {
        // For example, 0xFFFFFFFF (white) is applied, but 0 is rejected, so a caller cannot make
        // the text fully transparent through this method.
        if (color != 0) {
            if (remoteViews != null) {
                remoteViews.setTextColor(textViewId, color);

            } else if (previewView != null) {
                TextView iv = (TextView) previewView.findViewById(textViewId);
                if (iv != null) {
                    iv.setTextColor(color);
                } else {
                    L.e("could not find previewView: %s for coloring", textViewId);
                }
            }
        } else {
            L.w("Cannot set color, invalid: %s", color);
        }
    }

    public static void setTextViewText(RemoteViews remoteViews,
                                        View previewView,
                                        int textViewId,
                                        String val) {
        if (remoteViews != null) {
            remoteViews.setTextViewText(textViewId, val);
        } else if (previewView != null) {
            // Any TextView subclass, such as a TextClock or a Button, passes this cast.
            TextView iv = (TextView) previewView.findViewById(textViewId);
            if (iv != null) {
                iv.setText(val);
            } else {
                L.e("could not find previewView: %s for val: %s",textViewId+"" , val);
            }
        }
    }
}
