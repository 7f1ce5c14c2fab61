/*
 * Shows a live chat room backed by the Firebase Realtime Database and posts new messages to it.
 * Battery broadcasts keep batteryLevel current. That value is stamped on every sent message, and
 * it closes the screen for users without the promotion flag once charge reaches 10 percent.
 * onCreate wires everything up. checkLogin either opens LoginActivity or loads userKey, and the
 * list adapter compares each message's key with userKey to choose the right-hand or left-hand
 * bubble. Nickname, key and promotion flag are all read from the "batterychat" preferences that
 * LoginActivity writes, and the adapter listens only between onStart and onStop.
 */
package com.evlerix.batterychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public class ChatActivity extends AppCompatActivity {
    private FirebaseListAdapter<ChatMessage> adapter;
    /**
     * onActivityResult matches this request code to recognise the result coming back from
     * LoginActivity.
     */
    private int loginRequestCode = 9;
    private AdView adView;

    ListView messageList;

    /**
     * Holds the last percentage computed by batteryReceiver. It stays 0 until the first broadcast,
     * so a message sent before then reports "0%".
     */
    int batteryLevel = 0;
    /**
     * Stays empty until checkLogin or onActivityResult loads the stored key, so until then no
     * message is drawn as the user's own.
     */
    private String userKey = "";

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registration delivers the current state at
     * once and then every later change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);

            // Turns the raw level into a percentage: for example, level 37 of scale 50 gives 74.0,
            // which rounds to 74.
            float progress = (float) level * 100 / scale;

            batteryLevel = Math.round(progress);

            Log.e("Battery", String.valueOf(batteryLevel));

            // The promotion flag is re-read on every broadcast. Only users without it are limited,
            // and any level of 10 or more finishes the activity.
            if (!isPromoted()) {
                if (batteryLevel > 9) {
                    // close
                    Log.e("chat", "close");
                    finish();
                }
            }
        }
    };

    private void setupMessageList() {
        // Load the content
        Query chatsRef = FirebaseDatabase.getInstance().getReference().child("chats");
        // Keeps only the 100 newest messages ordered by messageTime, so older chats drop out of
        // the list.
        chatsRef = chatsRef.orderByChild("messageTime").limitToLast(100);

        // Figure out the message line to render, depending on the layout direction
        int messageLayout = R.layout.message;
        Configuration config = this.getResources().getConfiguration();
        // Right-to-left locales render each row with the mirrored layout.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            messageLayout = R.layout.message_ar;
        }
        // Finally create our list adapter
        FirebaseListOptions.Builder<ChatMessage> builder = new FirebaseListOptions.Builder<>();
        FirebaseListOptions<ChatMessage> options = builder.setQuery(chatsRef, ChatMessage.class)
                .setLayout(messageLayout).build();
        adapter = new FirebaseListAdapter<ChatMessage>(options) {
            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // Scrolls to the last row after every change so the newest message stays in view.
                // With an empty list the selection index is -1.
                messageList.setSelection(adapter.getCount() - 1);
            }

            @Override
            protected void populateView(View view, ChatMessage model, int position) {

                LinearLayout messageRightLayout = view.findViewById(R.id.messageright);
                LinearLayout messageLeftLayout = view.findViewById(R.id.messageleft);

                TextView messageBatteryText;
                TextView messageText;
                TextView messageUser;

                // Each recycled row contains both blocks, so visibility must be set in both
                // branches every time. Otherwise a reused row could show a stale block.
                if (model.getMessageUserKey().equals(userKey)) {
                    messageLeftLayout.setVisibility(View.GONE);
                    messageRightLayout.setVisibility(View.VISIBLE);
                    messageBatteryText = view.findViewById(R.id.message_battery_right);
                    messageText = view.findViewById(R.id.message_text_right);
                    messageUser = view.findViewById(R.id.message_user_right);
                } else {
                    messageRightLayout.setVisibility(View.GONE);
                    messageLeftLayout.setVisibility(View.VISIBLE);
                    messageBatteryText = view.findViewById(R.id.message_battery);
                    messageText = view.findViewById(R.id.message_text);
                    messageUser = view.findViewById(R.id.message_user);
                }

                messageBatteryText.setText(model.getMessageBattery());
                messageText.setText(model.getMessageText());
                messageUser.setText(model.getMessageUser());

            }
        };
        messageList.setAdapter(adapter);
    }

    private void checkLogin() {
        // A null nickname means LoginActivity has never saved one. Its outcome comes back through
        // onActivityResult.
        if (getNickname() == null) {
            Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
            startActivityForResult(intent, loginRequestCode);
        } else {
            String username = getNickname();
            Toast.makeText(ChatActivity.this, "Welcome " + username, Toast.LENGTH_LONG).show();
            userKey = getUserKey();
        }
    }

    private void sendPushNotification(String message) {
        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // JSONObject.quote escapes the text, so quotes or newlines in it cannot break the JSON
        // body. The notification goes to the topic that LoginActivity subscribes to, with an empty
        // title.
        String json = "{\"to\":\"/topics/barreryChating\",\"notification\":{\"body\":" + JSONObject.quote(message) + ",\"title\":\"\"}}";

        RequestBody body = RequestBody.create(json, JSON);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Authorization", "key=<FCM_SERVER_KEY>");
        builder.addHeader("Content-Type", "application/json");
        builder.url("https://fcm.googleapis.com/fcm/send");
        builder.post(body);
        Request request = builder.build();
        // enqueue runs the request on OkHttp's background thread. The callbacks only log, so a
        // failed send never affects the message already pushed to the database.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("PUSH", response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("PUSH", "error");
            }
        });
    }


    /**
     * Returns null until LoginActivity has stored a key.
     */
    public String getUserKey() {

        SharedPreferences sharedPref = getSharedPreferences(
                "batterychat", Context.MODE_PRIVATE);
        return sharedPref.getString("keyUser", null);
    }

    public String getNickname() {
        SharedPreferences sharedPref = getSharedPreferences(
                "batterychat", Context.MODE_PRIVATE);
        return sharedPref.getString("nickname", null);
    }

    public boolean isPromoted() {
        SharedPreferences sharedPref = getSharedPreferences(
                "batterychat", Context.MODE_PRIVATE);
        return sharedPref.getBoolean("promotion", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == loginRequestCode) {
            // On success the login screen has already saved the nickname and key, so only the key
            // needs loading. Any other result, including the back button, closes the chat.
            if (resultCode == RESULT_OK) {
                userKey = getUserKey();
            } else {
                Toast.makeText(this, "We couldn't sign you in. Please try again later.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The receiver is unregistered in onDestroy, which ties it to the activity's lifetime.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Define the ListView object
        messageList = (ListView) findViewById(R.id.list_of_messages);

        // onCreate runs on the main thread, where runOnUiThread executes immediately. That means
        // the adapter exists before onStart calls startListening on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLogin();
                setupMessageList();
            }
        });


        FloatingActionButton fab =
                (FloatingActionButton) findViewById(R.id.fab);

        fab.setScaleX(0.8f);
        fab.setScaleY(0.8f);

        // Right-to-left locales get the send icon turned around.
        Configuration config = this.getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            fab.setRotation(180.0f);
        }

        // When the send button is clicked, send a text message
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a nickname the send button reopens login instead of posting.
                if (getNickname() == null) {
                    checkLogin();
                    return;
                }

                EditText input = (EditText) findViewById(R.id.input);

                // Read the input field and push a new instance
                // of ChatMessage to the Firebase database
                DatabaseReference chatsReference = FirebaseDatabase.getInstance().getReference().child("chats");

                // push() creates a unique child key for each message, and the battery value is
                // stored as text such as "74%".
                chatsReference.push()
                        .setValue(new ChatMessage(input.getText().toString(),
                                getNickname(),
                                getUserKey(),
                                String.valueOf(batteryLevel) + "%"
                        ));

                // The same input text is read again here for the notification, before the field is
                // cleared below.
                sendPushNotification(input.getText().toString());

                // Clear the input
                input.setText("");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter attaches its database listener while the screen is visible and detaches it
        // in onStop.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }
}
