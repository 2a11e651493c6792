/*
 * Hosts three tabs in a dialog: a color picker, a manual RGB/hex panel and the saved-color list.
 * Each tab swaps a freshly built panel into mHolder. mColorListener copies every color a panel
 * reports into mSelectedColor, so the next panel starts from the latest color and the value is
 * kept when instance state is saved. Applying a color in the picker or manual panel forwards it to
 * the listener set by setOnColorChangedListener and dismisses the dialog. The list tab is hidden
 * when there is no ColorObserver or the theme has no saved colors, and hidden again when the list
 * is emptied.
 */
package dorrarix.hdwidgets.activities.preview.colorpicker;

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

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.colorpicker.ColorPickerView;

public class ColorPickerDialog extends Dialog {
	protected ColorPickerView.OnColorChangedListener mListener;
	protected ColorObserver mColorObserver;
	protected int mSelectedColor;
	protected int mSelectedItem;
	protected LinearLayout mPickerTab;
	protected LinearLayout mManualTab;
	protected View mPickerSelector;
	protected View mManualSelector;
	protected LinearLayout mListTab;
	protected View mListSelector;
	protected ImageView mCloseBtn;
	protected RelativeLayout mHolder;
	protected String mThemeId;
	ColorPickerView.OnColorChangedListener mColorListener = new ColorPickerView.OnColorChangedListener() {
		public void onColorChanged(int color) {
			mSelectedColor = color;
		};
	};

	public ColorPickerDialog(Context context, int initialColor,
			ColorObserver colorObserver, String themeId) {
		super(context);
		mColorObserver = colorObserver;
		mSelectedColor = initialColor;
		mThemeId = themeId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getContext().setTheme(android.R.style.Theme_Holo_Dialog);
		}

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_color_picker, null);

		setContentView(layout);
		// setUp must follow setContentView, because it looks up the tab views by id in that
		// layout.
		setUp(mSelectedColor);
		this.initTabs();
	}

	protected void setUp(int color) {
		mHolder = ((RelativeLayout) findViewById(R.id.holder));
		mPickerSelector = findViewById(R.id.pickerSelector);
		mManualSelector = findViewById(R.id.manualSelector);
		mListSelector = findViewById(R.id.listSelector);

		mPickerTab = (LinearLayout) findViewById(R.id.pickerTab);
		mManualTab = (LinearLayout) findViewById(R.id.manualTab);
		mListTab = (LinearLayout) findViewById(R.id.listTab);
		mCloseBtn = (ImageView) findViewById(R.id.closeBtn);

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

		// mSelectedItem is still 0 here, so showContainer(0) clears the picker indicator, sets it
		// again and builds the picker panel.
		showContainer(0);

		ColorManager cm = new ColorManager(getContext());
		// The list tab is offered only when there is an observer to notify and ColorManager holds
		// at least one saved color for this theme.
		if (mColorObserver == null
				|| cm.getColorsFromPref(mThemeId).size() == 0) {
			mListTab.setVisibility(View.GONE);
		}

	}

	protected void initTabs() {

		// showContainer(0) has already left mSelectedItem at 0, so this keeps the picker tab
		// selected.
		mSelectedItem = 0;
	}

	/**
	 * Indices 0, 1 and 2 map to the picker, manual and list indicators; any other value changes
	 * nothing.
	 */
	protected void unSelectView(int selectedIndex) {
		switch (selectedIndex) {
			case 0:
				this.mPickerSelector.setVisibility(View.INVISIBLE);
				break;
			case 1:
				this.mManualSelector.setVisibility(View.INVISIBLE);
				break;
			case 2:
				this.mListSelector.setVisibility(View.INVISIBLE);
				break;
		}
	}

	protected void selectView(int selectedIndex) {
		switch (selectedIndex) {
			case 0:
				this.mPickerSelector.setVisibility(View.VISIBLE);
				break;
			case 1:
				this.mManualSelector.setVisibility(View.VISIBLE);
				break;
			case 2:
				this.mListSelector.setVisibility(View.VISIBLE);
				break;
		}
	}

	protected void showContainer(int index) {
		// Hidden while the panel's fields are still attached; once removed, their tokens are gone.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(mHolder.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The old tab's indicator is cleared before mSelectedItem changes, because unSelectView
		// needs the old index.
		unSelectView(mSelectedItem);
		mSelectedItem = index;
		selectView(mSelectedItem);

		// Each branch removes the current panel and builds a new one. The only state carried from
		// one panel to the next is mSelectedColor.
		if (mSelectedItem == 0) {
			mHolder.removeAllViews();
			ColorPickerPanel cpp = new ColorPickerPanel(getContext(),
					mSelectedColor, new ColorPickerView.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							if (mListener != null) {
								mListener.onColorChanged(color);
							}
							// Applying a color closes the dialog, whether or not a listener was
							// set.
							ColorPickerDialog.this.dismiss();
						}
					}, mColorListener);
			mHolder.addView(cpp);
		} else if (mSelectedItem == 1) {
			mHolder.removeAllViews();
			ColorManualPanel cmp = new ColorManualPanel(getContext(),
					mSelectedColor, new ColorPickerView.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							if (mListener != null) {
								mListener.onColorChanged(color);
							}
							ColorPickerDialog.this.dismiss();
						}
					}, mColorListener);

			mHolder.addView(cmp);

		} else if (mSelectedItem == 2) {
			mHolder.removeAllViews();
			ColorListPanel clp = new ColorListPanel(getContext(),
					new ColorPickerView.OnColorChangedListener() {
						@Override
						public void onColorChanged(int color) {
							// ColorListPanel calls this when its last color is deleted. The value
							// is ignored; the view returns to the picker and the now-empty list
							// tab is hidden.
							showContainer(0);
							mListTab.setVisibility(View.GONE);
						}
					}, mColorObserver, mThemeId);
			mHolder.addView(clp);
		}
	}

	public void setOnColorChangedListener(ColorPickerView.OnColorChangedListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// onRestoreInstanceState reads the same key, and getInt yields 0 if the key is absent.
		state.putInt("mSelectedColor", mSelectedColor);
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSelectedColor = savedInstanceState.getInt("mSelectedColor");
	}

}
