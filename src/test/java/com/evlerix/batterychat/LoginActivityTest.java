/*
 * Robolectric tests of LoginActivity's continue button. login types a nickname, clicks and drains
 * the main looper. An accepted name lands in the "batterychat" preferences with a generated
 * keyUser, and the screen finishes with RESULT_OK.
 */
package com.evlerix.batterychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("batterychat", Context.MODE_PRIVATE);

    private LoginActivity login(String nickname) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nicknameText)).setText(nickname);
        activity.findViewById(R.id.btn_continue).performClick();
        // Runs the callbacks the click posted to the main thread, such as the one setting the
        // result; without it the checks would run too early.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void nicknameIsSavedWithAKeptUserKey() {
        LoginActivity activity = login("Ann");
        assertEquals("Ann", prefs.getString("nickname", null));
        String userKey = prefs.getString("keyUser", null);
        assertNotNull(userKey);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode()); // once subscribed to the topic
        assertTrue(activity.isFinishing());

        // A second sign-in replaces the nickname but keeps the key made the first time.
        login("Anna");
        assertEquals("Anna", prefs.getString("nickname", null));
        assertEquals(userKey, prefs.getString("keyUser", null));
    }

    @Test
    public void nicknameOfTwoCharactersDoesNothing() {
        // Two characters are refused: nothing is saved and the screen stays open. With "Ann"
        // above, three characters are enough.
        LoginActivity activity = login("Al");
        assertNull(prefs.getString("nickname", null));
        assertFalse(activity.isFinishing());
    }
}
