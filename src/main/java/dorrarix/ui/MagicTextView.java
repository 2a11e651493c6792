package dorrarix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A TextView that can draw inner shadows: shadows cast inside the letters, as if the text were cut
 * into the surface. Shadows are drawn over the text in the order they were added.
 */
public class MagicTextView extends TextView {

	protected ArrayList<Shadow> mInnerShadows = new ArrayList<Shadow>();

	private Bitmap mGlyphBitmap;
	private Bitmap mShadowBitmap;
	private Canvas mGlyphCanvas;
	private Canvas mShadowCanvas;
	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDstOutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDstInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MagicTextView(Context context) {
		super(context);
		init();
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mDstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * Adds a shadow of the given colour inside the letters, blurred by radius and falling as if lit
	 * from the opposite side of (dx, dy).
	 */
	public void addInnerShadow(float radius, float dx, float dy, int color) {
		mInnerShadows.add(new Shadow(radius, dx, dy, color));
		invalidate();
	}

	public void clearInnerShadows() {
		mInnerShadows.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (mInnerShadows.isEmpty() || width <= 0 || height <= 0) {
			return;
		}
		if (mGlyphBitmap == null || mGlyphBitmap.getWidth() != width || mGlyphBitmap.getHeight() != height) {
			mGlyphBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mShadowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mGlyphCanvas = new Canvas(mGlyphBitmap);
			mShadowCanvas = new Canvas(mShadowBitmap);
		}
		int scrollX = getScrollX();
		int scrollY = getScrollY();

		// The letters alone, as an alpha mask.
		mGlyphBitmap.eraseColor(0);
		mGlyphCanvas.save();
		mGlyphCanvas.translate(-scrollX, -scrollY);
		super.onDraw(mGlyphCanvas);
		mGlyphCanvas.restore();
		Bitmap glyphs = mGlyphBitmap.extractAlpha();

		for (Shadow shadow : mInnerShadows) {
			// Everything but the letters moved by (dx, dy), blurred, in the shadow colour, and then
			// kept only where the letters are.
			mShadowBitmap.eraseColor(0);
			mShadowCanvas.drawColor(0xFF000000);
			mShadowCanvas.drawBitmap(glyphs, shadow.dx, shadow.dy, mDstOutPaint);
			Bitmap outside = mShadowBitmap.extractAlpha();
			mShadowBitmap.eraseColor(0);
			mShadowPaint.setColor(shadow.color);
			mShadowPaint.setMaskFilter((shadow.radius > 0) ? new BlurMaskFilter(shadow.radius, BlurMaskFilter.Blur.NORMAL) : null);
			mShadowCanvas.drawBitmap(outside, 0, 0, mShadowPaint);
			outside.recycle();
			mShadowCanvas.drawBitmap(glyphs, 0, 0, mDstInPaint);
			canvas.drawBitmap(mShadowBitmap, scrollX, scrollY, null);
		}
		glyphs.recycle();
	}

	protected static class Shadow {
		final float radius;
		final float dx;
		final float dy;
		final int color;

		Shadow(float radius, float dx, float dy, int color) {
			this.radius = radius;
			this.dx = dx;
			this.dy = dy;
			this.color = color;
		}
	}
}
