/*
 * Promotes one widget-pack add-on from a remote promo JSON, handing the request URL and check
 * interval to the superclass. setView picks the add-on and stores it in mPromotedAddon, which
 * getLink and the analytics callbacks then read, so setView must run before getLink. When no promo
 * popup is shown, the listener starts a checking-in popup on the UI thread instead.
 */
package dorrarix.hdwidgets.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import dorrarix.hdwidgets.managers.WidgetPackManager;
import dorrarix.hdwidgets.models.WidgetPack;
import dorrarix.hdwidgets.ui.AddonPromoPopupView;
import dorrarix.hdwidgets.util.HDWAnalyticsUtil;
import dorrarix.notifications.IUserPreference;
import dorrarix.notifications.PromoNotifier;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HDWPromoNotifier extends PromoNotifier implements IUserPreference {
	
	public static final String URL = "http://promo.example/promo/promo-v3.json";
	public static final int HOURS_BETWEEN_CHECKS = 24;
	public static final String PREF_NAME = "promo-notifier-pref";
	public static final String DATA_STORE_NAME = "promo-notifier-ds";

	protected WidgetPack mPromotedAddon;

	/**
	 * The context must be an Activity, because popupNotShown casts it in order to run the fallback
	 * on the UI thread.
	 */
	public HDWPromoNotifier(final Context activityCtx) {
		super(activityCtx, DATA_STORE_NAME, PREF_NAME, WidgetPackManager.getRequestUrl(URL), HOURS_BETWEEN_CHECKS);
		setListener(new PromoNotifier.PromoNotifierListener() {

			@Override
			public void popupShown(int popupId) {
				HDWAnalyticsUtil.logPromoPopupShown(popupId, (mPromotedAddon != null ? mPromotedAddon.getPackageName() : "null"));
			}

			@Override
			public void popupNotShown() {
				((Activity)activityCtx).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						new HDWCheckingInNotifier(activityCtx).attemptToShowPopup(activityCtx);
					}
				});
			}

			@Override
			public void itemClicked(int popupId, String linkText) {
				HDWAnalyticsUtil.logPromoPopupItemClicked(popupId, linkText, (mPromotedAddon != null ? mPromotedAddon.getPackageName() : "null"));
			}
		});
	}

	@Override
	protected boolean shouldShowPopup(JSONObject json) {
		// Requires the pack list to be loaded, since getPromotedAddon matches names against it.
		return WidgetPackManager.arePacksLoaded() && json != null;
	}
	
	@Override
	public boolean setView(Context ctx, AlertDialog.Builder builder, int id, JSONObject app) throws Exception {
		//get the addon that should be promoted (null if all listed addons are installed)
		mPromotedAddon = getPromotedAddon(app.getJSONObject("app"));

		if (mPromotedAddon == null) return false;
		//set view
		builder.setView(new AddonPromoPopupView(ctx, mPromotedAddon));
		return true;
	}
	
	@Override
	protected String getLink(JSONObject json) {
		return mPromotedAddon.getLink();
	}

	/**
	 * Returns the first listed add-on that is known and not installed, matching package names
	 * case-insensitively; for ["a","b"] with a installed and b not, it returns b. pack is not
	 * reset between entries, so an unmatched name re-tests the previous match. A missing "addons"
	 * key throws.
	 */
	protected WidgetPack getPromotedAddon(JSONObject json) throws Exception {		
		if (!json.has("addons")) throw new Exception("Addons JSON missing can't show promo popup");
		JSONArray addons = json.getJSONArray("addons");
		List<WidgetPack> packs = WidgetPackManager.getPacks();
		WidgetPack pack = null;
		for (int i=0; i < addons.length(); i++) {
			String packageName = addons.getString(i);
			//get pack
			for (WidgetPack p : packs) {
				if (packageName.equalsIgnoreCase(p.getPackageName())) {
					pack = p;
					break;
				}
			}
			if (pack != null && !pack.isInstalled()) return pack;
		}
		return null;
	}
}
