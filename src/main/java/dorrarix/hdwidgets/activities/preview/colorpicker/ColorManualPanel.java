/*
 * Lets the user type a color as red, green and blue numbers or as a six-digit hex code, and keeps
 * the other fields, the labels and a preview swatch in step. Each field's TextWatcher is attached
 * only while that field has focus. Because of this, setText calls on the other fields do not fire
 * their watchers, and the fields do not update each other in a loop. Every change goes through
 * setNewColor, which updates the swatch and reports the color to mListener. The Apply button
 * reports the swatch's color to mApplyListener. The soft keyboard is shown on the red field at
 * creation and is hidden shortly after the panel is detached.
 */
package dorrarix.hdwidgets.activities.preview.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.ui.colorpicker.ColorPickerPanelView;
import dorrarix.ui.colorpicker.ColorPickerView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorManualPanel extends LinearLayout {

	/**
	 * Called only when Apply is pressed, and only if it is not null.
	 */
	protected ColorPickerView.OnColorChangedListener mApplyListener;
    /**
     * Called on every color change with no null check, so the constructor must receive a non-null
     * listener.
     */
    protected ColorPickerView.OnColorChangedListener mListener;
	protected EditText mRedEditText;
    protected EditText mGreenEditText;
    protected EditText mBlueEditText;
    protected EditText mHexEditText;
    protected TextView mGreen;
    protected TextView mBlue;
    protected TextView mHex;
    protected TextView mRed;
    protected Button mApply;
    protected ColorPickerPanelView mNewColor;

    /**
     * init runs first because fillEditText and fillHaxEditText write to the views it looks up.
     */
    public ColorManualPanel(Context context, int color, ColorPickerView.OnColorChangedListener applyListener, ColorPickerView.OnColorChangedListener listener) {
        super(context);
        mApplyListener = applyListener;
        mListener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dialog_color_manual_panel, this, true);
        init();
        setNewColor(color);
        fillEditText(color);
        fillHaxEditText(color);
    }
    
    public void setNewColor(int color) {
    	mNewColor.setColor(color);
    	mListener.onColorChanged(color);
    }
    
    private void init() {
    	mNewColor = (ColorPickerPanelView) findViewById(R.id.new_color_panel);
    	
    	mRed = (TextView) findViewById(R.id.red);
    	mGreen = (TextView) findViewById(R.id.green);
    	mBlue = (TextView) findViewById(R.id.blue);
    	mHex = (TextView) findViewById(R.id.hex);
    	mRedEditText = (EditText) findViewById(R.id.red_edit);
    	mGreenEditText = (EditText) findViewById(R.id.green_edit);
    	mBlueEditText = (EditText) findViewById(R.id.blue_edit);
    	mHexEditText = (EditText) findViewById(R.id.hex_edit);
    	
    	mRedEditText.setOnFocusChangeListener(rgbFocusListener);
    	mGreenEditText.setOnFocusChangeListener(rgbFocusListener);
    	mBlueEditText.setOnFocusChangeListener(rgbFocusListener);
    	mHexEditText.setOnFocusChangeListener(hexFocusListener);
    	
    	
    	mApply = (Button) findViewById(R.id.apply);
    	mApply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mApplyListener != null)
					mApplyListener.onColorChanged(mNewColor.getColor());
			}
		});
    	
    	mRedEditText.requestFocus();
    	showVirturalKeyboard(mRedEditText);
	}
    
    private boolean isColorInRange(int color) {
    	return color >= 0 && color <= 255;
    }
    
    /**
     * Clamps a channel into 0 to 255: -5 becomes 0 and 300 becomes 255.
     */
    private int setColorInRange(int color) {
    	if (color < 0) {
    		color = 0;
    	} else if (color > 255) {
    		color = 255;
    	}
    	
    	return color;
    }
    
    /**
     * Fills the number fields from a color int; for example, 0xFF1A2B3C gives 26, 43 and 60.
     * fillTextView calls setNewColor again with the same value.
     */
    private void fillEditText(int colorInt) {
    	setNewColor(colorInt);
    	
    	int r = Color.red(colorInt);
    	int g = Color.green(colorInt);
    	int b = Color.blue(colorInt);
    	
    	mRedEditText.setText("" + r);
    	mGreenEditText.setText("" + g);
    	mBlueEditText.setText("" + b);
    	
    	fillTextView(colorInt);
    }
    
    private void fillHaxEditText(int colorInt) {
    	// Masks off alpha and pads to six hex digits, so 0xFF1A2B3C becomes "#1A2B3C".
    	// substring(1) then drops the "#" because the field holds only the digits.
    	String hexColor = String.format("#%06X", (0xFFFFFF & colorInt));
    	
    	if (hexColor.length() > 1) {
    		mHexEditText.setText("" + hexColor.substring(1));
    	}
    }
    
    private void fillTextView(int colorInt) {
    	setNewColor(colorInt);
    	
    	String hexColor = String.format("#%06X", (0xFFFFFF & colorInt));
    	int r = Color.red(colorInt);
    	int g = Color.green(colorInt);
    	int b = Color.blue(colorInt);
    	
    	mRed.setText(Html.fromHtml(getHtml("R", r + "")));
    	mGreen.setText(Html.fromHtml(getHtml("G", g + "")));
    	mBlue.setText(Html.fromHtml(getHtml("B", b + "")));
    	mHex.setText(Html.fromHtml(getHtml("Hex", hexColor + "")));
    }
    
    /**
     * Builds "TITLE value" markup for Html.fromHtml, with the title in grey and the value in
     * white, both upper-cased.
     */
    private String getHtml(String title, String value) {
    	String html = "";
    	html += "<font color=\"#6D7B8D\">" + title.toUpperCase() + "</font> ";
    	html += "<font color=\"#ffffff\">" + value.toUpperCase() + "</font>";
    	
    	return html;
    }
    
    private TextWatcher hexWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String hex = mHexEditText.getText().toString();
			
			// Only a six-character entry is parsed; shorter text waits for more typing. The "#" is
			// added because the field holds bare digits, and the pattern must match before
			// Color.parseColor is reached.
			if (hex.length() == 6) {
				hex = hex.replace(" ", "");
				Pattern p = Pattern.compile("(^#[0-9A-F]{6}$)|(^#[0-9A-F]{3}$)", Pattern.CASE_INSENSITIVE);
			    hex = "#" + hex;
			    Matcher m = p.matcher(hex);
			    
			    if(m.matches()){
			    	int colorInt = Color.parseColor(hex);
			    	
			    	// fillEditText writes the RGB fields, which have no watcher attached while the
			    	// hex field has focus.
			    	fillEditText(colorInt);
			    }
			} else if (hex.indexOf(" ") != -1) {
				hex = hex.replaceAll(" ", "");
				mHexEditText.setText(hex);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
    
    private TextWatcher rgbWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty field counts as 0, so clearing a field still yields a color. onTextChanged
			// runs before afterTextChanged, so an out-of-range number is drawn as it stands first
			// and clamped afterwards.
			int r = 0;
			int g = 0;
			int b = 0;
			
			String red = mRedEditText.getText().toString();
			if (red.length() > 0)
				r = Integer.parseInt(red);
			String green = mGreenEditText.getText().toString();
			if (green.length() > 0)
				g = Integer.parseInt(green);
			String blue = mBlueEditText.getText().toString();
			if (blue.length() > 0)
				b = Integer.parseInt(blue);
			
			int colorInt = Color.rgb(r, g, b);
	    	
	    	fillTextView(colorInt);
	    	// Writes the hex field, which has no watcher attached while an RGB field has focus.
	    	fillHaxEditText(colorInt);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// All three fields are parsed again because the watcher is shared and does not know
			// which field changed.
			int r = 0;
			int g = 0;
			int b = 0;
			
			String red = mRedEditText.getText().toString();
			if (red.length() > 0)
				r = Integer.parseInt(red);
			String green = mGreenEditText.getText().toString();
			if (green.length() > 0)
				g = Integer.parseInt(green);
			String blue = mBlueEditText.getText().toString();
			if (blue.length() > 0)
				b = Integer.parseInt(blue);
			
			// Clamping calls setText on the field, which re-enters this watcher if that field has
			// focus. For example, typing 300 in red first shows rgb(300, g, b); the field is then
			// rewritten to 255, and the second pass draws rgb(255, g, b), finds the value in range
			// and stops.
			if (!isColorInRange(r)) {
				mRedEditText.setText("" + setColorInRange(r));
			}
			if (!isColorInRange(g)) {
				mGreenEditText.setText("" + setColorInRange(g));
			}
			if (!isColorInRange(b)) {
				mBlueEditText.setText("" + setColorInRange(b));
			}
		}
	};
	
	/**
	 * Adds the watcher when the field gains focus and removes it when focus leaves, so only the
	 * field being typed in reacts to edits.
	 */
	View.OnFocusChangeListener hexFocusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edtvw = (EditText) v;
			
			if (hasFocus) {
				edtvw.addTextChangedListener(hexWatcher);
			} else {
				edtvw.removeTextChangedListener(hexWatcher);
			}
		}
	};
	
	View.OnFocusChangeListener rgbFocusListener = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText edtvw = (EditText) v;
			
			if (hasFocus) {
				edtvw.addTextChangedListener(rgbWatcher);
			} else {
				edtvw.removeTextChangedListener(rgbWatcher);
			}
		}
	};
	
	@Override
	protected void onDetachedFromWindow() {
		hideVirturalKeyboard();
		super.onDetachedFromWindow();
	}

	private void showVirturalKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager)  getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null)
			inputMethodManager.showSoftInput(editText, 0);
	}
	
	private void hideVirturalKeyboard() {
		// Hides the keyboard after a 50 ms delay on the timer's own thread. It uses each field's
		// window token because any of the four may have opened the keyboard. cancel ends the timer
		// thread after its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager)  getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(mRedEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputMethodManager.hideSoftInputFromWindow(mGreenEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputMethodManager.hideSoftInputFromWindow(mBlueEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					inputMethodManager.hideSoftInputFromWindow(mHexEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				timer.cancel();
			}
		}, 50);
		
	}
	
}
