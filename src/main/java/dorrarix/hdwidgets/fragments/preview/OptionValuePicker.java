/*
 * Displays a horizontally scrolling row of preview tiles for one widget option and writes the
 * tapped value into the widget model as a preview option. initialize picks a tile layout by option
 * kind (color, texture, icon or plain image), finds the current index through the component and
 * binds the inner adapter, which inflates and fills each tile. Taps go through a weakly referenced
 * click listener that saves the new index and notifies the OnOptionChangedListener. For custom
 * colors, a "colorPicker" entry opens a ColorPickerDialog; its result either reselects an existing
 * color or adds a new one and notifies the ColorObserver, which feeds refreshed values back
 * through mColorsUpdatedListener. mSelectedIndex is shared by scrolling, the selector highlight in
 * getView and click handling.
 */
package dorrarix.hdwidgets.fragments.preview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import dorrarix.hdwidgets.R;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.activities.preview.colorpicker.ColorObserver;
import dorrarix.hdwidgets.activities.preview.colorpicker.ColorPickerDialog;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.managers.WeatherIconPacksManager;
import dorrarix.hdwidgets.models.WidgetModel;
import dorrarix.hdwidgets.widgets.components.ColorManager;
import dorrarix.ui.HorizontialListView;
import dorrarix.ui.colorpicker.ColorPickerView;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.Util;
import dorrarix.weather.model.WeatherIconPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows a list of option values.  Scroll left and right to choose an option.
 */
public class OptionValuePicker extends HorizontialListView implements IBaseOptionView {

    /**
     * Dialog last opened by showColorPicker; onDetachedFromWindow dismisses it so it does not stay
     * up once the picker leaves the window.
     */
    protected ColorPickerDialog mDialog;
    protected ColorObserver mColorObserver;
    /**
     * Index into mOption.values of the model's current value, or -1 when the component finds no
     * match; getView compares it with each position to show the selector.
     */
    protected int mSelectedIndex;
    /**
     * Key under which custom colors are saved and observed; the same value goes to the
     * ColorObserver, ColorManager and ColorPickerDialog.
     */
    protected String mThemeId;
    protected WeakOnItemClickListener mItemClickListener;

    protected WidgetOption mOption;
    protected WidgetComponent mComponent;
    protected OnOptionChangedListener mListener;
    protected WidgetModel mModel;
    protected View mPreviewView;
    protected ComponentPreviewAdapterNew mAdapter;
    protected ColorManager mColorManager;

    /**
     * Called through the ColorObserver registration made in initialize: replaces the option's
     * values, recomputes the selection, centres on it (or on the first tile when the index is -1),
     * then hands the same array to the adapter so tiles redraw.
     */
    final OnColorsUpdatedListener mColorsUpdatedListener = new OnColorsUpdatedListener() {

        public void onUpdate(String[] colors) {
            mOption.values = colors;
            mSelectedIndex = mComponent.getOptionIndex(getContext(), mModel, mOption);
            if (mSelectedIndex != -1) {
                scrollToPositionCentered(mSelectedIndex);
            } else {
                scrollToPositionCentered(0);
            }
            mAdapter.setValues(colors);
        }
    };

    public OptionValuePicker(CoreActivity activity, WidgetModel model, WidgetComponent component, WidgetOption option, OnOptionChangedListener listener, ColorObserver colorObserver) {
        super(activity, null);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initialize(activity, model, component, option, listener, colorObserver);
    }

