/*
 * Draws the current hour and minutes as text into a bitmap, using a typeface loaded from the app's
 * assets. getBitmapFont draws the digits twice: first as a black 4 px outline shifted 2 px right
 * and down, then as filled text in the given colour on top. getTexturedBitmapFont draws white
 * digits on a separate ARGB_8888 layer, then composites that layer over a stretched texture with
 * DST_IN, so the texture shows only inside the glyphs. Both paths use the same placement
 * arithmetic and the protected paint factories, and the shorter overloads default to a 900x300
 * canvas.
 */
package dorrarix.hdwidgets.widgets.components.clocks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.format.DateFormat;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class FontClockOld {

	public FontClockOld() {
	}

	public Bitmap getBitmapFont(Context context, String fontId, int yOffset) {
		// Defaults to a 900x300 canvas and the light grey "#eeeeee" fill.
		return getBitmapFont(context, fontId, yOffset, 900, 300, "#eeeeee");
	}

	public Bitmap getBitmapFont(Context context, String fontId, int yOffset, String color) {
		return getBitmapFont(context, fontId, yOffset, 900, 300, color);
	}

	public Bitmap getBitmapFont(Context context, String fontId, int yOffset, int width, int height, String color) {
		// STEP ONE - Get the time!
		String hrs = (String) DateFormat.format("h", Calendar.getInstance());
		String mins = (String) DateFormat.format("mm", Calendar.getInstance());

		// STEP TWO - Deal with one digit hours!
		int hourShift = 0;
		// The "h" pattern yields 1 to 12, so the shift applies to hours 1 to 9. With width 900,
		// hourShift is 90, and the colon and minutes move left by 90 px to close the gap left by a
		// single-digit hour.
		int hour = Integer.parseInt(hrs);
		if (hour > 0 && hour < 10) {
			hourShift = (width / 10);
		}

		Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Typeface font = Typeface.createFromAsset(context.getAssets(), fontId);

		// Text size is 110% of the canvas height, truncated: height 300 gives 330, and the colon
		// paint gets 330 / 1.5 = 220.
		int fontSize = (int) (height + (height * 0.1));

		Paint stroke = getStrokePaint(font, fontSize);
		Paint strokeColon = getStrokePaint(font, (int) (fontSize / 1.5));
		// Text is centre-aligned, so each x value is the centre of a glyph: the colon at width/2,
		// hours at width/4 and minutes at three quarters of the width. The digit baseline is 90%
		// of the height (270 for height 300), and the colon's baseline is that divided by 1.1
		// (about 245), which lifts it. This stroke pass sits 2 px right and down of the fill pass
		// drawn next.
		myCanvas.drawText(":", (width / 2 + 2) - hourShift, (int) (((height - (height * 0.1)) / 1.1) + 2) + yOffset, strokeColon);
		// Hours are never shifted; only the colon and minutes move by hourShift.
		myCanvas.drawText(hrs, (width / 4 + 2), (int) (height - (height * 0.1)) + 2 + yOffset, stroke);
		myCanvas.drawText(mins, (int) ((width * 0.75 + 2)) - hourShift, (int) (height - (height * 0.1)) + 2 + yOffset, stroke);

		// The fill pass must come after the stroke pass so the coloured digits cover the outline,
		// leaving only its offset edge visible.
		Paint text = getTextPaint(font, fontSize, color);
		Paint textColon = getTextPaint(font, (int) (fontSize / 1.5), color);
		myCanvas.drawText(":", (width / 2) - hourShift, (int) ((height - (height * 0.1)) / 1.1) + yOffset, textColon);
		myCanvas.drawText(hrs, (width / 4), (int) (height - (height * 0.1)) + yOffset, text);
		myCanvas.drawText(mins, (int) ((width * 0.75)) - hourShift, (int) (height - (height * 0.1)) + yOffset, text);
		return myBitmap;
	}

	public Bitmap getTexturedBitmapFont(Context context, String fontId, int yOffset, int textureResource) {
		return getTexturedBitmapFont(context, fontId, yOffset, 900, 300, textureResource);
	}

	public Bitmap getTexturedBitmapFont(Context context, String fontId, int yOffset, int width, int height, int textureResource) {
		// STEP ONE - Get the time!
		String hrs = (String) DateFormat.format("h", Calendar.getInstance());
		String mins = (String) DateFormat.format("mm", Calendar.getInstance());

		// STEP TWO - Deal with one digit hours!
		int hourShift = 0;
		int hour = Integer.parseInt(hrs);
		if (hour > 0 && hour < 10) {
			hourShift = (width / 10);
		}

		Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Canvas textCanvas = new Canvas(textBitmap);

		// The texture is stretched to exactly width by height, so it covers the whole canvas
		// before masking.
		Bitmap bg = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), textureResource), width, height, true);

		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// This call clears the filter flag passed to the constructor, so the texture is drawn
		// unfiltered.
		paint.setFilterBitmap(false);
		myCanvas.drawBitmap(bg, 0, 0, paint);

		Typeface font = Typeface.createFromAsset(context.getAssets(), fontId);

		int fontSize = (int) (height + (height * 0.1));

		// The text colour makes no difference to the result, because DST_IN uses only the source
		// alpha. White gives the glyphs full opacity.
		Paint text = getTextPaint(font, fontSize, "#ffffff");
		Paint textColon = getTextPaint(font, (int) (fontSize / 1.5), "#ffffff");
		textCanvas.drawText(":", (width / 2) - hourShift, (int) ((height - (height * 0.1)) / 1.1) + yOffset, textColon);
		textCanvas.drawText(hrs, (width / 4), (int) (height - (height * 0.1)) + yOffset, text);
		textCanvas.drawText(mins, (int) ((width * 0.75)) - hourShift, (int) (height - (height * 0.1)) + yOffset, text);
		// DST_IN keeps the destination (the texture) scaled by the source alpha, so the texture
		// remains only where glyph pixels exist and becomes transparent everywhere else.
		text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		myCanvas.drawBitmap(textBitmap, 0, 0, text);

		return myBitmap;
	}

	public Bitmap getColoredBitmap(Context context, String fontId, int yOffset, int width, int height, int textureResource) {
		Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

		Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas myCanvas = new Canvas(myBitmap);
		Canvas textCanvas = new Canvas(textBitmap);

		Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		alphaPaint.setARGB(255, 255, 0, 0);

		Typeface font = Typeface.createFromAsset(context.getAssets(), fontId);

		int fontSize = (int) (height + (height * 0.1));

		Paint text = getTextPaint(font, fontSize, "#ffffff");
		Paint textColon = getTextPaint(font, (int) (fontSize / 1.5), "#ffffff");

		text.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		myCanvas.drawBitmap(textBitmap, 0, 0, text);
		return myBitmap;
	}

	/**
	 * Returns an opaque black, centre-aligned paint that outlines glyphs with a 4 px stroke.
	 */
	protected Paint getStrokePaint(Typeface font, int fontSize) {
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setARGB(255, 0, 0, 0);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(fontSize);
		strokePaint.setTypeface(font);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);
		return strokePaint;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException if the colour string cannot be parsed, so a
	 * bad colour option aborts the draw.
	 */
	protected Paint getTextPaint(Typeface font, int fontSize, String color) {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setSubpixelText(true);
		textPaint.setTypeface(font);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.parseColor(color));
		textPaint.setTextSize(fontSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		return textPaint;
	}
}
