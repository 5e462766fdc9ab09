package com.synezo.calllogmanager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.synezo.calllogmanager.Fragment.SplashScreenFragment;

/**
 * Launcher screen. It only hosts fragments in R.id.activity_splash: the splash fragment first,
 * which LoginFragment, LockFragment and LockConfirmFragment later replace in the same container.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // After a recreation the fragment manager restores whichever fragment was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_splash, new SplashScreenFragment())
                    .commit();
        }
    }
}
