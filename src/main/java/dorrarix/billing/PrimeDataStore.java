/*
 * Keeps billing state in the prime shared preferences: prime-upgrade and subscription flags with
 * their last check times, one saved purchase as three strings, and a comma-joined list of
 * subscribed keys.
 */
package dorrarix.billing;

import android.content.Context;

import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

import com.android.vending.billing.library.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrimeDataStore extends SharedPrefDataStore {
	public static final String PREF_NAME = "prime";

	public PrimeDataStore(Context ctx) {
		super(ctx, PREF_NAME);
	}

	public void setIsPrimeUpgraded(boolean isPrimeUpgraded) {
		putBoolean("isPrimeUpgraded", isPrimeUpgraded);
	}

	public boolean isPrimeUpgraded() {
		return getBoolean("isPrimeUpgraded", false);
	}

	public void setLastPrimeIAPCheckTime(long checkTime) {
		putLong("lastPrimeIAPCheckTime", checkTime);
	}

	public long getLastPrimeIAPCheckTime() {
		// The default of 0 means never checked, so the time since the last check is large and the
		// first check runs.
		return getLong("lastPrimeIAPCheckTime", 0);
	}

	public void setIsSubscribed(boolean isSubscribed) {
		putBoolean("isSubscribed", isSubscribed);
	}

	public boolean isSubscribed() {
		return getBoolean("isSubscribed", false);
	}

	public void setLastSubscriptionCheckTime(long checkTime) {
		putLong("lastSubscriptionCheckTime", checkTime);
	}

	public long getLastSubscriptionCheckTime() {
		return getLong("lastSubscriptionCheckTime", 0);
	}

	/**
	 * There is one purchase slot, so saving replaces any earlier purchase.
	 */
	public void savePurchase(Purchase p) {
		putString("purchase.ItemType", p.getItemType());
		putString("purchase.OriginalJson", p.getOriginalJson());
		putString("purchase.Signature", p.getSignature());
	}

	public void erasePurchase() {
		remove("purchase.ItemType");
		remove("purchase.OriginalJson");
		remove("purchase.Signature");
	}

	/**
	 * Returns null unless all three parts are stored, and also when Purchase rejects the stored
	 * JSON.
	 */
	public Purchase getPurchase() {
		String itemType = getString("purchase.ItemType", null);
		String originalJson = getString("purchase.OriginalJson", null);
		String signature = getString("purchase.Signature", null);

		if (itemType == null || originalJson == null || signature == null) {
			return null;
		} else {
			try {
				return new Purchase(itemType, originalJson, signature);
			} catch (JSONException e) {
				L.e("Purchase exception: ", e.getMessage());
				ExceptionLogger.log("Purchase exception: ", e.getMessage());
				ExceptionLogger.log(e);
			}
		}
		return null;
	}

	/**
	 * Joins with commas and no trailing separator: ["a","b"] is stored as "a,b", and an empty list
	 * as "".
	 */
	public void setSubscribedKey(List<String> sub) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < sub.size(); i++) {
			buf.append(sub.get(i));
			if (i + 1 < sub.size()) {
				buf.append(",");
			}
		}
		putString("subscribedKeys", buf.toString());
	}

	/**
	 * String.split drops trailing empty parts but keeps one element for empty input, so a stored
	 * "" gives a one-element list holding "". Keys that contain commas come back split apart.
	 */
	public List<String> getSubscribedKeys() {
		List<String> list = new ArrayList<String>();
		String str = getString("subscribedKeys", "");
		String[] splitStr = str.split(",");
		for (String s : splitStr) {
			list.add(s);
		}
		return list;
	}

}
