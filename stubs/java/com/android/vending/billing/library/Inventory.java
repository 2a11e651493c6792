// Stand-in for the in-app billing helper library (com.android.vending.billing.library), which is not
// served by Maven Central. Only the members the app calls.
package com.android.vending.billing.library;

import java.util.HashMap;
import java.util.Map;

/**
 * The items owned by the user. The stand-in's inventory never holds a purchase.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /** @return the purchase of the given SKU, or null if it is not owned */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
