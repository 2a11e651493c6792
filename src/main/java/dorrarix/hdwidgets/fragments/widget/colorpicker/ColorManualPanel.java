/*
 * Lets the user type a color as red, green and blue values or as a six-digit hex code, keeping
 * both forms, the text labels and a preview panel in step. Each edit field has its TextWatcher
 * only while focused, so text that code sets in the other fields fires no watcher and cannot loop
 * between the hex and RGB paths. Every color change goes through setNewColor, which updates the
 * preview and reports to mListener. The Apply button reports the preview color to mApplyListener
 * instead. The keyboard is shown on the red field when the panel is built and is hidden shortly
 * after the panel leaves the window.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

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

import dorrarix.hdwidgets.lib.R;
import dorrarix.ui.colorpicker.ColorPickerPanelView;
import dorrarix.ui.colorpicker.ColorPickerView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorManualPanel extends LinearLayout {
	protected ColorPickerPanelView mNewColor;
	
	protected TextView mRed;
	protected TextView mGreen;
	protected TextView mBlue;
	protected TextView mHex;
	
	protected EditText mRedEditText;
	protected EditText mGreenEditText;
	protected EditText mBlueEditText;
	protected EditText mHexEditText;
	
	protected Button mApply;
	
	protected ColorPickerView.OnColorChangedListener mListener;
	protected ColorPickerView.OnColorChangedListener mApplyListener;

	/**
	 * init must run before the fill calls, since they write to views found there. mListener is
	 * called without a null check, so it must not be null.
	 */
	public ColorManualPanel(Context context, int color, ColorPickerView.OnColorChangedListener applyListener, ColorPickerView.OnColorChangedListener listener) {
		super(context);
		mApplyListener = applyListener;
		mListener = listener;
		LayoutInflater.from(context).inflate(R.layout.dialog_color_manual_panel,
				this, true);
		
		init();
		// Together with the setNewColor calls inside fillEditText and fillTextView, building the
		// panel reports the start color to mListener at least three times.
		setNewColor(color);
		
		fillEditText(color);
		fillHaxEditText(color);
	}
	
	// 当颜色发生变化的时候调用此方法
	public void setNewColor(int color) {
		mNewColor.setColor(color);
		mListener.onColorChanged(color);
	}
	
	private void init(){
		mNewColor = (ColorPickerPanelView) findViewById(R.id.new_color_panel);
		
		mRed = (TextView)findViewById(R.id.red);
		mGreen = (TextView)findViewById(R.id.green);
		mBlue = (TextView)findViewById(R.id.blue);
		mHex = (TextView)findViewById(R.id.hex);
		
		mRedEditText = (EditText)findViewById(R.id.red_edit);
		mGreenEditText = (EditText)findViewById(R.id.green_edit);
		mBlueEditText = (EditText)findViewById(R.id.blue_edit);
		mHexEditText = (EditText)findViewById(R.id.hex_edit);
		
		mRedEditText.setOnFocusChangeListener(rgbFocusListener);
		mGreenEditText.setOnFocusChangeListener(rgbFocusListener);
		mBlueEditText.setOnFocusChangeListener(rgbFocusListener);
		mHexEditText.setOnFocusChangeListener(hexFocusListener);
		
		mApply = (Button)findViewById(R.id.apply);
		// Apply reports whatever the preview last received, not a fresh parse of the fields.
		mApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(mApplyListener != null)
			        mApplyListener.onColorChanged(mNewColor.getColor());
				
			}
		});
		
		// Focusing red attaches rgbWatcher to it through rgbFocusListener, so typing starts on the
		// RGB path.
		mRedEditText.requestFocus();
		showVirturalKeyboard(mRedEditText);
		
	}
	
	// 通过颜色值填充EditText
	private void fillEditText(int color) {
		// On the hex path this writes decimal channel values into the RGB fields. Those fields are
		// unfocused at that moment, so rgbWatcher does not react.
		setNewColor(color);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		mRedEditText.setText(""+red);
		mGreenEditText.setText(""+green);
		mBlueEditText.setText(""+blue);
		
		fillTextView(color);
	}
	
	private void fillHaxEditText(int color) {
		// Masks off alpha and pads to six uppercase digits, so 0xFF12AB34 gives "#12AB34" and the
		// field gets "12AB34". When called from rgbWatcher, the hex field is unfocused and
		// hexWatcher stays quiet.
		String hex = String.format("#%06X", (0xFFFFFF & color));
		if(hex.length() > 1){
			hex = hex.substring(1);
			mHexEditText.setText(""+hex);
		}
	}
	
	private void fillTextView(int color) {
		setNewColor(color);
		// Labels show decimal channels and the masked hex with its '#', for example "R 18" and
		// "HEX #12AB34".
		String hex = String.format("#%06X", (0xFFFFFF & color));
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		
		mRed.setText(Html.fromHtml(getHtml("R", ""+red)));
		mGreen.setText(Html.fromHtml(getHtml("G", ""+green)));
		mBlue.setText(Html.fromHtml(getHtml("B", ""+blue)));
		mHex.setText(Html.fromHtml(getHtml("Hex", ""+hex)));
	}
	
	private String getHtml (String key, String value) {
		// Key in gray and value in white, both uppercased; the markup is rendered through
		// Html.fromHtml.
		String str = "<font color=\"#6D7B8D\">" + key.toUpperCase() + "</font> ";
		str += "<font color=\"#ffffff\">" + value.toUpperCase() + "</font>";
		return str;
	}
	
	// EditText的焦点事件
	View.OnFocusChangeListener hexFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText)v;
			// Adding on focus and removing on blur means only the field being edited reacts to
			// text changes.
			if (hasFocus) {
				editText.addTextChangedListener(hexWatcher);
			} else {
				editText.removeTextChangedListener(hexWatcher);
			}
		}
	};
	
	View.OnFocusChangeListener rgbFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText)v;
			if (hasFocus) {
				editText.addTextChangedListener(rgbWatcher);
			} else {
				editText.removeTextChangedListener(rgbWatcher);
			}
		}
	};
	
	// 设置输入限制
	private TextWatcher hexWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field rather than s and acts only at exactly six characters: it drops
			// spaces, prefixes '#' and pattern-checks the text before Color.parseColor. For
			// example, "12ab34" becomes "#12ab34" and fills R 18, G 171, B 52.
			String text = mHexEditText.getText().toString();
			if (text.length() == 6) {
				text = text.replace(" ", "");
				Pattern p = Pattern.compile("(^#[0-9A-F]{6}$)|(^#[0-9A-F]{3}$)",Pattern.CASE_INSENSITIVE);
				text = "#"+text;
                Matcher m = p.matcher(text);
                if (m.matches()) {
                	int color = Color.parseColor(text);
                	fillEditText(color);
                }
			} else {
				// At any other length, spaces are removed and the cleaned text is written back,
				// which runs this watcher again; for example, "12 AB" becomes "12AB".
				int index = text.indexOf(" ");
				if (index != -1) {
					text = text.replaceAll(" ", "");
					mHexEditText.setText(text);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) { }
	};
	
	private TextWatcher rgbWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty fields count as 0, so a cleared field still yields a color; for example, 18,
			// empty and 52 give 0xFF120034 for the labels and the hex field.
			String redText = mRedEditText.getText().toString();
			int red = redText.length()>0 ? Integer.parseInt(redText) : 0;
			
			String greenText = mGreenEditText.getText().toString();
			int green = greenText.length()>0 ? Integer.parseInt(greenText) : 0;
			
			String blueText = mBlueEditText.getText().toString();
			int blue = blueText.length()>0 ? Integer.parseInt(blueText) : 0;
			
			int color = Color.rgb(red, green, blue);
			fillTextView(color);
			fillHaxEditText(color);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after onTextChanged, so the preview first gets the typed value. An out-of-range
			// channel is clamped and written back, for example 300 becomes "255", which in the
			// focused field fires this watcher again with the clamped value.
			String redText = mRedEditText.getText().toString();
			int red = redText.length()>0 ? Integer.parseInt(redText) : 0;
			
			String greenText = mGreenEditText.getText().toString();
			int green = greenText.length()>0 ? Integer.parseInt(greenText) : 0;
			
			String blueText = mBlueEditText.getText().toString();
			int blue = blueText.length()>0 ? Integer.parseInt(blueText) : 0;
			
			if (!isColorInRange(red)) {
				red = clampColorChannel(red);
				mRedEditText.setText(""+red);
			}
			
			if (!isColorInRange(green)) {
				green = clampColorChannel(green);
				mGreenEditText.setText(""+green);
			}
			
			if (!isColorInRange(blue)) {
				blue = clampColorChannel(blue);
				mBlueEditText.setText(""+blue);
			}
		}
	};

	// 在屏幕上显示虚拟键盘
	private void showVirturalKeyboard(EditText editText){
		InputMethodManager imm =  (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput is asked with no flags, and only if the service was found.
		if(imm != null) imm.showSoftInput(editText, 0);
	}
	
	// 将键盘从屏幕上隐藏掉
	private void hideVirturalKeyboard(){
		// The 50 ms delay runs the hiding on a Timer thread after detachment starts. The task
		// cancels its own timer, so the thread ends after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					imm.hideSoftInputFromWindow(mRedEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(mGreenEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(mBlueEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					imm.hideSoftInputFromWindow(mHexEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				timer.cancel();
			}
		}, 50);
	}
	
	@Override
	protected void onDetachedFromWindow(){
		// Hiding is scheduled before super performs the detachment.
		hideVirturalKeyboard();
		super.onDetachedFromWindow();
	}
	
	private boolean isColorInRange(int color){
		return color>=0 && color<=255;
	}
	
	private int clampColorChannel(int color){
		// Pulls a channel into 0..255, for example -5 gives 0 and 300 gives 255.
		if(color<0) return 0;
		if(color>255) return 255;
		return color;
	}
}
