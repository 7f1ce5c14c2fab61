/*
 * Robolectric tests of MainActivity's battery display and of where its chat and buy buttons lead.
 * Each test gets a fresh activity from start, and battery levels arrive as system broadcasts. The
 * "promotion" flag in the "batterychat" preferences changes the routing.
 */
package com.evlerix.batterychat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getSharedPreferences("batterychat", Context.MODE_PRIVATE);
    }

    /**
     * Shared with ChatActivityTest. Level over scale gives the percent, so 5 of 100 shows as "5%".
     * The broadcast is delivered through the main looper, hence the idle before returning.
     */
    static void battery(Activity activity, int level) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickChat() {
        activity.findViewById(R.id.btn_chat).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reports
        // only the start caused by this click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void batteryLevelAndBuyButton() {
        battery(activity, 5);
        assertEquals("5%", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy9).getVisibility());

        // Once promoted, the button hides on the next level and the chat opens even at 50%.
        prefs.edit().putBoolean("promotion", true).commit();
        battery(activity, 50);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_buy9).getVisibility());
        assertEquals(ChatActivity.class.getName(), clickChat()); // promoted, through the ad
    }

    @Test
    public void chatButtonRoutesByBatteryAndPromotion() {
        battery(activity, 10);
        assertEquals(ChatActivity.class.getName(), clickChat()); // through the loaded ad
        assertEquals(ChatActivity.class.getName(), clickChat()); // the ad is spent: at once

        // From 11%, an unpromoted chat click starts PromotionActivity instead, for a result with
        // code 99.
        battery(activity, 11);
        assertEquals(PromotionActivity.class.getName(), clickChat());
        assertEquals(99, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // No new broadcast is sent, so the flag is read at click time rather than when the level
        // arrives.
        prefs.edit().putBoolean("promotion", true).commit();
        assertEquals(ChatActivity.class.getName(), clickChat());
    }

    @Test
    public void buyButtonOpensPromotionAndItsResultHidesTheButton() {
        battery(activity, 50);
        activity.findViewById(R.id.btn_buy9).performClick();
        ShadowActivity.IntentForResult promotion = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PromotionActivity.class.getName(), promotion.intent.getComponent().getClassName());
        assertEquals(99, promotion.requestCode);

        // A cancelled result leaves the button visible; RESULT_OK hides it without another battery
        // broadcast.
        shadowOf(activity).receiveResult(promotion.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy9).getVisibility());
        shadowOf(activity).receiveResult(promotion.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_buy9).getVisibility());
    }
}
