package com.talrinor.platenumber.activities.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SplashNavigator;

/**
 * The launcher activity: shows the app's theme for a moment, then SplashNavigator opens MainActivity.
 */
public final class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation waits 1000 ms. The posted runnable keeps the activity for that second even if
        // it finishes sooner.
        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(this), 1000);
    }
}
