/*
 * Holds the picked colour as hue, saturation and value floats and paints them as a
 * saturation-value square beside a vertical hue bar. onSizeChanged fits both areas into the padded
 * size and builds the hue and value gradients. onDraw adds the saturation gradient for the current
 * hue, rebuilding it only when the hue has changed, and marks each float's position. A touch first
 * picks the area the drag began in, then maps the finger to that area's floats, reports the colour
 * and redraws. setColor splits a colour into the three floats, dropping its alpha.
 */
package dorrarix.ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An HSV colour picker: a square for saturation (left to right) and value (top to bottom), with a
 * hue bar beside it. Dragging in either changes the colour and tells the listener. The colour is
 * always opaque.
 */
public class ColorPickerView extends View {

	/** Sizes in dp. */
	private static final float HUE_BAR_WIDTH = 30f;
	private static final float SPACING = 10f;
	private static final float PREFERRED_SIZE = 240f;
	/**
	 * Radius of the inner white ring around the picked point in the square.
	 */
	private static final float TRACKER_RADIUS = 6f;

	protected OnColorChangedListener mListener;

	/**
	 * Hue runs 0 to 360; saturation and value run 0 to 1.
	 */
	protected float mHue = 0f;
	protected float mSat = 0f;
	protected float mVal = 0f;

	private final float mDensity;
	private final Paint mSatValPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTrackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint();
	private final RectF mSatValRect = new RectF();
	private final RectF mHueRect = new RectF();
	/**
	 * Vertical white-to-black gradient over the square; the drawn shader multiplies it with the
	 * hue's saturation gradient.
	 */
	private Shader mValShader;
	/**
	 * The hue the square's shader was built for; -1 matches no hue, so the next draw rebuilds it.
	 */
	private float mShaderHue = -1f;

