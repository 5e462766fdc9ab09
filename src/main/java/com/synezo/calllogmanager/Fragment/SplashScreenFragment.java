package com.synezo.calllogmanager.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.b.AppPrefs;

/**
 * Waits 3 seconds on screen, then replaces itself in R.id.activity_splash with either the login
 * screen or the lock screen.
 */
public class SplashScreenFragment extends Fragment {
    private Handler handler;
    private Runnable navigateRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_splash, null);
        if (AdHelper.isNetworkConnected(getActivity())){
            AdHelper.registerApp(getActivity());
        }

        handler = new Handler();
        navigateRunnable = new Runnable() {
            @Override
            public void run() {
                // An empty saved PIN means no PIN is set yet, so login opens with
                // "NEW_LOGIN"="YES". Otherwise the lock screen opens with "FOR_LOCK"="1".
                if (AppPrefs.readPattern(getActivity()).equals("")) {
                    Fragment fragnew = new LoginFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("NEW_LOGIN", "YES");
                    fragnew.setArguments(bundle);
                    ft.replace(R.id.activity_splash, fragnew);
                    ft.commit();
                }//if new Login
                else {
                    Fragment fragnew = new LockFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("FOR_LOCK", "1");
                    fragnew.setArguments(bundle);
                    ft.replace(R.id.activity_splash, fragnew);
                    ft.commit();
                }//lock screen
            }
        };
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 3000 ms is the splash delay, and it is counted again from each resume.
        handler.postDelayed(navigateRunnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delay does not run on while the splash is in the background.
        handler.removeCallbacks(navigateRunnable);
    }


}