    /**
     * Can run on an existing picker: when an adapter already exists it is updated in place rather
     * than replaced.
     */
    protected void initialize(CoreActivity activity, WidgetModel model, WidgetComponent component, WidgetOption option, OnOptionChangedListener listener, ColorObserver colorObserver) {
        mComponent = component;
        mOption = option;
        mModel = model;
        mListener = listener;
        mThemeId = "dorrarix";
        mColorObserver = colorObserver;
        mItemClickListener = new WeakOnItemClickListener(this, activity);

        int layout = R.layout.preview_option_item;
        if (isOptionColor(option)) {
            layout = R.layout.preview_option_color;

            // Saved colors are stripped before the holder is registered and appended again
            // afterwards, with the picker entry added last; setRandomState treats the final tile
            // as that picker entry.
            if (mComponent.useCustomColors) {
                mColorManager = new ColorManager(activity);
                mOption.values = mColorObserver.removeSavedColor(activity, mOption.values, mThemeId);

                ColorObserver.ColorsHolder colorsHolder = new ColorObserver.ColorsHolder(mOption.values, mColorsUpdatedListener, mThemeId);
                mColorObserver.registerObservers(colorsHolder);

                String[] newValues = mColorObserver.appendSavedColor(activity, mOption.values, mThemeId);
                mOption.values = mColorObserver.addColorPicker(newValues);
            }
        } else if (isOptionTexture(option)) {
            layout = R.layout.preview_option_texture;
        } else if (isOptionIcon(option)) {
            layout = R.layout.preview_option_icon;
        }

        // Computed only after mOption.values has its final contents, since the custom color steps
        // above can change the list.
        mSelectedIndex = mComponent.getOptionIndex(activity, mModel, mOption);

        if (mAdapter == null) {
            mAdapter = new ComponentPreviewAdapterNew(activity, layout, mComponent, mOption);
            setAdapter(mAdapter);
        } else {
            mAdapter.update(layout, mComponent, mOption);
        }

        // The scroll is posted to the main looper instead of run now, so it executes after
        // initialize returns and the newly set adapter has had a chance to lay out.
        Handler handler = new Handler(activity.getMainLooper());
        Runnable r = new Runnable() {
            public void run() {
                scrollToPositionCentered(mSelectedIndex);
            }
        };

        handler.postDelayed(r, 0);

        setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Linear, case-sensitive scan; mColorListener uses it to check whether a picked "#..." string
     * is already one of the values. An empty array gives false.
     */
    public boolean isAvailable(String[] array, String value) {
        boolean found = false;
        for (String item : array) {
            if (value.equals(item)) {
                found = true;
                break;
            }
        }

        return found;

    }

    /**
     * Seeds the dialog with the color of the selected tile, or of the first tile when the index is
     * -1.
     */
    public void showColorPicker(Context context, ColorPickerView.OnColorChangedListener listener) {
        String resourceName;
        if (mSelectedIndex != -1) {
            resourceName = mOption.getPreviewResource(mSelectedIndex);
        } else {
            resourceName = mOption.getPreviewResource(0);
        }

        // A "bg_none" tile has no color to start from, so the tile at index 1 is used instead.
        if (resourceName.equalsIgnoreCase("bg_none")) {
            int newIndex = 1;
            resourceName = mOption.getPreviewResource(newIndex);
        }
        String packageName = mComponent.getResourcePackageName();

        int defaultColor = ColorManager.getColor(context, packageName, resourceName);
        // ColorManager returning 0 is treated as "no color found", and the dialog starts from
        // opaque red.
        if (defaultColor == 0) {
            defaultColor = 0xFFFF0000;
        }
        mDialog = new ColorPickerDialog(context, defaultColor, mColorObserver, mThemeId);
        mDialog.setOnColorChangedListener(listener);
        mDialog.show();
    }

    public WidgetComponent getComponent() {
        return mComponent;
    }

    public void setSelectedIndex() {

    }

    /**
     * Acts only when the model's style has this option: takes the component from that style, keyed
     * by the current component's class string, and reselects its index. It does not scroll or
     * redraw; mColorListener scrolls afterwards itself.
     */
    public void setState(Context ctx, WidgetModel model) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;
            mComponent = model.getStyle().getComponent(mComponent.getClass().toString());
            int index = mComponent.getOptionIndex(ctx, model, mOption);

            mSelectedIndex = index;
        }
    }

    /**
     * Saves the index into the model and moves the selection without notifying mListener.
     */
    public void setState(Context ctx, WidgetModel model, int index) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;

            model.savePreviewOption(mOption, index);

            mSelectedIndex = index;
        }
    }

    /**
     * Saves the raw value string but leaves mSelectedIndex unchanged.
     */
    public void setState(Context ctx, WidgetModel model, String value) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;
            model.savePreviewOption(mOption, value);
        }
    }

    /**
     * Picks a random position, applies it through setState with an index (saving it to the model)
     * and returns it to the caller.
     */
    public int setRandomState(Context ctx, WidgetModel model) {

        int count = mAdapter.getCount();

        // We're assuming that adapter's count will return at least 1
        // If it's colors, exclude the last one, since that's the color selector
        int maxRand = 0;
        if (isOptionColor(mOption) && mComponent.useCustomColors) {
            maxRand = count - 1;
        } else {
            maxRand = count;
        }

        int randomIndex = Util.getRandom(maxRand);
        setState(ctx, model, randomIndex);

        return randomIndex;
    }

    @Override
    public void setVisibility(int visibility) {
        // On becoming visible the selection and centring are applied again before the view is
        // shown.
        if (visibility == View.VISIBLE) {
            setSelection(mSelectedIndex);
            scrollToPositionCentered(mSelectedIndex);
        }
        super.setVisibility(visibility);
    }

    public WidgetOption getOption() {
        return mOption;
    }

    public void destroy() {

    }

    /**
     * Exact id match against a fixed list of color option ids; a null id gives false.
     */
    protected boolean isOptionColor(WidgetOption option) {
        return (option.id != null && (
                option.id.equals("color") ||
                        option.id.equals("color2") ||
                        option.id.equals("color_hour") ||
                        option.id.equals("color_min") ||
                        option.id.equals("color_dots") ||
                        option.id.equals("color_meridian") ||
                        option.id.equals("color_time") ||
                        option.id.equals("color_clock")));
    }

    protected boolean isOptionTexture(WidgetOption option) {
        return (option.id.equals("tile") || option.id.equals("texture") || option.id.equals("border"));
    }

    protected boolean isOptionIcon(WidgetOption option) {
        return (option.id.equals("icon"));
    }

    /**
     * Both "bg_none" and "none" count as "no value"; null gives false.
     */
    protected boolean isNone(String value) {
        return ("bg_none".equals(value) || "none".equals(value));
    }

    /**
     * Keeps its own reference to the values array; update and setValues swap it and call
     * notifyDataSetChanged.
     */
    protected class ComponentPreviewAdapterNew extends BaseAdapter {

        protected Context ctx;
        protected int layout;
        public String[] valueList;
        protected WidgetOption option;
        protected WidgetComponent component;

        public ComponentPreviewAdapterNew(Context ctx, int layout, WidgetComponent component, WidgetOption option) {
            this.component = component;
            this.option = option;
            this.valueList = option.values;

            this.ctx = ctx;
            this.layout = layout;
        }

        public int getCount() {
            return valueList.length;
        }

        public void update(int layout, WidgetComponent component, WidgetOption option) {
            this.component = component;
            this.option = option;
            this.valueList = option.values;

            this.layout = layout;

            notifyDataSetChanged();
        }

        public void setValues(String[] values) {
            this.valueList = values;
            notifyDataSetChanged();
        }

        public Object getItem(int position) {
            return valueList[position];
        }

        /**
         * Every item reports id 0.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The picker entry becomes an add icon and returns early with no selector. Other tiles
         * take their preview resource from the app's own package when it is a "none" value, and
         * from the component's resource package otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater vi =
                    (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(layout, null);

            if (position < 0) {
                L.e("Position is < 0: %s", component.getUniqueId());
            } else {

                if (isOptionColor(option)) {

                    // this hides the "raw" color box and shows the add icon
                    if (valueList[position].equals("colorPicker")) {

                        View colorBoxView = v.findViewById(R.id.colorBox);
                        ImageView iv = (ImageView) v.findViewById(R.id.image);
                        ImageView selector = (ImageView) v.findViewById(R.id.selector);

                        colorBoxView.setVisibility(View.GONE);

                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageResource(R.drawable.preview_add);
                        iv.setVisibility(View.VISIBLE);
                        selector.setVisibility(View.INVISIBLE);

                        return v;
                    }

                }

                // Any failure while filling a tile is logged and the partly filled view is still
                // returned.
                try {

                    String previewResourceName = option.getPreviewResource(position);
                    String packageName;
                    if (isNone(previewResourceName)) {
                        packageName = ctx.getPackageName();
                    } else {
                        packageName = component.getResourcePackageName();
                    }

                    if (isOptionColor(option)) {

                        setColor(v, packageName, previewResourceName);

                    } else if (isOptionTexture(option)) {

                        // A texture tile is drawn over the component's current "color" value: when
                        // that value is missing or "none" the image is hidden, otherwise the color
                        // box is tinted with it.
                        ArrayList<WidgetOption> options = component.getOptions();

                        if (!isNone(previewResourceName)) {
                            for (WidgetOption opt : options) {
                                if ("color".equals(opt.id)) {
                                    String optionValue = mComponent.getOptionValue(ctx, mModel, opt);
                                    if (optionValue == null || isNone(optionValue)) {
                                        v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
                                        continue;
                                    }
                                    String colorResourceName = opt.getPreviewResource(optionValue);
                                    setColor(v, packageName, colorResourceName);
                                }
                            }

                            v.findViewById(R.id.tile).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.texture).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.border).setVisibility(View.VISIBLE);
                        } else {
                            v.findViewById(R.id.tile).setVisibility(View.INVISIBLE);
                            v.findViewById(R.id.texture).setVisibility(View.INVISIBLE);
                            v.findViewById(R.id.border).setVisibility(View.INVISIBLE);
                            setColor(v, packageName, "bg_none");

                        }
                        ImageView iv;
                        // The "tile" option draws into the tile image; "texture" and "border" both
                        // draw into the texture image.
                        if ("tile".equals(option.id)) {
                            iv = (ImageView) v.findViewById(R.id.tile);
                        } else {
                            iv = (ImageView) v.findViewById(R.id.texture);
                        }

                        Uri uri = Util.getDrawableUri(ctx, packageName, previewResourceName);
                        iv.setImageURI(uri);
                    } else if (isOptionIcon(option)) {

                        // Here the value is an icon pack key; the preview name is the option's
                        // prefix plus the pack id, resolved in the pack's own package rather than
                        // the component's.
                        ImageView iv = (ImageView) v.findViewById(R.id.image);
                        WeatherIconPack pack = WeatherIconPacksManager.get(valueList[position]);
                        previewResourceName = option.previewResourcePrefix + pack.id;
                        Uri uri = Util.getDrawableUri(ctx, pack.packageName, previewResourceName);
                        iv.setImageURI(uri);

                    } else {

                        ImageView iv = (ImageView) v.findViewById(R.id.image);

                        L.d("PreviewResource name :%s", previewResourceName);

                        Uri uri = Util.getDrawableUri(ctx, packageName, previewResourceName);
                        iv.setImageURI(uri);
                    }

                    ImageView selector = (ImageView) v.findViewById(R.id.selector);
                    if (position == mSelectedIndex) {
                        selector.setVisibility(View.VISIBLE);
                    } else {
                        selector.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    ExceptionLogger.log(e);
                }
            }

            return v;
        }

        /**
         * A "none" name shows the app's bg_none image and hides the color box; any other name
         * shows the box filled with ColorManager's color. On failure the name and package are
         * logged with the exception.
         */
        protected void setColor(View view, String packageName, String previewResourceName) {


            View colorBoxView = view.findViewById(R.id.colorBox);

            ImageView iv = (ImageView) view.findViewById(R.id.image);

            try {
                if (isNone(previewResourceName)) {
                    iv.setVisibility(View.VISIBLE);
                    Uri uri = Util.getDrawableUri(ctx, ctx.getPackageName(), "bg_none");
                    iv.setImageURI(uri);

                    colorBoxView.setVisibility(View.GONE);
                } else {
                    iv.setVisibility(View.GONE);
                    colorBoxView.setVisibility(View.VISIBLE);

                    int color = ColorManager.getColor(ctx, packageName, previewResourceName);
                    colorBoxView.setBackgroundColor(color);
                }
            } catch (Exception e) {

                ExceptionLogger.log("previewResourceName", previewResourceName);
                ExceptionLogger.log("packageName", packageName);
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * Holds the picker and activity only through weak references, so the list's click listener
     * does not keep them alive; once either is collected, clicks do nothing.
     */
    protected static class WeakOnItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<OptionValuePicker> mmParent;
        WeakReference<CoreActivity> mmActivity;

        public WeakOnItemClickListener(OptionValuePicker parent, CoreActivity activity) {
            mmParent = new WeakReference<>(parent);
            mmActivity = new WeakReference<>(activity);
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OptionValuePicker parentView = mmParent.get();
            CoreActivity activity = mmActivity.get();

            if (parentView != null && activity != null) {
                L.d();

                // The picker entry opens the color dialog instead of becoming a selection.
                if (parentView.mOption.values[position].equals("colorPicker")) {
                    parentView.showColorPicker(parentView.getContext(), parentView.mColorListener);
                    return;
                }

                // Compared with the model's current index, so tapping the value already chosen
                // saves nothing and fires no listener.
                int idx = parentView.mComponent.getOptionIndex(activity, parentView.mModel, parentView.mOption);

                if (idx != position) {
                    parentView.mSelectedIndex = position;
                    parentView.scrollToPositionCentered(parentView.mSelectedIndex);

                    parentView.mModel.savePreviewOption(parentView.mOption, parentView.mSelectedIndex);

                    if (parentView.mListener != null) {
                        L.d();
                        parentView.mListener.onOptionChanged(parentView.mComponent, parentView.mOption);
                    }
                }
            }
        }
    }

    /**
     * Does nothing but log unless mListener is set. A color already in the list is only
     * reselected, with a toast, a listener call and a redraw. A new color is added to ColorManager
     * and saved, and observers are notified so the value list is rebuilt before it is reselected.
     */
    final ColorPickerView.OnColorChangedListener mColorListener = new ColorPickerView.OnColorChangedListener() {
        public void onColorChanged(int color) {
            if (mListener != null) {
                L.d();
                // Formats the int as uppercase hex, e.g. opaque red 0xFFFF0000 becomes
                // "#FFFF0000", the form compared against existing values.
                String hexColor = String.format("#%X", color);
                L.d("hexColor code: %s", hexColor);

                if (isAvailable(mOption.values, hexColor)) {
                    Util.makeToast(getContext(), R.string.color_already_available, Toast.LENGTH_LONG);

                    mModel.savePreviewOption(mOption, hexColor);
                    setState(getContext(), mModel);
                    scrollToPositionCentered(mSelectedIndex);

                    if (mListener != null) {
                        L.d();
                        mListener.onOptionChanged(mComponent, mOption);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // mColorManager is created in initialize only in the custom colors branch, the
                    // same branch that adds the picker entry leading here.
                    mColorManager.addColor(hexColor, mThemeId);

                    mModel.savePreviewOption(mOption, hexColor);
                    if (mColorObserver != null) {
                        L.d();
                        // Observers are notified before setState, so if they replace
                        // mOption.values during the call, the index lookup runs against the new
                        // list.
                        mColorObserver.notifyObservers(getContext());
                    }
                    setState(getContext(), mModel);
                    scrollToPositionCentered(mSelectedIndex);

                    if (mListener != null) {
                        L.d();
                        mListener.onOptionChanged(mComponent, mOption);
                    }
                }
            } else {
                L.d("Listener is null");
            }
        }
    };
}
