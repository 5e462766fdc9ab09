/*
 * Robolectric tests of data use. TrafficNotificatioService is driven by setting ShadowTrafficStats
 * counters and advancing the main looper one second at a time. TrafficDao and
 * TrafficDatabaseHelper are checked against the database directly, and TrafficAdapter is bound
 * outside any RecyclerView to read its texts. Static singletons are cleared before and after each
 * test, so every test opens its own database. Expected values are worked from byte counts using
 * MB.
 */
package com.synezo.calllogmanager;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synezo.calllogmanager.Data.DateFormatter;
import com.synezo.calllogmanager.Data.Traffic;
import com.synezo.calllogmanager.Data.TrafficDao;
import com.synezo.calllogmanager.Data.TrafficDatabaseHelper;
import com.synezo.calllogmanager.Data.TrafficNotificatioService;
import com.synezo.calllogmanager.adapter.TrafficAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data use: TrafficNotificatioService adds each second's traffic to today's row, the data screen
 * lists the last 30 days in MB, and its menu clears the history or opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUseTest {
    /**
     * The expected strings are bytes divided by this, so 1.5 × MB reads as 1.5 MB.
     */
    static final int MB = 1024 * 1024;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing first also removes singletons left behind by a test that ran earlier in another
        // class.
        forgetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Test-only: TrafficDao and TrafficDatabaseHelper keep the first Context (and its database) in
     * static fields, while Robolectric gives every test a new application and database directory.
     */
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{TrafficDao.class, TrafficDatabaseHelper.class}) {
            // Each class keeps its singleton in a private static field named instance.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Only the database helper holds an open database, so only it is closed before the
            // field is set to null.
            if (instance.get(null) instanceof TrafficDatabaseHelper) {
                ((TrafficDatabaseHelper) instance.get(null)).close();
            }
            instance.set(null, null);
        }
    }

    @Test
    public void dataScreenShowsTodaysTrafficFromTheServiceAndClearsIt() {
        // Starting counters; the service's first deltas are measured from these values.
        counters(1000, 2000, 50000, 60000);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("TO", "DATA")).setup();
        MainActivity activity = screen.get();
        // Opening the DATA screen starts the service, and the test builds the service from that
        // intent itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrafficNotificatioService.class.getName(), started.getComponent().getClassName());
        // startCommand runs the service's start handling, so sampling begins from the starting
        // counters.
        Robolectric.buildService(TrafficNotificatioService.class, started).create().startCommand(0, 1);

        // Deltas: mobile is MB + MB/2 = 1.5 MB, total is 3 MB + MB = 4.0 MB, and Wi-Fi is 4.0 −
        // 1.5 = 2.5 MB.
        counters(1000 + MB, 2000 + MB / 2, 50000 + 3 * MB, 60000 + MB);
        second(); // the service's first sample
        // Stopping and restarting makes the screen run onStart again, which reloads it.
        screen.pause().stop().restart().start().resume(); // back on the screen
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // text returns null until row 0 is bound, so the wait keeps polling until then.
        Phone.waitFor(() -> "1.5 MB".equals(text(list, 0, R.id.tvMobile)));
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Today", "1.5 MB", "2.5 MB", "4.0 MB"), row(list, 0));
        // A row spans the full width of the list.
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
        assertEquals(Arrays.asList("0.0 MB", "0.0 MB", "0.0 MB"), row(list, 1).subList(1, 4));
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container_datause).getVisibility());

        // Mobile received grows by another MB, making mobile 2.5 MB, and total grows by MB to 5.0
        // MB; Wi-Fi stays at 2.5 MB.
        counters(1000 + 2 * MB, 2000 + MB / 2, 50000 + 4 * MB, 60000 + MB);
        second(); // the service samples again, then the screen's refresh 1 s after onStart shows it
        assertEquals(Arrays.asList("Today", "2.5 MB", "2.5 MB", "5.0 MB"), row(list, 0));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Clearing the log resets today's figures to zero.
        menu.performIdentifierAction(R.id.clear_log, 0);
        Phone.waitFor(() -> "0.0 MB".equals(text(list, 0, R.id.tvTotal)));
        assertEquals(Arrays.asList("Today", "0.0 MB", "0.0 MB", "0.0 MB"), row(list, 0));

        menu.performIdentifierAction(R.id.rate_us, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.synezo.calllogmanager"),
                store.getData());
    }

    @Test
    public void eachSecondAddsTheChangeOfEachCounterToTodaysRow() {
        counters(5000, 6000, 70000, 80000);
        // create and startCommand begin sampling from the counters set just before.
        ServiceController<TrafficNotificatioService> service = Robolectric.buildService(
                TrafficNotificatioService.class, new Intent(app, TrafficNotificatioService.class)).create().startCommand(0, 1);
        counters(5100, 6200, 70300, 80400);
        // At 999 ms no sample has run, so there is no row for today yet; the first sample lands at
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(today());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // first sample inserts
        // Each field is the change since start: 100, 200, 300 and 400 bytes.
        assertEquals(Arrays.asList(100L, 200L, 300L, 400L), bytes(today()));

        counters(6100, 8200, 73300, 84400);
        second(); // later samples update the same row
        // The next sample adds 1000, 2000, 3000 and 4000 to the same row.
        assertEquals(Arrays.asList(1100L, 2200L, 3300L, 4400L), bytes(today()));
        second(); // nothing moved
        assertEquals(Arrays.asList(1100L, 2200L, 3300L, 4400L), bytes(today()));
        // Still one row, so samples from the same day update the row rather than insert new ones.
        assertEquals(1, DatabaseUtils.queryNumEntries(
                TrafficDatabaseHelper.getInstance(app).getReadableDatabase(), "Traffic"));

        service.destroy(); // a stopped service samples no more
        counters(7100, 8200, 73300, 84400);
        second();
        // Mobile received moved by 1000 after destroy, but the row is unchanged.
        assertEquals(Arrays.asList(1100L, 2200L, 3300L, 4400L), bytes(today()));
    }

    @Test
    public void anotherDatabaseVersionRecreatesBothTables() {
        // Puts a row in Traffic and sets the schema version to 2 before closing the helper.
        SQLiteDatabase db = TrafficDatabaseHelper.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT INTO Traffic (date) VALUES (1)");
        db.setVersion(2); // as left by another version of the app
        TrafficDatabaseHelper.getInstance(app).close();

        db = TrafficDatabaseHelper.getInstance(app).getWritableDatabase();
        // Reopening brings the version back to 1 with both Traffic and CALL_LOG empty, which shows
        // both tables were rebuilt.
        assertEquals(1, db.getVersion());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Traffic"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "CALL_LOG"));
    }

    @Test
    public void aDaysRowIsKeyedByItsMidnightAndFoundAtAnyTimeOfThatDay() {
        Calendar time = Calendar.getInstance();
        // Instants at the start of 5 March, at its last millisecond and at the start of 6 March,
        // in the default time zone.
        time.set(2024, Calendar.MARCH, 5, 0, 0, 0);
        time.set(Calendar.MILLISECOND, 0);
        long midnight = time.getTimeInMillis();
        time.set(2024, Calendar.MARCH, 5, 23, 59, 59);
        time.set(Calendar.MILLISECOND, 999);
        long lastMoment = time.getTimeInMillis();
        time.set(2024, Calendar.MARCH, 6, 0, 0, 0);
        time.set(Calendar.MILLISECOND, 0);
        long nextMidnight = time.getTimeInMillis();

        assertEquals(midnight, DateFormatter.getDate(midnight));
        // 13 * 3600_000L is 1 pm that day; the L keeps the product in long arithmetic.
        assertEquals(midnight, DateFormatter.getDate(midnight + 13 * 3600_000L));
        assertEquals(midnight, DateFormatter.getDate(lastMoment));
        // One millisecond after the last moment already belongs to 6 March.
        assertEquals(nextMidnight, DateFormatter.getDate(lastMoment + 1));

        TrafficDao dao = TrafficDao.getInstance(app);
        dao.insertTraffic(traffic(midnight, 1, 2, 3, 4));
        // A row stored under midnight is found from the day's last millisecond, but not from
        // either neighbouring day.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), bytes(dao.getTrafficByDate(lastMoment)));
        assertNull(dao.getTrafficByDate(nextMidnight));
        assertNull(dao.getTrafficByDate(midnight - 1));
    }

    @Test
    public void historyListsThirtyDaysNewestFirstWithZerosForDaysWithoutARow() {
        TrafficDao dao = TrafficDao.getInstance(app);
        // Rows for today, two days ago and 29 days ago; the 27 days in between appear as zero rows
        // in the history.
        dao.insertTraffic(traffic(daysAgo(0), MB, 0, 2 * MB, 0));
        dao.insertTraffic(traffic(daysAgo(2), 0, 0, MB, MB));
        dao.insertTraffic(traffic(daysAgo(29), 7, 0, 7, 0));

        // 30 entries, with index 0 as today.
        ArrayList<Traffic> history = dao.getTrafficHistory(30);
        assertEquals(30, history.size());
        for (int i = 0; i < 30; i++) {
            assertEquals("day " + i, daysAgo(i), history.get(i).date);
        }
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L), bytes(history.get(1)));
        assertEquals(Arrays.asList(7L, 0L, 7L, 0L), bytes(history.get(29)));

        TrafficAdapter adapter = new TrafficAdapter(app, history);
        // Today: mobile 1.0 MB, total 2.0 MB and Wi-Fi 2.0 − 1.0 = 1.0 MB. Only index 0 reads
        // Today; the others show a dd MMM yyyy date.
        assertEquals(Arrays.asList("Today", "1.0 MB", "1.0 MB", "2.0 MB"), shown(adapter, 0));
        String date = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(daysAgo(1));
        assertEquals(Arrays.asList(date, "0.0 MB", "0.0 MB", "0.0 MB"), shown(adapter, 1));
        assertEquals("0.0 MB", shown(adapter, 2).get(1));
        // Two days ago has no mobile use and 2 MB in total, so Wi-Fi is 2.0 MB.
        assertEquals("2.0 MB", shown(adapter, 2).get(2));
    }

    @Test
    public void megabytesAreRoundedHalfUpToOneDecimalAndWifiIsTotalLessMobile() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5);
        // 3L keeps 3 × 1024 × MB, about 3.2 billion, from overflowing int.
        ArrayList<Traffic> traffics = new ArrayList<>(Arrays.asList(
                traffic(day.getTimeInMillis(), MB, MB / 4, 3L * 1024 * MB, 0),
                traffic(day.getTimeInMillis(), 1310719, 0, 0, 1310720)));
        TrafficAdapter adapter = new TrafficAdapter(app, traffics);

        // Mobile is 1.25 MB, which rounds half up to 1.3. Total is 3072 MB, and Wi-Fi is 3072 −
        // 1.25 = 3070.75, which rounds to 3070.8.
        assertEquals(Arrays.asList("05 Mar 2024", "1.3 MB", "3070.8 MB", "3072.0 MB"), shown(adapter, 0));
        // Mobile is 1310719 bytes, just under 1.25 MB, so it rounds to 1.2. Total is 1310720,
        // exactly 1.25 MB, so it rounds to 1.3. Wi-Fi is one byte, which shows as 0.0.
        assertEquals(Arrays.asList("1.2 MB", "0.0 MB", "1.3 MB"), shown(adapter, 1).subList(1, 4));
    }

    /**
     * Sets the four counters that TrafficStats reports and the service samples.
     */
    static void counters(int mobileRx, int mobileTx, int totalRx, int totalTx) {
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
    }

    static void second() {
        // One second of main-looper time, the gap between the service's samples in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    Traffic today() {
        // The current time is enough to find today's row.
        return TrafficDao.getInstance(app).getTrafficByDate(Calendar.getInstance().getTimeInMillis());
    }

    static long daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Midnight of that day, which is the key rows are stored under.
        return DateFormatter.getDate(day.getTimeInMillis());
    }

    static Traffic traffic(long date, long mobileRx, long mobileTx, long totalRx, long totalTx) {
        Traffic traffic = new Traffic();
        traffic.date = date;
        traffic.mobileBytesReceived = mobileRx;
        traffic.mobileBytesTransmitted = mobileTx;
        traffic.totalBytesReceived = totalRx;
        traffic.totalBytesTransmitted = totalTx;
        return traffic;
    }

    static List<Long> bytes(Traffic t) {
        return Arrays.asList(t.mobileBytesReceived, t.mobileBytesTransmitted,
                t.totalBytesReceived, t.totalBytesTransmitted);
    }

    List<String> shown(TrafficAdapter adapter, int position) {
        // Creates and binds a holder directly with a plain FrameLayout parent, so no RecyclerView
        // layout is needed.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    static List<String> row(RecyclerView list, int position) {
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null while the row is not bound yet, so callers can poll it.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static List<String> texts(View item) {
        List<String> texts = new ArrayList<>();
        // Texts come in the order date, mobile, Wi-Fi, total.
        for (int id : new int[]{R.id.tvDate, R.id.tvMobile, R.id.tvWifi, R.id.tvTotal}) {
            texts.add(((TextView) item.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
