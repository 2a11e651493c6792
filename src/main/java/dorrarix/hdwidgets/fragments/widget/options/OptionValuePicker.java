/*
 * A horizontally scrolling strip of preview tiles for a single widget option: colors,
 * tile/texture/border images, weather icon packs, or plain preview images. Tapping a tile saves
 * that position into the model's preview options and calls the OnOptionChangedListener. For color
 * options whose component uses custom colors, the value list is rebuilt from ColorHelper's saved
 * colors plus a color picker entry. Choosing that entry opens ColorPickerDialog, and
 * mColorListener saves the chosen hex color and refreshes the selection. mSelectedIndex is shared
 * by the click handler, the scrolling calls and the adapter, which draws the selector on that
 * position.
 */
package dorrarix.hdwidgets.fragments.widget.options;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.activities.CoreActivity;
import dorrarix.hdwidgets.components.WidgetComponent;
import dorrarix.hdwidgets.components.WidgetOption;
import dorrarix.hdwidgets.fragments.widget.colorpicker.ColorHelper;
import dorrarix.hdwidgets.fragments.widget.colorpicker.ColorPickerDialog;
import dorrarix.hdwidgets.lib.R;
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
import java.util.List;

public class OptionValuePicker extends HorizontialListView implements IBaseOptionView {
    protected WidgetComponent mComponent;
    protected WidgetOption mOption;
    protected WidgetModel mModel;
    protected OnOptionChangedListener mListener;
    protected WeakOnItemClickListener mItemClickListener;
    protected ComponentPreviewAdapterNew mAdapter;
    protected int mSelectedIndex;
    protected ColorHelper mColorHelper;
    protected ColorPickerDialog mDialog;
    protected String mThemeId;
    protected ColorManager mColorManager;
    protected View mPreviewView;

