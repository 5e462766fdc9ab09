/*
 * Walks the splash screen through its fragment flow under Robolectric: splash, login through
 * Account Kit, drawing a new lock pattern and confirming it, then unlocking or recovering on later
 * starts. Time moves only on the main looper through pass, so the splash delay and fragment
 * changes run when a test lets them. Login is played by building the AccountKitActivity the splash
 * started, typing a number and handing its result back to the splash. Patterns are drawn by
 * sending touch events over the grid's cell centres. Results are read from the shown fragment and
 * its arguments, from the title text and from values stored through AppPrefs.
 */
package com.synezo.calllogmanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.synezo.calllogmanager.Fragment.LockConfirmFragment;
import com.synezo.calllogmanager.Fragment.LockFragment;
import com.synezo.calllogmanager.Fragment.LoginFragment;
import com.synezo.calllogmanager.Fragment.SplashScreenFragment;
import com.synezo.calllogmanager.PatternLock.PatternLockView;
import com.synezo.calllogmanager.PatternLock.PatternLockView.Cell;
import com.synezo.calllogmanager.PatternLock.listener.PatternListener;
import com.synezo.calllogmanager.PatternLock.utils.PatternConverter;
import com.synezo.calllogmanager.b.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start (login, new pattern, confirm) and later starts (unlock, forgot pattern). */
@RunWith(RobolectricTestRunner.class)
public class LoginAndLockTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // already granted, so the only screens the app starts are its own
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    @Test
    public void firstStartLogsInThenSetsAndConfirmsAPattern() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2900 ms the splash fragment is still shown; 100 ms more crosses the delay and the
        // login fragment replaces it.
        pass(2900);
        assertTrue(shown(splash) instanceof SplashScreenFragment);
        pass(100);
        assertTrue(shown(splash) instanceof LoginFragment);
        // NEW_LOGIN is YES on a first login and NO after the forgot-pattern link.
        assertEquals("YES", shown(splash).getArguments().getString("NEW_LOGIN"));

        // A successful login stores the number, sets login status 1 and rating status 0, and shows
        // a fragment whose FOR_LOCK argument is 0.
        logIn(splash, "5550101");
        assertEquals("5550101", AppPrefs.readMobileNo(app));
        assertEquals("1", AppPrefs.readLoginStatus(app));
        assertEquals("0", AppPrefs.readRatingStatus(app));
        assertEquals("0", shown(splash).getArguments().getString("FOR_LOCK"));

        // Dots 0, 1, 2 and 5 are the top row and then the middle-right dot, four dots in all.
        draw(splash, 0, 1, 2, 5);
        assertTrue(shown(splash) instanceof LockConfirmFragment);
        assertEquals("Draw pattern again to confirm", title(splash));

        // Repeating the same dots confirms the pattern; the splash then opens PromotionActivity
        // and finishes.
        draw(splash, 0, 1, 2, 5);
        assertPromotionOpened(splash);
    }

    @Test
    public void theSplashWaitsWhileInTheBackgroundAndGoesOnWhenBack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        pass(1000);
        // Stopped after 1000 ms, the splash sits in the background for another 3000 ms, past the
        // delay, and still shows its own fragment. After it resumes, 3000 ms more bring up login.
        splash.pause().stop();
        pass(3000); // the delay ends while the splash is in the background
        assertTrue(shown(splash.get()) instanceof SplashScreenFragment);
        splash.restart().start().resume();
        pass(3000);
        assertTrue(shown(splash.get()) instanceof LoginFragment);
    }

    @Test
    public void savedPatternUnlocksTheApp() {
        // The pattern is stored as one digit per dot in drawing order.
        AppPrefs.writePattern(app, "0478");
        AppPrefs.writeMobileNo(app, "5550101");
        SplashActivity splash = startedSplash();
        // With a saved pattern the splash skips login, asks to unlock and offers the
        // forgot-pattern link.
        assertEquals("Draw an unlock pattern", title(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.txt_forgot_password).getVisibility());

        int[] cleared = watchClears(splash);
        // Same dots as the saved 0478 but with the last two swapped, so drawing order counts: the
        // grid is cleared once and nothing starts.
        draw(splash, 0, 4, 8, 7);
        assertEquals("Wrong Pattern", title(splash));
        assertEquals(1, cleared[0]);
        assertNull(shadowOf(splash).getNextStartedActivity());

        draw(splash, 0, 4, 7, 8);
        assertPromotionOpened(splash);
    }

    @Test
    public void aPatternNeedsAtLeastFourDots() {
        SplashActivity splash = startedSplash();
        logIn(splash, "5550101");
        int[] cleared = watchClears(splash);

        // Three dots are refused: the grid is cleared, nothing is saved and the lock fragment
        // stays.
        draw(splash, 0, 4, 8);
        assertEquals("Connect at least 4 dots. Try again.", title(splash));
        assertEquals(1, cleared[0]);
        assertEquals("", AppPrefs.readPattern(app));
        assertTrue(shown(splash) instanceof LockFragment);
    }

    @Test
    public void aDifferentConfirmationIsRefusedUntilTheFirstPatternIsRepeated() {
        SplashActivity splash = startedSplash();
        logIn(splash, "5550101");
        // The first pattern is saved at once as 63012, before it is confirmed.
        draw(splash, 6, 3, 0, 1, 2);
        int[] cleared = watchClears(splash);

        // Four of the five dots, in order, still count as different: the saved pattern stays and
        // the confirm fragment remains.
        draw(splash, 6, 3, 0, 1);
        assertEquals("Wrong Pattern", title(splash));
        assertEquals(1, cleared[0]);
        assertEquals("63012", AppPrefs.readPattern(app));
        assertTrue(shown(splash) instanceof LockConfirmFragment);
        assertFalse(splash.isFinishing());

        draw(splash, 6, 3, 0, 1, 2);
        assertPromotionOpened(splash);
    }

    @Test
    public void forgotPatternLogsInAgainOnlyWithTheStoredAccount() {
        AppPrefs.writePattern(app, "0125");
        AppPrefs.writeMobileNo(app, "5550101");

        // Logging in with another number keeps the stored number, sets login status to the empty
        // string and stays on login, with the lock layout shown and the dummy layout hidden.
        SplashActivity other = startedSplash();
        other.findViewById(R.id.txt_forgot_password).performClick();
        idle();
        assertEquals("NO", shown(other).getArguments().getString("NEW_LOGIN"));
        logIn(other, "5550999");
        assertEquals(View.VISIBLE, other.findViewById(R.id.relative_lock).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.relative_dummy).getVisibility());
        assertTrue(shown(other) instanceof LoginFragment);
        assertEquals("5550101", AppPrefs.readMobileNo(app));
        assertEquals("", AppPrefs.readLoginStatus(app));

        // With the stored number, a new splash goes on to the lock fragment with FOR_LOCK 0, and
        // login status returns to 1.
        SplashActivity same = startedSplash();
        same.findViewById(R.id.txt_forgot_password).performClick();
        idle();
        logIn(same, "5550101");
        assertTrue(shown(same) instanceof LockFragment);
        assertEquals("0", shown(same).getArguments().getString("FOR_LOCK"));
        assertEquals("1", AppPrefs.readLoginStatus(app));
    }

    @Test
    public void patternStringsHoldOneDigitPerCellOfTheGrid() {
        PatternLockView grid = new PatternLockView(app);
        // A cell's digit is row * 3 + column: Cell.of(2, 0) gives 6, (1, 2) gives 5, (0, 1) gives
        // 1 and (2, 2) gives 8, so this list converts to 6518 and back.
        List<Cell> drawn = Arrays.asList(Cell.of(2, 0), Cell.of(1, 2), Cell.of(0, 1), Cell.of(2, 2));
        assertEquals("6518", PatternConverter.patternToString(grid, drawn));
        assertEquals(drawn, PatternConverter.stringToPattern(grid, "6518"));

        String all = "012345678";
        List<Cell> cells = PatternConverter.stringToPattern(grid, all);
        // Digit 3 is row 1, column 0, since 1 * 3 + 0 = 3.
        assertEquals(Cell.of(1, 0), cells.get(3));
        assertEquals(all, PatternConverter.patternToString(grid, cells));
        assertEquals("", PatternConverter.patternToString(grid, null));
    }

    private SplashActivity startedSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3000 ms carries the splash past its delay, so login or unlock is on screen.
        pass(3000);
        return splash;
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        pass(20); // runs posted work and lets the new fragment's views be laid out
    }

    private static Fragment shown(SplashActivity splash) {
        // Each step of the flow replaces the fragment in this container, so this returns the
        // screen currently shown.
        return splash.getSupportFragmentManager().findFragmentById(R.id.activity_splash);
    }

    private static String title(Activity activity) {
        // profile_name holds the prompt for every pattern step, including the error messages.
        return ((TextView) activity.findViewById(R.id.profile_name)).getText().toString();
    }

    private static void assertPromotionOpened(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Takes the login screen the app started, logs in there with the number and returns its answer. */
    private static void logIn(SplashActivity splash, String number) {
        // Takes the next startActivityForResult intent off the shadow, so each login must match a
        // launch made by the splash.
        IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), started.intent.getComponent().getClassName());
        // The mask keeps the low 16 bits, where the request code sits when a support fragment
        // starts the activity.
        assertEquals(101, started.requestCode & 0xffff);
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        View screen = kit.getWindow().getDecorView();
        find(screen, EditText.class).setText(number);
        find(screen, Button.class).performClick();
        // The kit's result code and intent go back to the splash as the answer to the same intent
        // it started.
        shadowOf(splash).receiveResult(started.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parent before children, returning the first view of the type or null when
        // none exists; the kit screen is expected to hold a single EditText and a Button that
        // submits.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws over the dots numbered row * 3 + column, in order, as a finger would. */
    private static void draw(Activity activity, int... dots) {
        PatternLockView grid = activity.findViewById(R.id.patter_lock_view);
        int n = grid.getDotCount();
        // Cell size is the inner size divided by the dot count: a view 300 px wide with no padding
        // and 3 dots has 100 px cells.
        float cellWidth = (grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight()) / (float) n;
        float cellHeight = (grid.getHeight() - grid.getPaddingTop() - grid.getPaddingBottom()) / (float) n;
        // A zero size means the grid has not been laid out yet, which is why each fragment change
        // is followed by idle.
        assertTrue("pattern view not laid out", cellWidth > 0 && cellHeight > 0);
        long time = SystemClock.uptimeMillis();
        // One event per dot plus one more: for 0, 1, 2, 5 the loop sends DOWN on 0, MOVE on 1, 2
        // and 5, then UP on 5 again, since the index is clamped to the last dot.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // Dot 5 gives column 5 % 3 = 2 and row 5 / 3 = 1, so the touch lands on the centre of
            // the middle-right cell.
            float x = grid.getPaddingLeft() + cellWidth * (dot % n + 0.5f);
            float y = grid.getPaddingTop() + cellHeight * (dot / n + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by 50 ms per step from the shared down time.
            MotionEvent event = MotionEvent.obtain(time, time + i * 50L, action, x, y, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets the app's answer to the finished pattern run, such as a new fragment or a new
        // title.
        idle();
    }

    /** Counts how often the grid on screen is cleared. */
    private static int[] watchClears(Activity activity) {
        // A one-element array lets the anonymous listener raise a count that the test reads after
        // drawing.
        final int[] count = {0};
        ((PatternLockView) activity.findViewById(R.id.patter_lock_view)).addPatternListener(new PatternListener() {
            public void onPatternStart() {}
            public void onPatternProgress(List<Cell> progress) {}
            public void onPatternCleared() { count[0]++; }
            public void onPatternComplete(List<Cell> pattern) {}
        });
        return count;
    }
}
