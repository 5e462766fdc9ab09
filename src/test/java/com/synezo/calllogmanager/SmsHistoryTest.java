package com.synezo.calllogmanager;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.synezo.calllogmanager.CallHistoryTest.day;
import static com.synezo.calllogmanager.CallHistoryTest.export;
import static com.synezo.calllogmanager.CallHistoryTest.list;
import static com.synezo.calllogmanager.CallHistoryTest.selectMonth;
import static com.synezo.calllogmanager.CallHistoryTest.sheetRows;
import static com.synezo.calllogmanager.CallHistoryTest.spinner;
import static com.synezo.calllogmanager.CallHistoryTest.startHoldingLoads;
import static com.synezo.calllogmanager.CallHistoryTest.tap;
import static com.synezo.calllogmanager.CallHistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The SMS history: message counts of the numbers that are both called and messaged. */
@RunWith(RobolectricTestRunner.class)
public class SmsHistoryTest {

    @Before
    public void setUp() {
        Phone.install();
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Called and messaged: Paul (4 SMS), 2223334444 (3), Rita (5); 8887776666 is only called and
     * 9990001111 only messaged. Bodies are numbered newest first per number.
     */
    static void fillPhone() {
        for (String number : new String[]{"1112223333", "2223334444", "3334445555", "8887776666"}) {
            Phone.call(number, null, 2, day(1, 20), 60);
        }
        Phone.contact("1112223333", "Paul");
        Phone.contact("3334445555", "Rita");
        sms("1112223333", "P", day(0, 5), day(0, 4), day(0, 3), day(1, 6));
        sms("2223334444", "Q", day(0, 7), day(5, 2), day(5, 1));
        sms("3334445555", "R", day(1, 9), day(1, 8), day(5, 3), day(5, 2), day(5, 1));
        sms("9990001111", "S", day(0, 6), day(0, 6), day(0, 6), day(0, 6), day(0, 6), day(0, 6), day(2, 6));
    }

    static void sms(String number, String prefix, long... dates) {
        for (int i = 0; i < dates.length; i++) Phone.sms(number, 1 + i % 2, dates[i], prefix + (i + 1));
    }

    static MainActivity open() {
        return CallHistoryTest.open("SMS", R.id.progress_bar);
    }

    static List<String> rows(MainActivity activity) {
        return CallHistoryTest.rows(activity, R.id.txt_message);
    }

    @Test
    public void smsHistoryListsCountsPerNumberAndOpensTheTappedOne() {
        fillPhone();
        MainActivity activity = open();

        assertEquals(Arrays.asList(
                "Rita | 3334445555 | 5",
                "Paul | 1112223333 | 4",
                "2223334444 | 2223334444 | 3"), rows(activity));

        tap(list(activity), 1);
        assertEquals(".DetailActivity MSG Paul 1112223333 4", CallHistoryTest.opened(activity));
    }

    @Test
    public void numbersAreOrderedByCountWithASlotBeforeTheTenthAndTheMessagedOnlyLeftOut() {
        for (int i = 0; i < 11; i++) {
            String number = "70000000" + (10 + i);
            Phone.call(number, null, 1, day(0, 1), 10);
            for (int k = 0; k <= i; k++) Phone.sms(number, 1, day(0, 2), "m");
        }
        for (int k = 0; k < 20; k++) Phone.sms("9990001111", 1, day(0, 2), "only messaged");
        MainActivity activity = open();

        assertEquals("7000000020 | 7000000020 | 11", rows(activity).get(0));
        RecyclerView list = list(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.native_ad_unit));
        assertEquals("2", text(list.findViewHolderForAdapterPosition(10).itemView, R.id.txt_message));

        tap(list, 9);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void monthSpinnerCountsOnlyThatMonthsMessages() {
        fillPhone();
        MainActivity activity = open();

        selectMonth(activity, 2, R.id.progress_bar);
        assertEquals(Arrays.asList("Paul | 1112223333 | 3", "2223334444 | 2223334444 | 1"), rows(activity));

        selectMonth(activity, 3, R.id.progress_bar);
        assertEquals(Arrays.asList("Rita | 3334445555 | 2", "Paul | 1112223333 | 1"), rows(activity));

        selectMonth(activity, 4, R.id.progress_bar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_no_message).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());

        selectMonth(activity, 1, R.id.progress_bar);
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void exportWritesEveryMessageOfTheListedNumbersOnEachExport() throws Exception {
        fillPhone();
        MainActivity activity = open();

        List<String> first = sheetRows(export(activity, "SMS"), 3);
        assertEquals(first, sheetRows(export(activity, "SMS"), 3));
        assertEquals(Arrays.asList(
                "Name | Number | Content",
                "Rita | 3334445555 | R1", "Rita | 3334445555 | R2", "Rita | 3334445555 | R3",
                "Rita | 3334445555 | R4", "Rita | 3334445555 | R5",
                "Paul | 1112223333 | P1", "Paul | 1112223333 | P2", "Paul | 1112223333 | P3",
                "Paul | 1112223333 | P4",
                " | 2223334444 | Q1", " | 2223334444 | Q2", " | 2223334444 | Q3"), first);
    }

    @Test
    public void aMonthPickedWhileLoadingOrLeavingStopsTheLoadBeforeAndADraftCountsForNoOne() {
        fillPhone();
        Phone.sms(null, 3, day(0, 8), "draft");
        List<Runnable> loads = new ArrayList<>();
        ActivityController<MainActivity> screen = startHoldingLoads("SMS", loads);
        MainActivity activity = screen.get();
        Spinner spinner = spinner(activity);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        loads.forEach(Runnable::run);
        Phone.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("Paul | 1112223333 | 3", "2223334444 | 2223334444 | 1"), rows(activity));

        loads.clear();
        spinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        loads.forEach(Runnable::run);
    }

