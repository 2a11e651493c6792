/*
 * Builds a card view for one WidgetPack. The two-argument constructor sets layout params, inflates
 * the layout from getLayout into itself, fills the title, description and new/free tags, and posts
 * image loading to the main thread. Tapping the card or its install button opens the pack's link
 * and logs an analytics event with its package name. Subclasses can change the layout and params
 * by overriding getLayout and setLayoutParams, which run inside this constructor.
 */
package dorrarix.hdwidgets.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import dorrarix.DorrarixAppImpl;
import dorrarix.VolleyApp;
import dorrarix.hdwidgets.HDWidgetsAppImpl;
import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class AddonView extends FrameLayout {

    /**
     * Inflates nothing and sets no listener, so a view built this way has no content.
     */
    public AddonView(Context context) {
        super(context);
    }

    public AddonView(Context context, final WidgetPack addon) {
        super(context);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // An overriding setLayoutParams in a subclass gets this call before the subclass
        // constructor body runs.
        setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated layout becomes a child of this FrameLayout,
        // so the findViewById calls below search it.
        inflater.inflate(getLayout(), this, true);

        // get UI elements
        final TextView freeTag = (TextView) findViewById(R.id.freeTag);
        final TextView newTag = (TextView) findViewById(R.id.newTag);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView descView = (TextView) findViewById(R.id.description);
        Button installBtn = (Button) findViewById(R.id.installBtn);

        // load images on the UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The Runnable runs later on the main looper. The image views it looks up already exist,
        // because inflation happened above in the constructor.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final NetworkImageView bgImg = (NetworkImageView) findViewById(R.id.bg);
                final NetworkImageView image = (NetworkImageView) findViewById(R.id.image);
                final NetworkImageView appIconImage = (NetworkImageView) findViewById(R.id.appIcon);

                // All three images are fetched through the app's Volley ImageLoader, cast from the
                // HDWidgets app object.
                ImageLoader imageLoader = ((VolleyApp)HDWidgetsAppImpl.getApp()).getImageLoader();
                bgImg.setImageUrl(addon.getBgUrl(), imageLoader);
                image.setImageUrl(addon.getImageUrl(), imageLoader);
                appIconImage.setImageUrl(addon.getAppIconUrl(), imageLoader);
            }
        });

        // set text content
        titleView.setText(addon.getTitle());
        descView.setText(addon.getDescription());

        newTag.setVisibility(addon.isNew() ? VISIBLE : GONE);
        freeTag.setVisibility(addon.isFree() ? VISIBLE : GONE);

        // One listener is shared by the card and the install button, so both open the same link
        // and log the same event.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the addon link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addon.getLink()));
                // The activity is started from the application context rather than an Activity,
                // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DorrarixAppImpl.getAppContext().startActivity(intent);

                // log analytics event
                HDWAnalyticsUtil.logThemeClicked(addon.getPackageName());
            }
        };

        setOnClickListener(onClickListener);
        installBtn.setOnClickListener(onClickListener);
    }

    /**
     * Called from the constructor before subclass fields are set, so an override should return a
     * value that depends on no instance state.
     */
    protected int getLayout() {
        return R.layout.promo_card;
    }

}
