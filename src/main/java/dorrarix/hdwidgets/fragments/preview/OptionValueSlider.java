/*
 * Shows a seek bar for a numeric, alpha-like option and stores the bar's value in the widget model
 * as a preview option. The constructor inflates the layout, sets the bar's maximum from the
 * option's first value and calls setState. setState reads the stored value, moves the bar to it
 * and saves it again. Dragging only records the latest value and updates the percent label; the
 * value is saved and the listener notified when the user releases the bar. mProgressSavedOnce
 * keeps the first save, made from the constructor, from firing the listener.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;

import java.util.Date;

public class OptionValueSlider extends LinearLayout implements IBaseOptionView {
    /**
     * Milliseconds added to mLastProgressUpdateTime in onProgressChanged.
     */
    public static final int TIME_BETWEEN_UPDATES = 250;

    protected WidgetOption mOption;
    protected OnOptionChangedListener mListener;
    protected WidgetComponent mComponent;
    protected WidgetModel mModel;
    protected String mAlpha;
    protected int mProgress;
    protected SeekBar mSeekbar;
    protected TextView mAlphaTextView;
    /**
     * mProgress is the last saved value; mLastProgressVal is the bar's latest value, saved on
     * release.
     */
    protected long mLastProgressUpdateTime = 0;
    protected int mLastProgressVal = 0;
    protected boolean mProgressSavedOnce = false;

    public OptionValueSlider(Activity activity, WidgetModel model, WidgetComponent component, WidgetOption option, OnOptionChangedListener listener) {

        super(activity);
        mListener = listener;
        mOption = option;
        mComponent = component;
        mModel = model;

        LayoutInflater vi =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.preview_option_alpha, null);

        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mSeekbar = (SeekBar) findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);

        try {
            // The option's first value is the bar's maximum; if it does not parse, the error is
            // logged and the bar keeps its default maximum.
            int maxAlpha = Integer.parseInt(mOption.values[0]);
            mSeekbar.setMax(maxAlpha);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        mAlphaTextView = (TextView) findViewById(R.id.alpha);

        setState(activity, mModel);
    }

    /**
     * Integer percent of the maximum, rounded to a multiple of 5: with max 255 and progress 100,
     * 10000 / 255 = 39, 39 / 5 = 7.8, which rounds to 8, giving 40.
     */
    protected int getAlpha(int progress) {
        int percent = (progress * 100) / mSeekbar.getMax();

        // round the percentage to the nearest multiple of 5
        int alpha = Math.round((percent / 5F)) * 5;

        return alpha;
    }

    public void setState(Context ctx, WidgetModel model) {

        L.d("before - mAlpha: %s", mAlpha);

        // Passing a different model object saves the value without notifying the listener.
        boolean callListener = true;

        if (mModel != model) {
            callListener = false;
        }

        mModel = model;

        mAlpha = mComponent.getOptionValue(ctx, model, mOption);

        L.d("after - mAlpha: %s", mAlpha);

        // Defaults to 255 when nothing is stored or parsing fails; "alpha_128" is read as 128.
        int alpha = 255;
        if (mAlpha != null) {
            try {
                if (mAlpha.contains("alpha_")) {
                    alpha = Integer.parseInt(mAlpha.replaceAll("alpha_", ""));
                } else {
                    alpha = Integer.parseInt(mAlpha);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        L.d("setting seekbar progress - alpha: %s", alpha);

        mSeekbar.setProgress(alpha);

        saveProgress(alpha, callListener);
    }

    /**
     * Stores the value as a decimal string. The listener fires only when callListener is true and
     * an earlier save has happened.
     */
    public void saveProgress(int progress, boolean callListener) {
        L.d();

        mProgress = progress;
        mModel.savePreviewOption(mOption, mProgress + "");

        if (mListener != null && mProgressSavedOnce && callListener) {
            L.d();
            mListener.onOptionChanged(mComponent, mOption);
        } else if (!callListener) {
            L.d("skipping because callListener is false");
        }

        mProgressSavedOnce = true;
    }

    public int setRandomState(Context ctx, WidgetModel model) {
        return -1;
    }

    public void setState(Context ctx, WidgetModel model, int index) {

    }

    public void setState(Context ctx, WidgetModel model, String value) {

    }

    public WidgetOption getOption() {
        return mOption;
    }

    public WidgetComponent getComponent() {
        return mComponent;
    }

    public void destroy() {

    }

    SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // On release, the latest bar value is saved only when it differs from the last saved
        // value.
        public void onStopTrackingTouch(SeekBar seekbar) {

            if (mProgress != mLastProgressVal) {
                L.d();

                saveProgress(mLastProgressVal, true);
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar) {

        }

        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

            long time = new Date().getTime();

            mLastProgressVal = progress;

            if (mProgress != progress) {
                if (mLastProgressUpdateTime + TIME_BETWEEN_UPDATES < time) {
                    mLastProgressUpdateTime = time;
                }
            }

            mAlphaTextView.setText(getAlpha(progress) + "%");
        }
    };
}
