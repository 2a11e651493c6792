// Stand-in for the in-app billing helper library (com.android.vending.billing.library), which is not
// served by Maven Central. Only the members the app calls; decoding is handed to android.util.Base64.
package com.android.vending.billing.library;

/**
 * Base64 decoding for the billing protocol.
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