	/** Which part a drag started in: 0 none, 1 the square, 2 the hue bar. */
	private int mTouchTarget = 0;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTrackerPaint.setStyle(Paint.Style.STROKE);
		mTrackerPaint.setStrokeWidth(2f * mDensity);
		mTrackerPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFF6E6E6E);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public int getColor() {
		// HSVToColor always gives an opaque colour.
		return Color.HSVToColor(new float[] { mHue, mSat, mVal });
	}

	public void setColor(int color) {
		setColor(color, false);
	}

	/**
	 * With callback true, the listener hears of the new colour at once.
	 */
	public void setColor(int color, boolean callback) {
		float[] hsv = new float[3];
		// The colour's alpha is dropped, since only hue, saturation and value are kept.
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSat = hsv[1];
		mVal = hsv[2];
		if (callback && mListener != null) {
			mListener.onColorChanged(getColor());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 1 with no padding, width AT_MOST 200 and height AT_MOST 300: width
		// resolves to 200 and height to 240, the square to min(200 - 40, 240) = 160, and the
		// result is 200 by 160.
		int preferred = (int) (PREFERRED_SIZE * mDensity);
		int barSpace = (int) ((HUE_BAR_WIDTH + SPACING) * mDensity);
		int width = resolveSize(preferred + barSpace + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(preferred + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		// The square stays square: the smaller side decides.
		int square = Math.min(width - barSpace - getPaddingLeft() - getPaddingRight(),
				height - getPaddingTop() - getPaddingBottom());
		// A size that isn't fixed shrinks to fit the square, so no space is left over beside or
		// under it.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			width = square + barSpace + getPaddingLeft() + getPaddingRight();
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = square + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float barWidth = HUE_BAR_WIDTH * mDensity;
		float spacing = SPACING * mDensity;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = h - getPaddingBottom();
		float right = w - getPaddingRight();
		// The square takes whichever is smaller, the height or the width left after the bar and
		// spacing, and never goes below zero.
		float square = Math.max(0, Math.min(right - left - barWidth - spacing, bottom - top));
		mSatValRect.set(left, top, left + square, top + square);
		// The hue bar sits against the right padding and matches the square's height.
		mHueRect.set(right - barWidth, top, right, top + square);

		// One colour stop for each degree, from 0 to 360 inclusive.
		int[] hues = new int[361];
		for (int i = 0; i <= 360; i++) {
			// Red at the top, running down through the hues back to red.
			hues[i] = Color.HSVToColor(new float[] { 360 - i, 1f, 1f });
		}
		mHuePaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		mValShader = new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		// The size changed, so the square's shader must be rebuilt on the next draw.
		mShaderHue = -1f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while the square has no room.
		if (mSatValRect.width() <= 0) {
			return;
		}
		if (mShaderHue != mHue) {
			int pure = Color.HSVToColor(new float[] { mHue, 1f, 1f });
			Shader sat = new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
			// Multiplying white-to-pure across by white-to-black down gives white at top left, the
			// pure hue at top right and black along the bottom.
			mSatValPaint.setShader(new ComposeShader(mValShader, sat, PorterDuff.Mode.MULTIPLY));
			mShaderHue = mHue;
		}
		canvas.drawRect(mSatValRect, mSatValPaint);
		canvas.drawRect(mSatValRect, mBorderPaint);
		float x = mSatValRect.left + mSat * mSatValRect.width();
		// Value 1 is at the top, so 1 - mVal measures down from there.
		float y = mSatValRect.top + (1f - mVal) * mSatValRect.height();
		mTrackerPaint.setColor(Color.BLACK);
		// A black ring one dp larger sits behind the white one so the marker shows on light and
		// dark colours alike.
		canvas.drawCircle(x, y, TRACKER_RADIUS * mDensity + mDensity, mTrackerPaint);
		mTrackerPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, TRACKER_RADIUS * mDensity, mTrackerPaint);

		canvas.drawRect(mHueRect, mHuePaint);
		canvas.drawRect(mHueRect, mBorderPaint);
		// Hue 360 maps to the top and 0 to the bottom, which matches the gradient's red at both
		// ends.
		float hueY = mHueRect.top + (1f - mHue / 360f) * mHueRect.height();
		// Drawn with the tracker paint, which is a white stroke after the square's marker.
		canvas.drawRect(mHueRect.left - 2 * mDensity, hueY - 2 * mDensity, mHueRect.right + 2 * mDensity,
				hueY + 2 * mDensity, mTrackerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Each area accepts a touch up to half the spacing outside it, so the two zones
				// never overlap.
				float slop = SPACING * mDensity / 2;
				if (x >= mSatValRect.left - slop && x <= mSatValRect.right + slop
						&& y >= mSatValRect.top - slop && y <= mSatValRect.bottom + slop) {
					mTouchTarget = 1;
				} else if (x >= mHueRect.left - slop && x <= mHueRect.right + slop
						&& y >= mHueRect.top - slop && y <= mHueRect.bottom + slop) {
					mTouchTarget = 2;
				} else {
					mTouchTarget = 0;
					return false;
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// fall through: the touch point itself picks a colour
			case MotionEvent.ACTION_MOVE:
				if (mTouchTarget == 1) {
					// Positions outside the area clamp to its edges; for example, dragging left of
					// the square keeps saturation at 0.
					mSat = clamp((x - mSatValRect.left) / mSatValRect.width());
					mVal = 1f - clamp((y - mSatValRect.top) / mSatValRect.height());
				} else if (mTouchTarget == 2) {
					// The top of the bar gives 360 and the bottom 0.
					mHue = 360f * (1f - clamp((y - mHueRect.top) / mHueRect.height()));
				} else {
					return false;
				}
				if (mListener != null) {
					mListener.onColorChanged(getColor());
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The gesture counts as handled only if it began in one of the two areas.
				boolean handled = mTouchTarget != 0;
				mTouchTarget = 0;
				return handled;
		}
		// Other actions, such as extra pointers, go to the default handling.
		return super.onTouchEvent(event);
	}

	private static float clamp(float f) {
		return (f < 0f) ? 0f : (f > 1f) ? 1f : f;
	}

	public interface OnColorChangedListener {
		public void onColorChanged(int color);
	}
}
