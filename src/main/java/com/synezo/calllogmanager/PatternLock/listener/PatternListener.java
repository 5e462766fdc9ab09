/*
 * Callbacks that report a pattern gesture: its start, each change with the cells so far, clearing,
 * and the final cell list.
 */
package com.synezo.calllogmanager.PatternLock.listener;

import com.synezo.calllogmanager.PatternLock.PatternLockView;

import java.util.List;

public interface PatternListener {
    void onPatternStart();

    void onPatternProgress(List<PatternLockView.Cell> progressPattern);

    void onPatternCleared();

    void onPatternComplete(List<PatternLockView.Cell> pattern);
}
