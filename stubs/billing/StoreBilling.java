// Stand-in for the store's billing (Google Play Billing, not served here). It answers unpaid:
// no purchase is ever paid unless a test itself calls setPaidForTest.
package billing;

import android.app.Activity;

public class StoreBilling {
    private static boolean paid;

    public static void setPaidForTest(boolean paid) {
        StoreBilling.paid = paid;
    }

    // Buys the product; true when the purchase is paid
    public static boolean purchase(Activity activity, String product) {
        return paid;
    }
}
