/*
 * Shows a seek bar for one widget option whose value is stored as "alpha_" followed by a number.
 * setState reads the option through the component, parses it and moves the bar, and every save
 * writes "alpha_<progress>" into the model's preview options and notifies the listener. While the
 * user drags, progress is only recorded; it is saved once, when the touch ends. The constructor
 * inflates the layout before loading state, so the seek bar exists before setState touches it.
 */
package dorrarix.hdwidgets.activities.preview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;

import java.util.Date;

public class OptionValueSlider extends LinearLayout implements IBaseOptionView {
	protected WidgetOption option;
	protected IOptionListener listener;
	protected WidgetComponent component;
	protected WidgetModel model;
	
	protected String optionValue;
	/**
	 * Last value passed to saveProgress; compared with the dragged value so that releasing the bar
	 * without a change saves nothing.
	 */
	protected int savedProgress;
	protected SeekBar seekBar;
	protected long lastProgressUpdateTime = 0;
	protected int lastProgressValue = 0;
	
	public static final int TIME_BETWEEN_UPDATES = 250;
	
	public OptionValueSlider(Activity activity, WidgetModel model,
			WidgetComponent component, WidgetOption option, IOptionListener listener) {
		super(activity);

		this.listener = listener;
		this.option = option;		
		this.component = component;
		this.model = model;
		setView(activity);
	}	

	protected void setView(Context ctx) {
		LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.preview_option_alpha, null);
		addView(view);	
		setData(ctx);
	}

	private void setData(Context ctx) {
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(mSeekListener);
		setState(ctx, model);
	}

	@Override
	public void setState(Context ctx, WidgetModel model) {
		this.model = model;
		optionValue = component.getOptionValue(ctx, model, option);
		// Default when the option has no value or cannot be parsed: "alpha_128" gives 128, "128"
		// gives 128, and "abc" throws inside the try and leaves 255.
		int alpha = 255;
		if (optionValue != null) {
			try {
				if (optionValue.contains("alpha_")) {
					alpha = Integer.parseInt(optionValue.replaceAll("alpha_", ""));
				} else {
					alpha = Integer.parseInt(optionValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setSeekbarProgress(alpha);
	}
	
	public void setSeekbarProgress(int progress) {
		seekBar.setProgress(progress);
		// Saving here means every setState call, including the one made during construction,
		// writes the option back and fires the listener.
		saveProgress(progress);
	}
	
	public void saveProgress(int progress) {
		savedProgress = progress;
		model.savePreviewOption(option, "alpha_" + progress);
		if (listener != null) {
			listener.onOptionChanged(component, option);		
		}
	}
	
	@Override
	public void setRandomState(Context ctx, WidgetModel model) {}

	@Override
	public WidgetOption getOption() {
		return option;
	}

	@Override
	public WidgetComponent getComponent() {
		return component;
	}
	
	@Override
	public void destroy() {}
	
	// Listeners
	
	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekbar, int progress, boolean isByUser) {
			long now = new Date().getTime();
			
			// Kept for onStopTrackingTouch, which saves it; nothing is saved while the thumb is
			// still moving.
			lastProgressValue = progress;
			if (savedProgress != progress && lastProgressUpdateTime + TIME_BETWEEN_UPDATES < now) {
				lastProgressUpdateTime = now;
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar) {}

		public void onStopTrackingTouch(SeekBar seekbar) {
			if (savedProgress != lastProgressValue) {
				saveProgress(lastProgressValue);
			}
		}		
	};

}
