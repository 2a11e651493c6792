/*
 * A seek bar for a numeric option, with the maximum read from the option's first value and a
 * percentage label beside it. setState reads the current value from the model, accepting either
 * "alpha_N" or "N", moves the bar and writes the plain number back. The listener is notified when
 * a drag ends on a new value, or on a later setState for the same model, but never on the first
 * save after construction.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.Date;

public class OptionValueSlider extends LinearLayout implements IBaseOptionView {
    /**
     * A window in milliseconds used by onProgressChanged to decide when to refresh
     * mLastProgressUpdateTime.
     */
    public static final int TIME_BETWEEN_UPDATES = 250;

    protected OnOptionChangedListener mListener;
    protected WidgetOption mOption;
    protected WidgetComponent mComponent;
    protected WidgetModel mModel;
    protected String mAlpha;
    protected int mProgress;
    /**
     * mProgress is the last saved value and mLastProgressVal the last value the bar reported.
     * mProgressSavedOnce holds back notification until one save has happened.
     */
    protected long mLastProgressUpdateTime = 0;
    protected int mLastProgressVal = 0;
    protected boolean mProgressSavedOnce = false;

    protected SeekBar mSeekbar;
    protected TextView mAlphaTextView;

    SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Saves only when the released value differs from the last saved one, and notifies because
        // saveAndNotify is true.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // save when done tracking
            if (mProgress != mLastProgressVal) {
                L.d();
                saveProgress(mLastProgressVal, true);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // The label follows every change, while the model is written only when tracking stops.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            long now = new Date().getTime();

            mLastProgressVal = progress;

            if (mProgress != progress) {
                if (mLastProgressUpdateTime + TIME_BETWEEN_UPDATES < now) {
                    mLastProgressUpdateTime = now;
                }
            }

            mAlphaTextView.setText(getAlpha(progress) + "%");
        }
    };

    public OptionValueSlider(Activity activity, WidgetModel widgetModel,
                             WidgetComponent mComponent, WidgetOption mOption,
                             OnOptionChangedListener listener) {
        super(activity);

        mListener = listener;
        this.mOption = mOption;
        this.mComponent = mComponent;
        this.mModel = widgetModel;

        // load from xml
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = layoutInflater.inflate(R.layout.preview_option_alpha,
                null);
        addView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        this.mSeekbar = (SeekBar) findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);

        // A non-numeric values[0] is logged and leaves the bar's default maximum in place.
        try {
            // set max
            int max = Integer.parseInt(this.mOption.values[0]);
            mSeekbar.setMax(max);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        // set the alpha text view
        this.mAlphaTextView = (TextView) findViewById(R.id.alpha);

        // mAlphaTextView must be assigned before this call, because setProgress can fire
        // onProgressChanged, which writes to the label.
        setState(activity, this.mModel);
    }

    /**
     * Example with max 255 and progress 200: the integer division 20000/255 gives 78, and 78/5.0 =
     * 15.6 rounds to 16, which yields 80.
     */
    protected int getAlpha(int progress) {
        /**
         * Alpha percentage = (progress * 100 / max), rounded to the nearest 5
         */
        return Math.round((progress * 100 / mSeekbar.getMax()) / 5.0f) * 5;
    }

    /**
     * "alpha_128" parses as 128. A null or unparseable value keeps the default of 255. In the
     * constructor the models match, but saveProgress still skips the listener because nothing has
     * been saved yet.
     */
    public void setState(Context ctx, WidgetModel model) {
        L.d("before - mAlpha: %s", mAlpha);

        // only notify the listener when the model is the one already assigned
        boolean doSaveProgress = mModel == model;
        mModel = model;
        this.mAlpha = mComponent.getOptionValue(ctx, mModel, mOption);
        L.d("after - mAlpha: %s", mAlpha);
        int alphaValue = 255;

        if (mAlpha != null) {
            try {
                // strip the optional alpha_ prefix
                if (mAlpha.contains("alpha_")) {
                    alphaValue = Integer.parseInt(mAlpha.replaceAll("alpha_",
                            ""));
                } else {
                    alphaValue = Integer.parseInt(mAlpha);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        // set alpha value
        L.d("setting seekbar progress - alpha: %s", alphaValue);
        this.mSeekbar.setProgress(alphaValue);

        saveProgress(alphaValue, doSaveProgress);
    }

    /**
     * Always writes the value to the model as a decimal string. The listener is called only when
     * saveAndNotify is true and an earlier save has happened.
     */
    public void saveProgress(int progress, boolean saveAndNotify) {
        L.d();
        mProgress = progress;

        mModel.savePreviewOption(mOption, "" + progress);

        if (mListener != null && mProgressSavedOnce && saveAndNotify) {
            L.d();
            mListener.onOptionChanged(mComponent, mOption);
        } else if (!saveAndNotify) {
            L.d("skipping because callListener is false");
        }

        mProgressSavedOnce = true;
    }

    @Override
    public WidgetOption getOption() {
        return mOption;
    }

    @Override
    public WidgetComponent getComponent() {
        return mComponent;
    }

    @Override
    public void setState(Context ctx, WidgetModel model, int optionIndex) {
        // Not implemented
    }

    @Override
    public void setState(Context ctx, WidgetModel model, String optionValue) {
        // Not implemented
    }

    @Override
    public int setRandomState(Context ctx, WidgetModel model) {
        // we don't pass the random values
        return -1;
    }

    @Override
    public void destroy() {
    }
}