    @Test
    public void slotRowShowsTheOnePromotedApp() throws Exception {
        StandInServer server = CallHistoryTest.servePromo();
        try {
            for (int i = 0; i < 11; i++) {
                Phone.call("70000000" + (10 + i), null, 1, day(0, 1), 10);
                Phone.sms("70000000" + (10 + i), 1, day(0, 2), "m");
            }
            MainActivity activity = open();
            RecyclerView list = list(activity);
            list.scrollToPosition(10);
            Phone.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return CallHistoryTest.showsPromo(list.findViewHolderForAdapterPosition(9).itemView);
            });
            CallHistoryTest.assertOpensPromo(activity, list.findViewHolderForAdapterPosition(9).itemView);
        } finally {
            server.stop();
        }
    }

    static int photoResId(MainActivity activity) {
        ImageView photo = list(activity).getChildAt(0).findViewById(R.id.img_user_dp);
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowReusedForANumberWithoutAContactShowsThePlaceholderNotTheLastPhoto() {
        StandInServer server = StandInServer.start(18765, new File("stubs/standin/data"));
        try {
            Phone.call("1112223333", null, 2, day(1, 20), 60);
            Phone.call("2223334444", null, 2, day(1, 20), 60);
            Phone.contacts.add(new Object[]{1, "Rita", null, "http://localhost:18765/icon_1.png", "1112223333"});
            Phone.sms("1112223333", 1, day(0, 3), "r");
            Phone.sms("2223334444", 1, day(1, 3), "q");
            MainActivity activity = open();
            selectMonth(activity, 2, R.id.progress_bar);
            assertEquals(Arrays.asList("Rita | 1112223333 | 1"), rows(activity));
            Phone.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return photoResId(activity) != R.drawable.ic_user_temp_profile;
            });

            selectMonth(activity, 3, R.id.progress_bar);
            assertEquals(Arrays.asList("2223334444 | 2223334444 | 1"), rows(activity));
            assertEquals(R.drawable.ic_user_temp_profile, photoResId(activity));
        } finally {
            server.stop();
        }
    }
}
