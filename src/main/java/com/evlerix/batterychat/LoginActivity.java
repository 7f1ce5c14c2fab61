/*
 * Collects a nickname and stores it, together with a generated user key, in the "batterychat"
 * preferences. It then subscribes the device to the chat notification topic and returns RESULT_OK
 * to its caller. The activity finishes only after the subscription attempt completes.
 */
package com.evlerix.batterychat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

public class LoginActivity extends AppCompatActivity {


    public static String generateUserKey() {
        // Produces a random UUID without hyphens, which is 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void subscribeToTopic() {
        // onComplete fires whether the subscription succeeded or failed, so the caller always
        // receives RESULT_OK.
        FirebaseMessaging.getInstance().subscribeToTopic("barreryChating").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                });
            }
        });
    }

    public String getUserKey() {

        SharedPreferences sharedPref =
                getSharedPreferences("batterychat", Context.MODE_PRIVATE);

        return sharedPref.getString("keyUser", null);
    }

    public void saveNickname(String nickname) {
        SharedPreferences sharedPref =
                getSharedPreferences("batterychat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("nickname", nickname);

        // A key is generated only once. Later logins keep it, so earlier messages still match as
        // the user's own in ChatActivity.
        if (getUserKey() == null) {
            editor.putString("keyUser", generateUserKey());
        }

        // commit writes synchronously, so the values are on disk before ChatActivity reads them
        // after this screen returns.
        editor.commit();

        subscribeToTopic();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText nicknameText = (EditText) findViewById(R.id.nicknameText);

        // Perform an action on click
        Button button = (Button) findViewById(R.id.btn_continue);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nicknames of three or more characters are accepted. Shorter input is silently
                // ignored.
                if (nicknameText.getText().length() > 2) {
                    saveNickname(nicknameText.getText().toString());
                }
            }
        });
    }
}
