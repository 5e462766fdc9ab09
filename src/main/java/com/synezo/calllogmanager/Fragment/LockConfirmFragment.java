/*
 * Second step of pattern setup: asks the user to redraw the pattern and compares it with the one
 * AppPrefs already holds. The 3x3 PatternLockView is configured the same way as in LockFragment,
 * and patternListener acts only when a drawing completes. A match opens PromotionActivity and
 * finishes the host activity. A mismatch shows an error and clears the grid for another try.
 */
package com.synezo.calllogmanager.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.List;

public class LockConfirmFragment extends Fragment {

    private PatternLockView patternView;
    TextView statusText;
    public LockConfirmFragment() {
        // Required empty public constructor
    }

    private void setupPatternView(View v) {

        statusText = (TextView) v.findViewById(R.id.profile_name);
        statusText.setText("Draw pattern again to confirm");

        patternView = (PatternLockView) v.findViewById(R.id.patter_lock_view);
        // Kept the same as LockFragment's setup so both steps present the same 3x3 grid.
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
        // The listener field is initialized when the fragment is constructed, before this method
        // runs, so it is non-null here.
        patternView.addPatternListener(patternListener);

    }

    private PatternListener patternListener = new PatternListener() {
        @Override
        public void onPatternStart() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }


        @Override
        public void onPatternCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }

        @Override
        public void onPatternComplete(List<PatternLockView.Cell> pattern) {

            // Both sides are PatternConverter string forms; the saved one was written by
            // LockFragment just before this fragment was shown.
            String confirmPattern = PatternConverter.patternToString(patternView, pattern);
            String currentPattern = AppPrefs.readPattern(getContext());

            // A mismatch leaves the saved pattern as the first drawing, so every retry is compared
            // against that drawing.
            if (!confirmPattern.equals(currentPattern)) {

                statusText.setText("Wrong Pattern");
                patternView.clearPattern();

            } else {

                Intent intent = new Intent(getActivity(), PromotionActivity.class);
                startActivity(intent);
                // Finishing the host activity removes this lock flow, so going back from
                // PromotionActivity does not return here.
                getActivity().finish();
                System.gc(); //invoked to clear out memory and reclaim memory.
            }
        }

        @Override
        public void onPatternProgress(List<PatternLockView.Cell> pattern) {

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so no container's layout parameters are applied to the root.
        View v = inflater.inflate(R.layout.fragment_lock_confirm, null);
        setupPatternView(v);
        return v;
    }
}
