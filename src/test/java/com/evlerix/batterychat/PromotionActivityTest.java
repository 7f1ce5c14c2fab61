/*
 * Drives the buy button twice: first with StoreBilling answering unpaid, then with it set to paid
 * for a single click. The unpaid click must leave the flag unset, keep the screen open and show
 * not_paid. The paid click saves the flag, returns RESULT_OK and finishes.
 */
package com.evlerix.batterychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

    @Test
    public void onlyAPaidPurchaseSavesThePromotion() {
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("batterychat", Context.MODE_PRIVATE);
        activity.findViewById(R.id.btn_buy).performClick();
        assertFalse(prefs.getBoolean("promotion", false));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.not_paid), ShadowToast.getTextOfLatestToast());

        // The paid answer is static state, so finally resets it even if the click throws, which
        // keeps later tests unpaid.
        StoreBilling.setPaidForTest(true);
        try {
            activity.findViewById(R.id.btn_buy).performClick();
        } finally {
            StoreBilling.setPaidForTest(false);
        }
        assertTrue(prefs.getBoolean("promotion", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
