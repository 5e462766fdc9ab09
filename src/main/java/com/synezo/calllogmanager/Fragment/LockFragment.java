/*
 * Pattern screen with two modes chosen by the FOR_LOCK argument: "1" unlocks by checking a drawn
 * pattern against AppPrefs, and any other value records a new pattern. onCreateView reads the
 * mode, asks for missing runtime permissions on API 23 and up, and configures the 3x3
 * PatternLockView. In setup mode, a long-enough drawing is saved at once and LockConfirmFragment
 * is pushed onto the back stack to confirm it. In unlock mode, a match opens PromotionActivity.
 * The forgot-password link appears only in unlock mode and swaps in LoginFragment.
 */
package com.synezo.calllogmanager.Fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synezo.calllogmanager.PatternLock.PatternLockView;
import com.synezo.calllogmanager.PatternLock.listener.PatternListener;
import com.synezo.calllogmanager.PatternLock.utils.PatternConverter;
import com.synezo.calllogmanager.PatternLock.utils.ResourceUtils;
import com.synezo.calllogmanager.PromotionActivity;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.b.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class LockFragment extends Fragment {
    /**
     * Raw FOR_LOCK argument; it is compared with "1" without a null check, so callers must always
     * set it.
     */
    String lockMode;

    TextView titleText;
    TextView forgotPasswordText;
    private PatternLockView patternView;

    public LockFragment() {
        // Required empty public constructor
    }

    /**
     * Collects only the permissions not yet granted and asks for all of them in one dialog with
     * request code 200. The result goes to the host activity's callback, and setupViews runs
     * without waiting for it.
     */
    private void requestRequiredPermissions() {

        String[] permission = null;

        int externalStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int externalStorageWritePermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readSmsPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_SMS);
        int writeSmsPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECEIVE_SMS);

        int readContactPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS);
        int writeContactPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CONTACTS);

        int callPermission = ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE);

        List<String> readPermissions = new ArrayList<>();

        if (externalStoragePermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);

        if (externalStorageWritePermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readSmsPermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.READ_SMS);

        if (writeSmsPermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.RECEIVE_SMS);

        if (readContactPermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.READ_CONTACTS);

        if (writeContactPermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.WRITE_CONTACTS);

        if (callPermission != PackageManager.PERMISSION_GRANTED)
            readPermissions.add(android.Manifest.permission.CALL_PHONE);


        // When everything is already granted, the list is empty, permission stays null and no
        // request is made.
        if (!readPermissions.isEmpty())
            permission = readPermissions.toArray(new String[readPermissions.size()]);

        if (permission != null && permission.length > 0)
            ActivityCompat.requestPermissions(getActivity(), permission, 200);


    }

    private void setupViews(View v) {

        titleText = (TextView) v.findViewById(R.id.profile_name);
        forgotPasswordText = (TextView) v.findViewById(R.id.txt_forgot_password);

        // Only unlock mode changes the title and shows the link; in setup mode both keep their
        // layout defaults.
        if (lockMode.equals("1")) {
            titleText.setText("Draw an unlock pattern");
            forgotPasswordText.setVisibility(View.VISIBLE);
        }

        patternView = (PatternLockView) v.findViewById(R.id.patter_lock_view);

        // Same grid settings as LockConfirmFragment, so both setup steps present the same 3x3
        // view.
        patternView.setDotCount(3);
        patternView.setNormalStateColor(ResourceUtils.resolveColor(getActivity(), R.color.colorAccent));
        patternView.setDotNormalSize((int) ResourceUtils.resolveDimension(getActivity(), R.dimen.pattern_lock_dot_size));
        patternView.setDotSelectedSize((int) ResourceUtils.resolveDimension(getActivity(), R.dimen.pattern_lock_dot_selected_size));
        patternView.setPathWidth((int) ResourceUtils.resolveDimension(getActivity(), R.dimen.pattern_lock_path_width));
        patternView.setAspectRatioEnabled(true);
        patternView.setAspectRatio(2);
        patternView.setViewMode(0);
        patternView.setDotAnimationDuration(150);
        patternView.setPathEndAnimationDuration(100);
        patternView.setCorrectStateColor(ResourceUtils.resolveColor(getActivity(), R.color.colorAccent));
        patternView.setInStealthMode(false);
        patternView.setTactileFeedbackEnabled(true);
        patternView.setInputEnabled(true);
        patternView.addPatternListener(patternListener);

        // LoginFragment replaces this fragment with no back-stack entry, so back does not return
        // to the pattern; it receives NEW_LOGIN set to "NO".
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment fragment = new LoginFragment();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("NEW_LOGIN", "NO");
                fragment.setArguments(bundle);
                ft.replace(R.id.activity_splash, fragment);
                ft.commit();
            }
        });


    }

    private PatternListener patternListener = new PatternListener() {
        @Override
        public void onPatternStart() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }


        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternProgress(List<PatternLockView.Cell> pattern) {
            // Fires while drawing and replaces any earlier "Wrong Pattern" or minimum-length
            // message.
            titleText.setText("Release finger when done");
        }

        @Override
        public void onPatternComplete(List<PatternLockView.Cell> pattern) {

            if (lockMode.equals("1")) {

                String currentPattern = PatternConverter.patternToString(patternView, pattern);
                String orginalPattern = AppPrefs.readPattern(getContext());

                // The PatternConverter string forms are compared; a mismatch keeps this screen and
                // clears the grid for another attempt.
                if (!currentPattern.equals(orginalPattern)) {

                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText("Wrong Pattern");
                    patternView.clearPattern();

                } else {

                    Intent intent = new Intent(getActivity(), PromotionActivity.class);
                    startActivity(intent);
                    // The host activity is finished so the lock screen is not left behind
                    // PromotionActivity.
                    getActivity().finish();
                    System.gc();

                }
            } else {

                // The minimum is checked against the length of the converter's string form, not
                // the size of the cell list.
                int length = PatternConverter.patternToString(patternView, pattern).length();

                if (length < 4) {

                    titleText.setText("Connect at least 4 dots. Try again.");
                    patternView.clearPattern();

                } else {
                    // The pattern is stored before confirmation, so LockConfirmFragment reads this
                    // value, and it stays saved even if confirmation never succeeds.
                    AppPrefs.writePattern(getContext(), PatternConverter.patternToString(patternView, pattern));
                    patternView.clearPattern();
                    Fragment fragment = new LockConfirmFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // The back-stack entry lets back return from the confirm screen to this one to
                    // draw again.
                    ft.addToBackStack("");
                    ft.replace(R.id.activity_splash, fragment);
                    ft.commit();
                }
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_lock, null);
        // Must be read before setupViews, which branches on it, and before any pattern completes.
        lockMode = getArguments().getString("FOR_LOCK");

        // Runtime permission requests apply only from API 23; older versions grant permissions at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestRequiredPermissions();

        setupViews(v);

        return v;
    }

}
