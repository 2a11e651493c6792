/*
 * Builds a colour-picker panel by inflating a layout into this LinearLayout and linking a picker
 * view, a swatch, four text labels and an apply button. Each colour change from the picker updates
 * the swatch, rewrites the RGB and hex labels, and is passed on to the change listener. Pressing
 * apply reports the swatch's current colour to the apply listener, if one was given. The
 * constructor stores both listeners before setUp wires the views, so they are in place when the
 * initial colour is applied.
 */
package dorrarix.hdwidgets.activities.preview.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.ui.colorpicker.ColorPickerPanelView;
import dorrarix.ui.colorpicker.ColorPickerView;

public class ColorPickerPanel extends LinearLayout {
	protected ColorPickerView mColorPicker;
	protected ColorPickerPanelView mNewColor;
	protected ColorPickerView.OnColorChangedListener mApplyListener;
	protected ColorPickerView.OnColorChangedListener mListener;
	protected Button mApply;
	protected TextView mRed;
	protected TextView mGreen;
	protected TextView mBlue;
	protected TextView mHex;

	/**
	 * Constructor for {@link ColorPickerPanel}
	 * 
	 * @param context Context to use
	 * @param initialColor Initial Color
	 * @param applyListener To be notified when APPLY button is clicked
	 * @param changeListener To be notified when ANY of the elements change
	 */
	public ColorPickerPanel(Context context, int initialColor, ColorPickerView.OnColorChangedListener applyListener, ColorPickerView.OnColorChangedListener changeListener) {
		super(context);

		mApplyListener = applyListener;
		mListener = changeListener;

		// The layout must be attached to this panel (attachToRoot true) before setUp, because
		// setUp finds every child by id on this view.
		LayoutInflater.from(context).inflate(R.layout.dialog_color_picker_panel, this, true);
		setUp(initialColor);
	}

	private void setUp(int color) {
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
				if (mApplyListener != null) {
					mApplyListener.onColorChanged(mNewColor.getColor());
				}
			}
		});

		// Registered before the initial setColor below, so any notification that call raises
		// already fills the swatch and labels.
		mColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				mNewColor.setColor(color);
				fillTextView(color);
				mListener.onColorChanged(color);
			}
		});

		mColorPicker.setColor(color, true);
	}

	private void fillTextView(int color) {
		// The mask drops the alpha byte, so 0xFF336699 gives "#336699".
		final String hex = String.format("#%06X", 0xFFFFFF & color);
		final int red = Color.red(color);
		final int green = Color.green(color);
		final int blue = Color.blue(color);

		this.mRed.setText(Html.fromHtml(getHtml("R", red + "")));
		this.mGreen.setText(Html.fromHtml(getHtml("G", green + "")));
		this.mBlue.setText(Html.fromHtml(getHtml("B", blue + "")));
		this.mHex.setText(Html.fromHtml(getHtml("Hex", hex + "")));
	}

	/**
	 * Builds a label such as "R 51", with the name in grey and the value in white, both
	 * uppercased.
	 */
	private String getHtml(String str, String bal) {
		String html = "<font color=\"#6D7B8D\">" + str.toUpperCase() + "</font> ";
		html += "<font color=\"#ffffff\">" + bal.toUpperCase() + "</font>";
		return html;
	}
}
