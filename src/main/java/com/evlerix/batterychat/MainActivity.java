/*
 * A home screen that shows the battery percentage and routes the user into the chat. Battery
 * broadcasts keep batteryLevel, the percentage text and the buy button's visibility up to date.
 * The chat button first shows an interstitial if one has loaded, and navigation then happens when
 * that ad is dismissed; without an ad it happens immediately. The routing rule is the same in both
 * paths: a level of 10 or less, or the promotion flag, opens ChatActivity, and otherwise
 * PromotionActivity opens with request code 99, whose OK result hides the buy button.
 */
package com.evlerix.batterychat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity {

    Button chatButton;
    TextView batteryText;
    ImageButton buyButton;
    /**
     * Stays 0 until the first broadcast, so routing before then treats the battery as 10 percent
     * or less.
     */
    int batteryLevel = 0;


    public boolean isPromoted() {
        SharedPreferences sharedPref = getSharedPreferences(
                "batterychat",Context.MODE_PRIVATE);
        return sharedPref.getBoolean("promotion",false);
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);

            // For example, level 8 of scale 100 gives 8.0, which rounds to 8.
            float progress = (float)level*100 / scale;

            batteryLevel = Math.round(progress);

            Log.e("Battery",String.valueOf(batteryLevel));

            batteryText.setText(String.valueOf(batteryLevel)+"%");


            // The buy button shows only while the promotion flag is unset, and the flag is re-read
            // on every broadcast.
            if (!isPromoted()) {
                buyButton.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Set to null once the ad has been shown or has failed, so each loaded ad appears at most once
     * and later clicks navigate directly.
     */
    private InterstitialAd interstitialAd;

    void setInterstitialAdCallback() { // Decide what happens once the interstitial is dismissed, fails or is shown.

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");

                // Uses the same routing as the chat button's no-ad branch, so the two must be
                // changed together.
                if (batteryLevel<=10) {
                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                    startActivity(intent);
                } else {

                    if (!isPromoted()) {
                        Intent intent = new Intent(MainActivity.this,
                                PromotionActivity.class);
                        startActivityForResult(intent, 99);
                    } else {
                        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("TAG", "The ad failed to show.");
                // After a failure the user stays on this screen. The next click finds no ad and
                // routes directly.
                interstitialAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                interstitialAd = null;
                Log.d("TAG", "The ad was shown.");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results from request 99 hide the buy button. Both the buy button and the chat
        // routing use that code.
        if (resultCode == RESULT_OK) {

            if (requestCode == 99) {
                buyButton.setVisibility(View.GONE);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Only one ad is loaded per onCreate, so once it has been shown, later clicks skip ads
        // entirely.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("ADS", loadAdError.getMessage());
                        MainActivity.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        MainActivity.this.interstitialAd = interstitialAd;
                        Log.i("ADS", "onAdLoaded");
                        // The full-screen callback can be attached only after an ad object exists.
                        setInterstitialAdCallback();
                    }
                });

        chatButton = (Button) findViewById(R.id.btn_chat);
        batteryText = (TextView)findViewById(R.id.textView);

        buyButton = (ImageButton)findViewById(R.id.btn_buy9);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PromotionActivity.class);
                startActivityForResult(intent, 99);
            }
        });

        // The receiver is unregistered in onDestroy, which ties it to the activity's lifetime.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        FirebaseAnalytics.getInstance(this);

        // Capture clicks on the chat button
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an ad is shown, navigation is deferred to onAdDismissedFullScreenContent.
                if (interstitialAd != null) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    if (batteryLevel<=10) {
                        Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                        startActivity(intent);
                    } else {

                        if (!isPromoted()) {
                            Intent intent = new Intent(MainActivity.this,
                                    PromotionActivity.class);
                            startActivityForResult(intent, 99);
                        } else {
                            Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                            startActivity(intent);
                        }
                    }
                }


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
    }
}
