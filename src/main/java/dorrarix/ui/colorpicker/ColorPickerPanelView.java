/*
 * Draws one colour as a rectangle inside the padding, framed by a grey border one dp thick but
 * never under one pixel. setColor stores the colour and redraws; the size falls back to a 60 by 40
 * dp preference where the parent leaves it open.
 */
package dorrarix.ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch that shows one colour inside a thin border.
 */
public class ColorPickerPanelView extends View {

	/** Preferred size in dp when the layout leaves it open. */
	private static final float PREFERRED_WIDTH = 60f;
	private static final float PREFERRED_HEIGHT = 40f;

	protected int mColor = 0xFF000000;

	private final float mDensity;
	private final Paint mColorPaint = new Paint();
	private final Paint mBorderPaint = new Paint();

	public ColorPickerPanelView(Context context) {
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		mBorderPaint.setColor(0xFF6E6E6E);
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the preferred size unless the spec is exact or caps it lower.
		setMeasuredDimension(resolveSize((int) (PREFERRED_WIDTH * mDensity), widthMeasureSpec),
				resolveSize((int) (PREFERRED_HEIGHT * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On a screen of density 2 the border is 2 pixels; below density 1 it stays at 1 pixel.
		float border = Math.max(1f, mDensity);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// The whole area is filled with the border colour first, and the colour then covers all
		// but the border-wide edge.
		canvas.drawRect(left, top, right, bottom, mBorderPaint);
		mColorPaint.setColor(mColor);
		canvas.drawRect(left + border, top + border, right - border, bottom - border, mColorPaint);
	}
}
