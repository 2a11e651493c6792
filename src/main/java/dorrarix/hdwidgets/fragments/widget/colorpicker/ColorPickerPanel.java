/*
 * Embeds a color picker in a vertical-free LinearLayout and keeps a preview swatch and red, green,
 * blue and hex labels in step with it. Each change reported by the picker updates the swatch,
 * rewrites the four labels as two-tone HTML and is then forwarded to the change listener. The
 * apply button reports the swatch's current color to the apply listener instead. The constructor
 * stores both listeners, inflates the layout into this panel and only then calls setUp, which
 * needs the inflated child views.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.lib.R;
import dorrarix.ui.colorpicker.ColorPickerPanelView;
import dorrarix.ui.colorpicker.ColorPickerView;

public class ColorPickerPanel extends LinearLayout {
	protected ColorPickerView mColorPicker;
	protected ColorPickerView.OnColorChangedListener mApplyListener;
	protected Button mApply;
	protected ColorPickerPanelView mNewColor; 
	protected ColorPickerView.OnColorChangedListener mListener;
	protected TextView mRed;
	protected TextView mGreen;
	protected TextView mBlue;
	protected TextView mHex;

	public ColorPickerPanel(Context ctx, int iniColor, ColorPickerView.OnColorChangedListener applyOnclickListener,
			ColorPickerView.OnColorChangedListener changeListener) {
		super(ctx);
		mApplyListener = applyOnclickListener;
		mListener = changeListener;
		// Passing this with attachToRoot true makes the inflated views children of the panel,
		// which is what lets the findViewById calls in setUp find them.
		LayoutInflater.from(ctx).inflate(R.layout.dialog_color_picker_panel, this, true);
		setUp(iniColor);
	}

	private void setUp(int iniColor) {
		mColorPicker = (ColorPickerView) findViewById(R.id.color_picker_view);
		mNewColor = (ColorPickerPanelView) findViewById(R.id.new_color_panel);

		mRed = (TextView) findViewById(R.id.red);
		mGreen = (TextView) findViewById(R.id.green);
		mBlue = (TextView) findViewById(R.id.blue);
		mHex = (TextView) findViewById(R.id.hex);
		mApply = (Button) findViewById(R.id.apply);

		mApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The apply listener is optional; without it the button does nothing. It reports
				// the swatch color, which the picker callback keeps equal to the last picked
				// color.
				if (mApplyListener != null)
					mApplyListener.onColorChanged(mNewColor.getColor());
			}

		});

		mColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				mNewColor.setColor(color);
				fillTextView(color);

				mListener.onColorChanged(color);
			}
		});

		// Seeds the picker with the starting color.
		mColorPicker.setColor(iniColor, true);
	}

	private void fillTextView(int color) {

		// Masking with 0xFFFFFF drops the alpha byte, so the result always has six hex digits,
		// e.g. 0x80FF8000 gives "#FF8000".
		String hex = String.format("#%06X", 0xFFFFFF & color);

		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);

		mRed.setText(Html.fromHtml(getHtml("R", red + "")));
		mGreen.setText(Html.fromHtml(getHtml("G", green + "")));
		mBlue.setText(Html.fromHtml(getHtml("B", blue + "")));
		mHex.setText(Html.fromHtml(getHtml("Hex", hex + "")));
	}

	/**
	 * Builds a label in grey followed by a space and the value in white. Both parts are
	 * upper-cased, so hex digits stay capital and "Hex" shows as "HEX".
	 */
	private String getHtml(String colorPrefix, String colorValue) {
		String fontColorTag = "<font color=\"#6D7B8D\">";
		String fontValueTag = "<font color=\"#ffffff\">";
		String closeFontTag = "</font>";
		return fontColorTag + colorPrefix.toUpperCase() + closeFontTag + " " + fontValueTag
				+ colorValue.toUpperCase() + closeFontTag;
	}
}
