package com.synezo.calllogmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.synezo.calllogmanager.Fragment.CallListFragment;
import com.synezo.calllogmanager.Fragment.DataUsedFragment;
import com.synezo.calllogmanager.Fragment.MessageListFragment;

/**
 * Hosts one history list chosen by the "TO" extra from PromotionActivity: "SMS", "CALL" or
 * "DATA". The toolbar is the action bar, so the fragment's option menu shows on it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After a recreation the fragment manager restores the fragment already in the container.
        if (savedInstanceState == null) {
            String to = getIntent().getStringExtra("TO");
            Fragment fragment = null;

            if ("SMS".equals(to)) {
                fragment = new MessageListFragment();
            } else if ("CALL".equals(to)) {
                fragment = new CallListFragment();
            } else if ("DATA".equals(to)) {
                fragment = new DataUsedFragment();
            }

            if (fragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }
}
