/*
 * A screen whose one button buys the "promotion" product through StoreBilling. A paid purchase
 * saves "promotion" = true in the private "batterychat" preferences, returns RESULT_OK and closes
 * the screen. An unpaid one shows the not_paid toast and leaves the screen open for another try.
 */
package com.evlerix.batterychat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import billing.StoreBilling;

public class PromotionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);

        Button buyButton = (Button) findViewById(R.id.btn_buy);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (StoreBilling.purchase(PromotionActivity.this, "promotion")) {
                    SharedPreferences sharedPref = getSharedPreferences(
                            "batterychat", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before the result reaches
                    // the caller.
                    sharedPref.edit().putBoolean("promotion", true).commit();

                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(PromotionActivity.this, R.string.not_paid, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
