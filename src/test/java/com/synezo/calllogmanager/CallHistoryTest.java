/*
 * Robolectric tests of MainActivity's call history. Each test writes calls and messages through
 * Phone, opens the screen, and reads one of three things: the rows on screen, the intent that a
 * tap or menu item starts, or the exported spreadsheet. Some tests instead hold the screen's
 * background loads in a list and run them by hand. The shared log from fillPhone writes one number
 * in three spellings (+91 prefix, leading 0, bare ten digits). The tests expect those spellings to
 * merge into one contact with summed durations, and expect the month views to keep only that
 * month's calls. The helpers wait for progress views to hide and idle the main looper, so the
 * asserts see the finished layout.
 */
package com.synezo.calllogmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
    /**
     * Call type codes for Phone.call. The export's Total Missed column shows that REJECTED (5) is
     * counted together with MISSED.
     */
    static final int IN = 1, OUT = 2, MISSED = 3, REJECTED = 5;

    @Before
    public void setUp() {
        // Every test starts from Phone.install.
        // slotRowBeforeTheTenthContactAndEmptyLogShowsNoCalls calls it again partway through and
        // then expects an empty history.
        Phone.install();
        // Without this Robolectric's spinner reports a selection twice: once itself, once through Android.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing this one keeps the spinner setting from
        // carrying into test classes that run later in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Noon on the given day of the month that lies monthsBack months before this one. */
    static long day(int monthsBack, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Moving to the 1st before stepping back means the month step never depends on whether
        // today's day number exists in the target month. dayOfMonth is applied only once the month
        // is fixed. For example, monthsBack 1 and dayOfMonth 10 give the 10th of last month.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Noon keeps the instant well inside the day. Minutes and seconds keep the current time's
        // values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    /** Alice 9876543210 (305 s, SMS under two spellings), an unnamed 5551234567 (3725 s), Carol (80 s). */
    static void fillPhone() {
        // Alice's three spellings add up to 95 + 210 + 0 = 305 s, shown as 00 : 05 : 05. Her
        // missed call is five months back, so only the all-time view includes it.
        Phone.call("+919876543210", "Alice", IN, day(0, 10), 95);
        Phone.call("09876543210", "Alice", OUT, day(1, 10), 210);
        Phone.call("9876543210", "Alice", MISSED, day(5, 10), 0);
        // 3725 s is 1 h 2 min 5 s. With no name, the screen puts the number in the name column,
        // while the export leaves Name empty.
        Phone.call("+915551234567", null, OUT, day(0, 11), 3725);
        Phone.call("5551234567", null, REJECTED, day(0, 9), 0);
        // Carol's calls add up to 30 + 50 = 80 s, shown as 00 : 01 : 20. Her missed call adds no
        // time.
        Phone.call("4441112222", "Carol", IN, day(0, 12), 30);
        Phone.call("4441112222", "Carol", IN, day(1, 12), 50);
        Phone.call("4441112222", "Carol", MISSED, day(1, 13), 0);
        // SMS counts merge spellings the same way: three for Alice, one for 5551234567 and none
        // for Carol. 7778889999 has messages but no calls, and the expected rows leave it out.
        Phone.sms("9876543210", 1, day(0, 3), "hi");
        Phone.sms("+919876543210", 2, day(1, 3), "hello");
        Phone.sms("+919876543210", 1, day(3, 3), "old");
        Phone.sms("05551234567", 1, day(0, 4), "ok");
        Phone.sms("7778889999", 1, day(0, 5), "stranger");
    }

    static MainActivity open() {
        return open("CALL", R.id.progress_bar_call);
    }

    /** Starts MainActivity showing the given history and waits until its first load has ended. */
    static MainActivity open(String to, int progressId) {
        // The TO extra picks which history MainActivity shows; DataUseTest passes DATA instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TO", to);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The first load is over once the progress view is GONE. The extra 100 ms of main-looper
        // time lets the list bind and lay out its rows.
        Phone.waitFor(() -> activity.findViewById(progressId).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_data);
    }

    static List<String> rows(MainActivity activity) {
        return rows(activity, R.id.duration);
    }

    /** "name | number | last column" of each contact row on screen, top to bottom. */
    static List<String> rows(MainActivity activity, int lastId) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a name view, such as the slot row, are skipped, so the result holds
            // contact rows only, in screen order.
            if (row.findViewById(R.id.name) == null) continue;
            rows.add(text(row, R.id.name) + " | " + text(row, R.id.number) + " | " + text(row, lastId));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tap(RecyclerView list, int position) {
        // The row at position must be attached. Otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up event at the row's centre, 50 ms apart, reach the row through the
        // list's own touch handling as a plain click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The started activity's class, MESSAGE, CONTACT_NAME, CONTACT_NUMBER and TOTAL_SMS. */
    static String opened(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls never see the same
        // intent. If nothing was started, i is null and the next line throws.
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("MESSAGE") + " " + i.getStringExtra("CONTACT_NAME")
                + " " + i.getStringExtra("CONTACT_NUMBER") + " " + i.getStringExtra("TOTAL_SMS");
    }

    /**
     * Runs a toolbar action by its id, as a tap on that item would, without opening any menu.
     */
    static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** Starts MainActivity showing the given history; its background loads wait in loads until the test runs them. */
    static ActivityController<MainActivity> startHoldingLoads(String to, List<Runnable> loads) {
        // From here on, each AsyncTask handed to Robolectric's paused executor is appended to
        // loads instead of running. The test can therefore look at the loading state and choose
        // when the work runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("TO", to)).setup();
    }

    /** The month filter in the toolbar. */
    static Spinner spinner(MainActivity activity) {
        return (Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.spinner).getActionView();
    }

    /** Picks a spinner entry and waits until the reload it starts, shown by busyId, has ended. */
    static void selectMonth(MainActivity activity, int position, int busyId) {
        // The first idle lets the selection listener start the reload. The busy view turning GONE
        // marks the reload's end, and the last idle binds the new rows.
        spinner(activity).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Phone.waitFor(() -> activity.findViewById(busyId).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Exports through the menu and returns the sheet of the one file, named prefix_<time>_Excel_.xls, then deletes it. */
    static Sheet export(MainActivity activity, String prefix) throws Exception {
        // Exports land in a Call Log Manager folder on external storage. Deleting the file at the
        // end keeps the one-file check true for a later export in the same test.
        File folder = new File(Environment.getExternalStorageDirectory(), "Call Log Manager");
        menu(activity, R.id.menu_item);
        assertEquals("FILE CREATED", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name must be the prefix, then digits, then _Excel_.xls. The name itself doubles as
        // the failure message.
        assertTrue(files[0].getName(), files[0].getName().matches(prefix + "_\\d+_Excel_\\.xls"));
        Sheet sheet = Workbook.getWorkbook(files[0]).getSheet(0);
        assertTrue(files[0].delete());
        return sheet;
    }

    static List<String> sheetRows(Sheet sheet, int columns) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder();
            // Each cell up to columns is trimmed and joined with " | " in the same shape as
            // rows(), so an empty cell shows as nothing between two separators.
            for (int c = 0; c < columns; c++) row.append(c == 0 ? "" : " | ").append(sheet.getCell(c, r).getContents().trim());
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void callHistoryListsContactsByDurationAndOpensTheTappedOne() {
        fillPhone();
        List<Runnable> loads = new ArrayList<>();
        MainActivity activity = startHoldingLoads("CALL", loads).get();
        View shimmer = activity.findViewById(R.id.shimmer);
        // While the loads are held, the shimmer stays visible. After they run, it must turn GONE.
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        loads.forEach(Runnable::run);
        Phone.waitFor(() -> shimmer.getVisibility() == View.GONE);

        // Rows are sorted by total duration, longest first: 3725, 305 and 80 seconds.
        assertEquals(Arrays.asList(
                "5551234567 | 5551234567 | 01 : 02 : 05",
                "Alice | 9876543210 | 00 : 05 : 05",
                "Carol | 4441112222 | 00 : 01 : 20"), rows(activity));

        tap(list(activity), 1);
        // Position 1 is Alice. The intent carries CALL, her ten-digit number and her merged SMS
        // count of 3.
        assertEquals(".DetailActivity CALL Alice 9876543210 3", opened(activity));
    }

    @Test
    public void exportHasOneRowPerNormalizedNumberWithItsTotalsAndSmsCount() throws Exception {
        fillPhone();
        MainActivity activity = open();

        // Row order matches the screen. Because REJECTED counts as missed, 5551234567 shows 1
        // missed, and Carol's empty Total SMS cell means she has no messages.
        assertEquals(Arrays.asList(
                "Name | Number | Total Duration | Total Incoming | Total Outgoing | Total Missed | Total SMS",
                " | 5551234567 | 1 : 02 : 05 | 0 | 1 | 1 | 1",
                "Alice | 9876543210 | 5 : 05 | 1 | 1 | 1 | 3",
                "Carol | 4441112222 | 1 : 20 | 2 | 0 | 1 | "), sheetRows(export(activity, "CALL"), 7));
    }

    @Test
    public void monthSpinnerReloadsOnlyThatMonthsCalls() {
        fillPhone();
        MainActivity activity = open();

        // Position 2 keeps only this month's calls: Alice's 95 s call under its +91 spelling,
        // Carol's 30 s call, and both calls of 5551234567.
        selectMonth(activity, 2, R.id.shimmer);
        assertEquals(Arrays.asList(
                "5551234567 | 5551234567 | 01 : 02 : 05",
                "Alice | +919876543210 | 00 : 01 : 35",
                "Carol | 4441112222 | 00 : 00 : 30"), rows(activity));
        tap(list(activity), 1);
        // The SMS count stays at 3 in the month view, so the filter narrows calls only.
        assertEquals(".DetailActivity CALL Alice +919876543210 3", opened(activity));

        // Position 3 is last month: Alice's 210 s call as 09876543210 and Carol's 50 s call.
        selectMonth(activity, 3, R.id.shimmer);
        assertEquals(Arrays.asList(
                "Alice | 09876543210 | 00 : 03 : 30",
                "Carol | 4441112222 | 00 : 00 : 50"), rows(activity));

        // Two months back has no calls, so the no-calls view replaces the list.
        selectMonth(activity, 4, R.id.shimmer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_calls).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());

        // Position 1 brings back every call and all three contacts.
        selectMonth(activity, 1, R.id.shimmer);
        assertEquals(View.GONE, activity.findViewById(R.id.relative_no_calls).getVisibility());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void aMonthPickedBeforeTheFirstLoadRanShowsOnlyThatMonthAndALoadLeftAtDestroyNeverRuns() {
        fillPhone();
        // A message with a null address is in the log while the loads run.
        Phone.sms(null, 3, day(0, 6), "draft");
        List<Runnable> loads = new ArrayList<>();
        ActivityController<MainActivity> controller = startHoldingLoads("CALL", loads);
        MainActivity activity = controller.get();
        Spinner spinner = spinner(activity);
        // The month is picked while the first load is still waiting in loads.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // loads is copied first because running the queued loads can add new entries to it while
        // it is being iterated.
        new ArrayList<>(loads).forEach(Runnable::run);
        Phone.waitFor(() -> activity.findViewById(R.id.shimmer).getVisibility() == View.GONE);
        // Only the picked month shows, even though it was chosen before any load had run.
        assertEquals(Arrays.asList(
                "5551234567 | 5551234567 | 01 : 02 : 05",
                "Alice | +919876543210 | 00 : 01 : 35",
                "Carol | 4441112222 | 00 : 00 : 30"), rows(activity));

        // Picking month 3 queues one more load. It runs only after the activity is destroyed, and
        // the test passes as long as that run does not throw.
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        loads.get(loads.size() - 1).run();
    }

    @Test
    public void sortByIncomingReordersTheRowsAndTheExportAndRateUsOpensTheStorePage() throws Exception {
        fillPhone();
        MainActivity activity = open();

        // Sorting by incoming count gives Carol 2, Alice 1 and 5551234567 0.
        menu(activity, R.id.total_incoming);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "Carol | 4441112222 | 00 : 01 : 20",
                "Alice | 9876543210 | 00 : 05 : 05",
                "5551234567 | 5551234567 | 01 : 02 : 05"), rows(activity));
        // The export follows the same order, and the unnamed contact's row starts with an empty
        // Name cell.
        List<String> rows = sheetRows(export(activity, "CALL"), 7);
        assertTrue(rows.get(1).startsWith("Carol"));
        assertTrue(rows.get(2).startsWith("Alice"));
        assertTrue(rows.get(3).startsWith(" | 5551234567"));

        menu(activity, R.id.rate_us);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.synezo.calllogmanager", store.getDataString());
    }

    @Test
    public void slotRowBeforeTheTenthContactAndEmptyLogShowsNoCalls() {
        // Eleven contacts, C0 to C10, with durations 100 down to 90 s, so they sort in index
        // order. The numbers 9000000010 to 9000000020 keep them apart.
        for (int i = 0; i < 11; i++) Phone.call("90000000" + (10 + i), "C" + i, IN, day(0, 5), 100 - i);
        MainActivity activity = open();
        RecyclerView list = list(activity);
        // 11 contacts plus one slot row.
        assertEquals(12, list.getAdapter().getItemCount());
        // Scrolling to 10 brings positions 9 and 10 into view, so their holders exist.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The slot row sits at position 9, which pushes the tenth contact, C9, to position 10.
        assertNotNull(list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.native_ad_unit));
        assertEquals("C9", text(list.findViewHolderForAdapterPosition(10).itemView, R.id.name));

        // After installing again, a second screen is opened, and it is expected to show the
        // no-calls view.
        Phone.install();
        MainActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.relative_no_calls).getVisibility());
    }

    /** Serves a promotion list of one app, a.only, whose banner the server lacks. */
    static StandInServer servePromo() throws IOException {
        // promotion_apps.json is written into a temp directory that StandInServer is started with
        // on port 18765. The banner URL points at a path on that same port that the directory does
        // not hold.
        File data = Files.createTempDirectory("promo").toFile();
        Files.writeString(new File(data, "promotion_apps.json").toPath(), "[{\"app_id\":\"1\","
                + "\"app_name\":\"Only\",\"app_icon_url\":\"\",\"app_package\":\"a.only\",\"app_banner_url\":\"http://localhost:18765/none\"}]");
        return StandInServer.start(18765, data);
    }

    static boolean showsPromo(View slot) {
        // A slot counts as showing the promotion only when both its ad unit and its image frame
        // are visible.
        return slot.findViewById(R.id.native_ad_unit).getVisibility() == View.VISIBLE
                && slot.findViewById(R.id.frame_image).getVisibility() == View.VISIBLE;
    }

    /** A tap on the slot row's banner opens the promoted app's store page. */
    static void assertOpensPromo(Activity activity, View slot) {
        // performClick returns true only when the banner has a click listener.
        assertTrue(slot.findViewById(R.id.img_banner).performClick());
        // The store link is built from app_package, a.only.
        assertEquals("https://play.google.com/store/apps/details?id=a.only", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void slotRowHiddenWhileOfflineShowsTheOnePromotedAppWhenBoundOnlineAgain() throws Exception {
        StandInServer server = servePromo();
        try {
            for (int i = 0; i < 11; i++) Phone.call("90000000" + (10 + i), "C" + i, IN, day(0, 5), 100 - i);
            MainActivity activity = open();
            RecyclerView list = list(activity);
            list.scrollToPosition(10);
            NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            // Marking the active network DISCONNECTED and then sorting rebinds the slot row while
            // offline, and the test expects its ad unit to be GONE.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            menu(activity, R.id.total_duration);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(View.GONE, list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.native_ad_unit).getVisibility());

            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
            // The sort is repeated inside the wait, so the slot row is rebound again once the
            // promotion list has arrived.
            Phone.waitFor(() -> { // sorts again until the promotion list has come
                menu(activity, R.id.total_duration);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return showsPromo(list.findViewHolderForAdapterPosition(9).itemView);
            });
            assertOpensPromo(activity, list.findViewHolderForAdapterPosition(9).itemView);
        } finally {
            // Stops the server even when an assertion failed, so port 18765 is free for the next
            // test.
            server.stop();
        }
    }
}
