/*
 * Dialog with three tabs for choosing a color: a picker panel, ColorManualPanel, and the
 * ColorListPanel of stored theme colors. showContainer clears mHolder and builds a fresh panel for
 * the chosen tab, starting from mSelectedColor. Each panel reports live changes through
 * mColorListener, so the current color carries over between tabs. The picker and manual panels, on
 * apply, send the color to the listener given through setOnColorChangedListener and dismiss the
 * dialog. The list tab is hidden when there is no ColorHelper or the theme has no stored colors,
 * and hidden again once the list is emptied.
 */
package dorrarix.hdwidgets.fragments.widget.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.colorpicker.ColorPickerView;

public class ColorPickerDialog extends Dialog {
	protected RelativeLayout mHolder;
	protected ImageView mCloseBtn;
	protected LinearLayout mPickerTab;
	protected LinearLayout mManualTab;
	protected LinearLayout mListTab;
	protected View mPickerSelector;
	protected View mManualSelector;
	protected View mListSelector;
	
	protected ColorPickerView.OnColorChangedListener mListener;

	protected int mSelectedColor;
	protected int mSelectedItem;
	
	protected ColorHelper mColorHelper;
	protected String mThemeId;
	
	/**
	 * Only records the color and never forwards it to mListener, so callers hear nothing until a
	 * panel applies.
	 */
	ColorPickerView.OnColorChangedListener mColorListener = new ColorPickerView.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            mSelectedColor = color;
        }
    };
	
	/**
	 * Nothing is inflated here; views exist only after onCreate, so setUp and showContainer depend
	 * on it having run.
	 */
	public ColorPickerDialog(Context context, int color, ColorHelper colorHelper, String theme) {
		super(context);
		mColorHelper = colorHelper;
		mSelectedColor = color;
		mThemeId = theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The format and, from Honeycomb on, the Holo dialog theme are set before inflation so the
		// content uses them; the no-title feature must be requested before setContentView adds
		// content.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getContext().setTheme(android.R.style.Theme_Holo_Dialog);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.dialog_color_picker, null));
		
		// setUp runs first; initTabs then sets mSelectedItem to 0, matching the tab setUp already
		// showed.
		setUp(mSelectedColor);
		initTabs();
	}
	
	protected void setUp(int color) {
		mHolder = (RelativeLayout)findViewById(R.id.holder);
		mPickerSelector = findViewById(R.id.pickerSelector);
		mManualSelector = findViewById(R.id.manualSelector);
		mListSelector = findViewById(R.id.listSelector);
		mPickerTab = (LinearLayout)findViewById(R.id.pickerTab);
		mManualTab = (LinearLayout)findViewById(R.id.manualTab);
		mListTab = (LinearLayout)findViewById(R.id.listTab);
		mCloseBtn = (ImageView)findViewById(R.id.closeBtn);
		
		mPickerTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContainer(0);
			}
		});
		mManualTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContainer(1);
			}
		});
		mListTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContainer(2);
			}
		});
		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// On this first call mSelectedItem is still 0, so the picker selector is hidden and shown
		// again.
		showContainer(0);
		
		// Stored colors are checked once here, so the tab is hidden later only by the list panel's
		// empty callback.
		if(mColorHelper == null || new ColorManager(getContext()).getColorsFromPref(mThemeId).size() == 0)
			mListTab.setVisibility(View.GONE);
	}
	
	protected void initTabs() {
		mSelectedItem = 0;
	}
	
	protected void unSelectView(int index) {
		// Indexes 0, 1 and 2 mean picker, manual and list; other values are ignored by both
		// selector methods.
		switch (index) {
		case 0:
			mPickerSelector.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mManualSelector.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mListSelector.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	protected void selectView(int index) {
		switch (index) {
		case 0:
			mPickerSelector.setVisibility(View.VISIBLE);
			break;
		case 1:
			mManualSelector.setVisibility(View.VISIBLE);
			break;
		case 2:
			mListSelector.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	protected void showContainer(int index) {
		// Hidden while the panel's fields are still attached; once removed, their tokens are gone.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(mHolder.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Clears the old tab's selector before recording the new index; choosing the current tab
		// again rebuilds its panel.
		unSelectView(mSelectedItem);
		mSelectedItem = index;
		selectView(mSelectedItem);
		if(mSelectedItem == 0){
			// Removing the old panel detaches it, which for the manual panel schedules its
			// keyboard hiding.
			mHolder.removeAllViews();
			ColorPickerPanel mColorPicker = new ColorPickerPanel(getContext(), mSelectedColor, new ColorPickerView.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					if(mListener != null) mListener.onColorChanged(color);
					dismiss();
				}
			}, mColorListener);
			mHolder.addView(mColorPicker);
		} else if(mSelectedItem == 1){
			mHolder.removeAllViews();
			ColorManualPanel mColorManualPanel = new ColorManualPanel(getContext(), mSelectedColor, new ColorPickerView.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					if(mListener != null) mListener.onColorChanged(color);
					dismiss();
				}
			}, mColorListener);
			mHolder.addView(mColorManualPanel);
		} else if(mSelectedItem == 2){
			mHolder.removeAllViews();
			// The list panel calls this with 0 when its last color is deleted.
			ColorListPanel mColorListPanel = new ColorListPanel(getContext(), new ColorPickerView.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					// The color list became empty: go back to the picker and hide the list tab.
					showContainer(0);
					mListTab.setVisibility(View.GONE);
				}
			}, mColorHelper, mThemeId);
			mHolder.addView(mColorListPanel);
		}
	}
	
	public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener onColorChangedListener) {
		mListener = onColorChangedListener;
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		// Stored under "mSelectedColor" so panels rebuilt after a restore start from the last live
		// color.
		bundle.putInt("mSelectedColor", mSelectedColor);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getInt yields 0 if the key is absent.
		mSelectedColor = savedInstanceState.getInt("mSelectedColor");
	}
}
