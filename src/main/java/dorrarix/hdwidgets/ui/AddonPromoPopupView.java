/*
 * Shows an addon as a promo card that fills its FrameLayout parent. It reuses AddonView's
 * inflation and click handling but hides the install button.
 */
package dorrarix.hdwidgets.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import dorrarix.hdwidgets.lib.R;
import dorrarix.hdwidgets.models.WidgetPack;

public class AddonPromoPopupView extends AddonView {

    public AddonPromoPopupView(Context context) {
        super(context);
    }

    public AddonPromoPopupView(Context context, WidgetPack addon) {
        super(context, addon);
        Button installBtn = (Button) findViewById(R.id.installBtn);
        installBtn.setVisibility(View.GONE); // hide the install btn, entire card is clickable
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // AddonView's constructor calls this with AbsListView params. Because the argument is
        // ignored, every call ends up as MATCH_PARENT in both directions.
        super.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayout() {
        return R.layout.promo_card;
    }

}