    /**
     * Called through the ColorsHolder registered in initialize. It swaps in the new value array,
     * recomputes the selection from the model, and scrolls to the start when getOptionIndex
     * returns -1 (current value not in the list). The adapter gets the same array so its positions
     * match mOption.values.
     */
    final OnColorsUpdatedListener mColorsUpdatedListener = new OnColorsUpdatedListener() {
        @Override
        public void onUpdate(String[] values) {
            mOption.values = values;
            mSelectedIndex = mComponent.getOptionIndex(getContext(), mModel, mOption);
            if (mSelectedIndex != -1) {
                OptionValuePicker.this.scrollToPositionCentered(mSelectedIndex);
            } else {
                OptionValuePicker.this.scrollToPositionCentered(0);
            }
            mAdapter.setValues(values);
        }
    };
    /**
     * Callback for when a color is chosen in the color picker dialog.
     */
    final ColorPickerView.OnColorChangedListener mColorListener = new ColorPickerView.OnColorChangedListener() {
        @Override
        public void onColorChanged(int color) {
            // "#%X" formats the int as uppercase hex without zero padding, so opaque red
            // 0xFFFF0000 becomes "#FFFF0000". isAvailable then compares that string exactly, case
            // included, against the existing values.
            if (mListener != null) {
                L.d();
                String placeholder = "#%X";
                String hexColor =
                        String.format(placeholder, color);
                L.d("hexColor code: %s", hexColor);

                boolean isAvailable = isAvailable(mOption.values, hexColor);

                // The color is already listed, so nothing is added to ColorManager. The value is
                // only saved and reselected, and the adapter is redrawn to move the selector.
                if (isAvailable) {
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
                    // A new color is stored under mThemeId before it is saved as the preview
                    // value. mColorHelper, with which this view registered a holder, is then
                    // notified.
                    mColorManager.addColor(hexColor, mThemeId);
                    mModel.savePreviewOption(mOption, hexColor);

                    if (mColorHelper != null) {
                        L.d();
                        mColorHelper.notifyHolder(OptionValuePicker.this.getContext());
                    }
                    // setState recomputes mSelectedIndex from the model that now holds hexColor,
                    // so the scroll below lands on the new entry.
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

    /**
     * Fills its parent and leaves all setup to initialize.
     */
    public OptionValuePicker(CoreActivity context, WidgetModel widgetModel, WidgetComponent mComponent,
                             WidgetOption option, OnOptionChangedListener listener, ColorHelper colorHelper) {
        super(context, null);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initialize(context, widgetModel, mComponent, option, listener, colorHelper);
    }

    /**
     * The parameter mComponent shadows the field, hence this.mComponent on the first assignment.
     * Values are rewritten before the selected index and adapter are set up, so both see the final
     * list.
     */
    protected void initialize(CoreActivity context, WidgetModel widgetModel, WidgetComponent mComponent,
                              WidgetOption option, OnOptionChangedListener listener, ColorHelper colorHelper) {
        this.mComponent = mComponent;
        mOption = option;
        mModel = widgetModel;
        mListener = listener;
        mThemeId = "dorrarix";
        mColorHelper = colorHelper;

        //Create a weak listener
        mItemClickListener = new WeakOnItemClickListener(this, context);

        int layoutId = R.layout.preview_option_item;
        if (isOptionColor(option)) {
            layoutId = R.layout.preview_option_color;
            // The order matters. Saved colors are first stripped so the registered holder starts
            // from the base list, then they are appended again, then the picker entry is added.
            // The picker entry gives the list one more position than there are colors.
            if (mComponent.useCustomColors) {
                mColorManager = new ColorManager(context);
                mOption.values = mColorHelper.removeSavedColor(
                        context, mOption.values, mThemeId);
                ColorHelper.ColorsHolder holder = new ColorHelper.ColorsHolder(
                        mOption.values, mColorsUpdatedListener, mThemeId);
                mColorHelper.registerHolder(holder);
                String[] newArray = mColorHelper.appendSavedColor(context,
                        mOption.values, mThemeId);
                mOption.values = mColorHelper.addColorPicker(newArray);
            }

        } else if (isOptionTexture(option)) {
            layoutId = R.layout.preview_option_texture;
        } else if (isOptionIcon(option)) {
            layoutId = R.layout.preview_option_icon;
            setIconValues();
        }

        // Computed after mOption.values is final, so the index refers to adapter positions.
        mSelectedIndex = mComponent.getOptionIndex(context, mModel, mOption);
        // A repeated call updates the existing adapter in place instead of replacing it.
        if (mAdapter == null) {
            mAdapter = new ComponentPreviewAdapterNew(context, layoutId,
                    mComponent, mOption);
            setAdapter(mAdapter);
        } else {
            mAdapter.update(layoutId, mComponent, mOption);
        }
        // A zero delay still defers the scroll to a later main-loop message, after the adapter has
        // been set on this view.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OptionValuePicker.this.scrollToPositionCentered(mSelectedIndex);
            }
        }, 0);
        this.setOnItemClickListener(mItemClickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismiss the color picker dialog along with the view
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Linear scan with exact String equality. An empty array gives false, and the scan stops at
     * the first match.
     */
    public boolean isAvailable(String[] basicList, String newColor) {
        boolean available = false;
        for (String r : basicList) {
            if (newColor.equals(r)) {
                available = true;
                break;
            }
        }
        return available;
    }

    /**
     * The dialog's starting color comes from the selected entry's preview resource, or entry 0
     * when nothing is selected. A "bg_none" entry is skipped in favour of entry 1. A lookup that
     * yields 0 is replaced by red.
     */
    public void showColorPicker(Context context, ColorPickerView.OnColorChangedListener colorListener) {
        String colorResName = null;
        if (mSelectedIndex != -1) {
            colorResName = mOption.getPreviewResource(mSelectedIndex);
        } else {
            colorResName = mOption.getPreviewResource(0);
        }

        if (colorResName.equalsIgnoreCase("bg_none")) {
            colorResName = mOption.getPreviewResource(1);
        }

        int defaultColor = ColorManager.getColor(context, mComponent.getResourcePackageName(), colorResName);

        // Fall back to red when no color was found
        if (defaultColor == 0) {
            defaultColor = Color.RED;
        }

        mDialog = new ColorPickerDialog(context, defaultColor, mColorHelper,
                mThemeId);
        mDialog.setOnColorChangedListener(colorListener);
        mDialog.show();
    }

    public WidgetComponent getComponent() {
        return mComponent;
    }

    /**
     * Does nothing unless the model's style has this option. Otherwise the component is fetched
     * again from the new model's style by its class-name string, so the index is read from the
     * component that belongs to that model.
     */
    public void setState(Context ctx, WidgetModel model) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;
            mComponent = mModel.getStyle().getComponent(
                    mComponent.getClass().toString());

            mSelectedIndex = mComponent.getOptionIndex(ctx, model, mOption);
        }
    }

    /**
     * Saves the index into the model and uses it directly as the selection. The adapter is not
     * told to redraw here.
     */
    public void setState(Context ctx, WidgetModel model, int optionIndex) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;
            mModel.savePreviewOption(mOption, optionIndex);
            mSelectedIndex = optionIndex;
        }
    }

    /**
     * Saves the raw value string only. mSelectedIndex keeps its old value until setState(ctx,
     * model) recomputes it.
     */
    public void setState(Context ctx, WidgetModel model, String optionValue) {
        if (model.getStyle().hasOption(mOption)) {
            mModel = model;
            mModel.savePreviewOption(mOption, optionValue);
        }
    }

    /**
     * With custom colors the adapter holds one extra entry from addColorPicker, so the random
     * range is one shorter than getCount(). The drawn index is saved through setState(ctx, model,
     * index) and returned.
     */
    public int setRandomState(Context ctx, WidgetModel model) {
        int max = isOptionColor(mOption) && mComponent.useCustomColors ? mAdapter.getCount() - 1 : mAdapter.getCount();
        int random = Util.getRandom(max);
        setState(ctx, model, random);

        return random;
    }

    /**
     * On becoming visible, selection and centring are restored from mSelectedIndex before the view
     * is shown.
     */
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            setSelection(mSelectedIndex);
            scrollToPositionCentered(mSelectedIndex);
        }

        super.setVisibility(visibility);
    }

    public WidgetOption getOption() {
        return mOption;
    }

    /**
     * A null id is never a color option.
     */
    protected boolean isOptionColor(WidgetOption option) {
        return option.id != null && (option.id.equals("color") || option.id.equals("color2")
                || option.id.equals("color_hour") || option.id.equals("color_min")
                || option.id.equals("color_dots") || option.id.equals("color_meridian")
                || option.id.equals("color_time") || option.id.equals("color_clock"));
    }

    protected boolean isOptionTexture(WidgetOption option) {
        return option.id.equals("tile")
                || option.id.equals("texture")
                || option.id.equals("border");
    }

    public boolean isOptionIcon() {
        if (mOption != null) {
            return isOptionIcon(mOption);
        }
        return false;
    }

    protected boolean isOptionIcon(WidgetOption option) {
        return option.id.equals("icon");
    }

    /**
     * Both "bg_none" and "none" count as the empty choice.
     */
    protected boolean isNone(String name) {
        return "bg_none".equals(name)
                || "none".equals(name);
    }

    /**
     * Replaces the option's values with the unique ids of the packs returned by
     * WeatherIconPacksManager, in that order. Position i therefore maps to the i-th pack, and
     * getView looks the pack up by that id.
     */
    protected void setIconValues() {
        if (isOptionIcon(mOption)) {
            //Grab the ids
            List<WeatherIconPack> packs = WeatherIconPacksManager.get(HDWidgetsAppImpl.getAppContext());
            mOption.values = new String[packs.size()];
            int i = 0;
            for (WeatherIconPack pack : packs) {
                mOption.values[i] = pack.getUniqueId();
                ++i;
            }
        }
    }

    public void setSelectedIndex() {
        //Do nothing here.
    }

    @Override
    public void destroy() {
        //Do nothing here
    }

    /**
     * valueList starts as the option's values array and is replaced by setValues when custom
     * colors change. getCount and getItem read only valueList, and every item id is 0.
     */
    protected class ComponentPreviewAdapterNew extends BaseAdapter {
        protected WidgetComponent component;
        protected WidgetOption option;
        protected int layout;
        public String[] valueList;
        protected Context ctx;

        public ComponentPreviewAdapterNew(Context ctx, int layoutId,
                                          WidgetComponent component, WidgetOption option) {

            this.component = component;
            this.option = option;
            this.valueList = option.values;

            this.ctx = ctx;
            this.layout = layoutId;

        }

        public int getCount() {
            return valueList.length;
        }

        public Object getItem(int position) {
            return valueList[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public void update(int layoutId, WidgetComponent component,
                           WidgetOption option) {
            this.component = component;
            this.option = option;
            this.valueList = option.values;
            this.layout = layoutId;

            notifyDataSetChanged();
        }

        public void setValues(String[] updatedValues) {
            this.valueList = updatedValues;
            notifyDataSetChanged();
        }

        /**
         * A new item view is inflated on every call. The item layout was chosen in initialize to
         * match the option type.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layout, null);

            // A negative position gets the bare inflated layout and is logged with the component
            // id.
            if (position < 0) {
                L.e("Position is < 0: %s", component.getUniqueId());
                return view;
            }

            if (isOptionColor(this.option)) {
                View colorBox = view.findViewById(R.id.colorBox);
                ImageView none = (ImageView) view.findViewById(R.id.image);
                ImageView selector = (ImageView) view
                        .findViewById(R.id.selector);

                //# If it is the color picker entry
                if (position >= valueList.length || valueList[position].equals("colorPicker")) {
                    colorBox.setVisibility(View.GONE);

                    none.setScaleType(ImageView.ScaleType.FIT_XY);

                    none.setImageResource(R.drawable.preview_add);
                    none.setVisibility(View.VISIBLE);
                    selector.setVisibility(View.INVISIBLE);

                    return view;
                }

            }

            try {
                String previewResourceName;
                String packageName;

                previewResourceName = option.getPreviewResource(position);

                // The empty choice is drawn from the app's own package, while every other preview
                // comes from the component's resource package.
                if (isNone(previewResourceName)) {
                    packageName = ctx.getPackageName();
                } else {
                    packageName = component.getResourcePackageName();
                }

                if (isOptionColor(this.option)) {
                    setColor(view,packageName,previewResourceName);

                } else if (isOptionTexture(this.option)) {
                    // Non-empty textures are tinted with the current value of the component's
                    // "color" option, if any. An empty or missing color hides the color image.
                    ArrayList<WidgetOption> options = this.component.getOptions();

                    if (isNone(previewResourceName)) {
                        //Hide the tile and texture
                        view.findViewById(R.id.tile).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.texture).setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.border).setVisibility(View.INVISIBLE);

                        //Use the none resource name.
                        setColor(view,packageName,"bg_none");
                    } else {
                        for (WidgetOption opt : options) {
                            if ("color".equals(opt.id)) {
                                String optionValue = mComponent.getOptionValue(ctx, mModel, opt);
                                if (optionValue != null && !isNone(optionValue)) {
                                    setColor(view, packageName, opt.getPreviewResource(optionValue));
                                } else {
                                    //Hide the color preview
                                    view.findViewById(R.id.image).setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        //Show the tile, texture and border
                        view.findViewById(R.id.tile).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.texture).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.border).setVisibility(View.VISIBLE);
                    }

                    // Only "tile" draws into the tile view, from the app package. "texture" and
                    // "border" both draw into the texture view, from the package chosen above.
                    ImageView img = (ImageView) view.findViewById("tile".equals(option.id) ? R.id.tile : R.id.texture);
                    packageName = "tile".equals(option.id) ? ctx.getPackageName() : packageName;
                    img.setImageURI(Util.getDrawableUri(ctx, packageName, previewResourceName));
                } else if (isOptionIcon(this.option)) {
                    ImageView icons = (ImageView) view
                            .findViewById(R.id.image);

                    // The resource name is the option's previewResourcePrefix followed by pack.id,
                    // resolved in the pack's own package.
                    WeatherIconPack pack = WeatherIconPacksManager.get(valueList[position]);
                    String resName = option.previewResourcePrefix + pack.id;
                    icons.setImageURI(Util.getDrawableUri(ctx, pack.packageName, resName));


                } else {
                    ImageView image = (ImageView) view
                            .findViewById(R.id.image);
                    L.d("PreviewResource name :%s", previewResourceName);

                    image.setImageURI(Util.getDrawableUri(ctx, packageName, previewResourceName));
                }


                ImageView selector = (ImageView) view
                        .findViewById(R.id.selector);

                // Only the entry at mSelectedIndex shows the selector, so changing the selection
                // needs notifyDataSetChanged to move it.
                if (position == mSelectedIndex) {
                    selector.setVisibility(View.VISIBLE);
                } else {
                    selector.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                // Any failure during binding is logged, and the partly filled view is still
                // returned so the list keeps its size.
                ExceptionLogger.log(e);
            }

            return view;
        }

        /**
         * Shows either the app's "bg_none" image or a solid box filled with the color resolved
         * from the given package and resource name. Failures are logged together with both names.
         */
        protected void setColor(View view, String packageName, String previewResourceName) {
            //get color - value
            View colorBox = view.findViewById(R.id.colorBox);
            ImageView none = (ImageView) view.findViewById(R.id.image);
            try {
                if (isNone(previewResourceName)) {
                    none.setVisibility(View.VISIBLE);
                    none.setImageURI(Util.getDrawableUri(ctx, ctx.getPackageName(), "bg_none"));
                    colorBox.setVisibility(View.GONE);
                } else {
                    none.setVisibility(View.GONE);
                    colorBox.setVisibility(View.VISIBLE);
                    colorBox.setBackgroundColor(ColorManager.getColor(ctx, packageName, previewResourceName));
                }
            } catch (Exception e) {
                ExceptionLogger.log("previewResourceName", previewResourceName);
                ExceptionLogger.log("packageName", packageName);
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * Holds the picker and activity only through weak references, so this listener does not keep
     * them reachable. Clicks are ignored once either has been collected.
     */
    protected static class WeakOnItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<OptionValuePicker> mParent;
        WeakReference<CoreActivity> mActivity;

        public WeakOnItemClickListener(OptionValuePicker parent, CoreActivity activity) {
            mParent = new WeakReference<OptionValuePicker>(parent);
            mActivity = new WeakReference<CoreActivity>(activity);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OptionValuePicker optionPicker = mParent.get();
            CoreActivity activity = mActivity.get();

            if (optionPicker == null || activity == null) {
                return;
            }
            L.d();
            // The picker entry opens the dialog instead of saving a value. mColorListener then
            // handles the result.
            if (optionPicker.mOption.values[position].equals("colorPicker")) {
                optionPicker.showColorPicker(optionPicker.getContext(), optionPicker.mColorListener);
            } else if (optionPicker.mComponent.getOptionIndex(activity, optionPicker.mModel, optionPicker.mOption) != position) {
                optionPicker.mSelectedIndex = position;

                optionPicker.scrollToPositionCentered(optionPicker.mSelectedIndex);

                optionPicker.mModel.savePreviewOption(optionPicker.mOption,
                        optionPicker.mSelectedIndex);
                optionPicker.mAdapter.notifyDataSetChanged();

                if (optionPicker.mListener != null) {
                    L.d();
                    optionPicker.mListener.onOptionChanged(optionPicker.mComponent,
                            optionPicker.mOption);
                }
            }
        }
    }
}
