/*
 * Robolectric tests of ChatActivity against the in-memory FirebaseDatabase. Messages reach "chats"
 * either from push, written as another client would write them, or from the send button, and rows
 * are read back through the list's adapter. Sign-in state is the nickname and keyUser in the
 * "batterychat" preferences. Whether signedIn runs before or after the activity is built picks the
 * path under test.
 */
package com.evlerix.batterychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * This is the app's own preferences file; Robolectric starts each test with it empty, so every
     * test begins signed out.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("batterychat", Context.MODE_PRIVATE);

    /**
     * setup runs create, start and resume, so the activity is live and its sign-in check has
     * already run; each call makes a new activity.
     */
    private ChatActivity chat() {
        return Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    private void signedIn() {
        prefs.edit().putString("nickname", "Ann").putString("keyUser", "ann-key").commit();
    }

    // The row of the n-th newest message
    private static View row(Activity activity, int newest) {
        ListView list = (ListView) activity.findViewById(R.id.list_of_messages);
        // Positions count from the end. Newest 1 is getCount() - 1, the last row, and 2 is the one
        // before it; passing no recycled view makes the adapter build the row afresh.
        return list.getAdapter().getView(list.getCount() - newest, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Writes a message under a fresh push key, which sorts after earlier ones, with the nickname
     * built from the key and the battery fixed at "7%".
     */
    private static void push(String text, String userKey) {
        FirebaseDatabase.getInstance().getReference().child("chats").push()
                .setValue(new ChatMessage(text, "user " + userKey, userKey, "7%"));
    }

    @Test
    public void signInGate() {
        ChatActivity activity = chat();
        // Without a nickname, building the chat starts LoginActivity for a result with request
        // code 9.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(9, login.requestCode);
        ListView list = (ListView) activity.findViewById(R.id.list_of_messages);
        int count = list.getCount();
        activity.findViewById(R.id.fab).performClick(); // without a nickname: the sign-in, no message
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(count, list.getCount());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("We couldn't sign you in. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        signedIn();
        chat();
        assertEquals("Welcome Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownMessagesOnTheRightOthersOnTheLeft() {
        push("hello", "ann-key");
        ChatActivity activity = chat();
        signedIn();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Sign-in completes after the build: the keys are saved first, then LoginActivity's
        // RESULT_OK is delivered, and the rows below treat ann-key as own.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        push("hi", "bob-key");

        // The second newest row is "hello" by the signed-in key, so it is shown in the right-hand
        // block and the left one is gone.
        View own = row(activity, 2);
        assertEquals(View.VISIBLE, own.findViewById(R.id.messageright).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.messageleft).getVisibility());
        assertEquals("hello", text(own, R.id.message_text_right));
        assertEquals("user ann-key", text(own, R.id.message_user_right));
        assertEquals("7%", text(own, R.id.message_battery_right));
        View other = row(activity, 1);
        assertEquals(View.GONE, other.findViewById(R.id.messageright).getVisibility());
        assertEquals("hi", text(other, R.id.message_text));
        assertEquals("user bob-key", text(other, R.id.message_user));
        ListView list = (ListView) activity.findViewById(R.id.list_of_messages);
        assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
        // One hundred more pushes on top of the earlier rows still leave exactly 100, because the
        // list holds only the newest 100.
        for (int i = 0; i < 100; i++) {
            push("hi", "bob-key");
        }
        assertEquals(100, list.getCount()); // the newest 100
    }

    @Test
    @Config(qualifiers = "ar")
    public void rightToLeftUsesMessageAr() {
        push("marhaba", "bob-key");
        // With the "ar" qualifier and nobody signed in, another user's row aligns the contents of
        // its left block to the right. The mask drops the vertical bits of the gravity before
        // comparing.
        LinearLayout left = (LinearLayout) row(chat(), 1).findViewById(R.id.messageleft);
        assertEquals(Gravity.RIGHT, left.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void sendPushesTheMessageAndPostsTheNotification() throws Exception {
        signedIn();
        // Port 0 takes any free loopback port; a backlog of 1 is enough for the one connection
        // expected.
        try (ServerSocket fcm = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The push request is sent through a proxy on this machine, which reads its first line
            System.setProperty("https.proxyHost", fcm.getInetAddress().getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(fcm.getLocalPort()));
            ChatActivity activity = chat();
            MainActivityTest.battery(activity, 8);
            EditText input = (EditText) activity.findViewById(R.id.input);
            input.setText("ping");
            activity.findViewById(R.id.fab).performClick();

            assertEquals("", input.getText().toString());
            View own = row(activity, 1);
            assertEquals("ping", text(own, R.id.message_text_right));
            assertEquals("Ann", text(own, R.id.message_user_right));
            assertEquals("8%", text(own, R.id.message_battery_right));
            // The request may leave from another thread, so accept waits up to 20 seconds and then
            // fails with a timeout instead of hanging the run.
            fcm.setSoTimeout(20000);
            try (Socket request = fcm.accept()) {
                // Through a proxy, an HTTPS client first sends a CONNECT line naming the host and
                // port. So only the destination is checked; the encrypted body is never read.
                assertEquals("CONNECT fcm.googleapis.com:443 HTTP/1.1",
                        new BufferedReader(new InputStreamReader(request.getInputStream())).readLine());
            }
        } finally {
            // These are cleared in finally so that later tests in this JVM don't route HTTPS to a
            // closed socket.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void batteryAboveNineClosesTheChatUnlessPromoted() {
        signedIn();
        ChatActivity activity = chat();
        // At 9% the chat stays open; at 10% it closes.
        MainActivityTest.battery(activity, 9);
        assertFalse(activity.isFinishing());
        MainActivityTest.battery(activity, 10);
        assertTrue(activity.isFinishing());

        // With the flag saved, a new chat stays open even at 50%.
        prefs.edit().putBoolean("promotion", true).commit();
        activity = chat();
        MainActivityTest.battery(activity, 50);
        assertFalse(activity.isFinishing());
    }
}
