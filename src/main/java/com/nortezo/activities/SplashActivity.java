/*
 * Launch screen that clears stored search-filter preferences, waits three seconds, then routes on
 * stored login data. It opens InformationActivity when both the saved email and the saved phone
 * are empty, and HomeActivity otherwise, finishing itself in every case.
 */
package com.nortezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.nortezo.R;
import com.nortezo.common.SharedPreferenceEditor;

public class SplashActivity extends AppCompatActivity {
    SharedPreferenceEditor sharedPreferenceEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sharedPreferenceEditor = SharedPreferenceEditor.getInstance(this);
        // Delay in milliseconds before the routing runnable runs on the Handler created on the
        // main thread.
        int SPLASH_TIME_OUT = 3000;
        // This runs on every launch before routing, so filter values from an earlier session never
        // reach the next screen.
        resetFilter();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String email=sharedPreferenceEditor.getData("EMAIL");
                String phone=sharedPreferenceEditor.getData("LOGGEDIN_PHONE_NUM");

                // A non-empty email alone is enough to go to HomeActivity. The phone is checked
                // only when the email is empty.
                if(email.isEmpty() && email.equalsIgnoreCase("")){
                    if(phone.isEmpty() && phone.equalsIgnoreCase("")){
                        Intent intent = new Intent(SplashActivity.this, InformationActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }
    /**
     * Removes nine preference keys: location, check-in and check-out, the price bounds, the guest
     * and bedroom counts, and the room and amenity lists.
     */
    private void resetFilter() {
        sharedPreferenceEditor.removeData("location");
        sharedPreferenceEditor.removeData("check_in");
        sharedPreferenceEditor.removeData("check_out");
        sharedPreferenceEditor.removeData("min_price");
        sharedPreferenceEditor.removeData("max_price");
        sharedPreferenceEditor.removeData("guests_count");
        sharedPreferenceEditor.removeData("bedrooms_count");
        sharedPreferenceEditor.removeData("list_room");
        sharedPreferenceEditor.removeData("List_amenities");
    }
}
