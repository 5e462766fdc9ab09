/*
 * Robolectric tests of DetailActivity, opened with the same MESSAGE, CONTACT_NAME, CONTACT_NUMBER
 * and TOTAL_SMS extras that MainActivity's tap sends. Each test writes calls or messages through
 * Phone, opens the screen, moves the view pager to a page and reads that fragment's views or list
 * rows. The tests check that every spelling of a number counts as one contact and that other
 * numbers are left out. They also check how durations and dates read, where the slot row falls in
 * the lists, and that message loads close their cursors and survive the screen being left.
 */
package com.synezo.calllogmanager;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact detail screens: summary, the three call lists and the messages of one number. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
    /**
     * Call type codes. The tests count REJECTED together with MISSED on the summary pie and on the
     * missed page.
     */
    static final int IN = 1, OUT = 2, MISSED = 3, REJECTED = 5;
    /**
     * Pager indexes of the five pages, in the same order as the fragment types that page()
     * matches.
     */
    static final int SUMMARY = 0, INCOMING = 1, OUTGOING = 2, MISSED_PAGE = 3, MESSAGES = 4;

    @Before
    public void setUp() {
        Phone.install();
    }

    static long at(int year, int month, int day, int hour, int minute) {
        // month is 1-based here and shifted down for GregorianCalendar, and every time gets 7
        // seconds. For example, at(2024, 3, 5, 14, 7) is 5 March 2024, 14:07:07 local time.
        return new GregorianCalendar(year, month - 1, day, hour, minute, 7).getTimeInMillis();
    }

    DetailActivity open(String message, String name, String number, String totalSms) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("MESSAGE", message).putExtra("CONTACT_NAME", name)
                .putExtra("CONTACT_NUMBER", number).putExtra("TOTAL_SMS", totalSms);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Idling runs the posted work, so the pages and their first loads have run before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Moves the pager to a page and returns that page's view. */
    View page(DetailActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewPager keeps neighbouring pages alive too, so the page is found by fragment type
        // rather than by its place in the fragment list.
        Class<?>[] types = {com.synezo.calllogmanager.Fragment.SummaryFragment.class,
                com.synezo.calllogmanager.Fragment.Incoming_CallListFragment.class,
                com.synezo.calllogmanager.Fragment.Outgoing_CallListFragment.class,
                com.synezo.calllogmanager.Fragment.Missed_CallListFragment.class,
                com.synezo.calllogmanager.Fragment.Message_Contact_Fragment.class};
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (types[index].isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no page " + index);
    }

    /** The row the list shows at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A layout is forced after the scroll so the holder at position exists; without it
        // findViewHolderForAdapterPosition can return null.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int count(View page, int listId) {
        // The adapter count includes slot rows.
        return ((RecyclerView) page.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void summaryTotalsTheContactsCallsAndDrawsThemAsAPie() {
        // Alice has five calls under three spellings, with 3600 + 120 + 5 = 3725 s, shown as 01 :
        // 02 : 05. Bob's call is left out.
        Phone.call("1234567890", "Alice", IN, at(2024, 3, 1, 10, 0), 3600);
        Phone.call("+911234567890", "Alice", IN, at(2024, 3, 2, 10, 0), 120);
        Phone.call("01234567890", "Alice", OUT, at(2024, 3, 3, 10, 0), 5);
        Phone.call("1234567890", "Alice", MISSED, at(2024, 3, 4, 10, 0), 0);
        Phone.call("1234567890", "Alice", REJECTED, at(2024, 3, 5, 10, 0), 0);
        Phone.call("5550001111", "Bob", OUT, at(2024, 3, 5, 11, 0), 999);

        // TOTAL_SMS is shown exactly as passed, 7, and the CALL message opens on the summary page.
        DetailActivity activity = open("CALL", "Alice", "1234567890", "7");
        assertEquals("Alice", activity.getSupportActionBar().getTitle());
        assertEquals(SUMMARY, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        View summary = page(activity, SUMMARY);
        assertEquals("5", text(summary, R.id.txt_total_calls));
        assertEquals("7", text(summary, R.id.txt_total_msg));
        assertEquals("01 : 02 : 05", text(summary, R.id.txt_total_duration));

        // The chart's data is read from its private data field.
        PieData data = ReflectionHelpers.getField(summary.findViewById(R.id.chart1), "data");
        PieDataSet slices = data.getDataSet();
        assertEquals(3, slices.getEntryCount());
        String[] labels = {"Incoming", "Outgoing", "Missed"};
        // Missed is 2 because the rejected call counts with the missed one.
        float[] values = {2, 1, 2};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], slices.getEntryForIndex(i).getLabel());
            assertEquals(values[i], slices.getEntryForIndex(i).getValue(), 0f);
        }
    }

    @Test
    public void incomingPageListsTheContactsIncomingCallsNewestFirst() {
        // This call has no name, so its row falls back to the number.
        Phone.call("1234567890", null, IN, at(2024, 3, 1, 9, 30), 59);
        Phone.call("+911234567890", "Alice", IN, at(2024, 3, 5, 14, 7), 3725);
        Phone.call("1234567890", "Alice", OUT, at(2024, 3, 6, 8, 0), 10);
        Phone.call("5550001111", "Bob", IN, at(2024, 3, 7, 8, 0), 10);

        // Only the two incoming calls of this number stay; the outgoing call and Bob's call are
        // filtered out.
        View incoming = page(open("CALL", "Alice", "1234567890", "0"), INCOMING);
        RecyclerView list = incoming.findViewById(R.id.recycler_incoming);
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: 5 March at 14:07 with 3725 s, shown as 01 : 02 : 05 and 02:07 PM.
        View newest = row(list, 0);
        assertEquals("Alice", text(newest, R.id.name));
        assertEquals("01 : 02 : 05", text(newest, R.id.duration));
        assertEquals("02:07 PM", text(newest, R.id.txt_date));
        assertEquals("05 Mar 2024", text(newest, R.id.txt_date_ago));
        View older = row(list, 1);
        assertEquals("1234567890", text(older, R.id.name));
        assertEquals("00 : 00 : 59", text(older, R.id.duration));
        assertEquals("09:30 AM", text(older, R.id.txt_date));
        assertEquals("01 Mar 2024", text(older, R.id.txt_date_ago));
    }

    @Test
    public void messagesPageListsTheConversationAndATapShowsTheMessage() {
        // Two messages for the number under two spellings, plus one for another number.
        Phone.sms("+911234567890", 1, at(2024, 3, 5, 14, 7), "See you at two");
        Phone.sms("1234567890", 2, at(2024, 3, 4, 9, 5), "On my way");
        Phone.sms("5550001111", 1, at(2024, 3, 6, 10, 0), "Not for Alice");

        // An empty name makes the number the title, and MSG opens the screen on the messages page.
        DetailActivity activity = open("MSG", "", "1234567890", "2");
        assertEquals("1234567890", activity.getSupportActionBar().getTitle());
        assertEquals(MESSAGES, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        RecyclerView list = page(activity, MESSAGES).findViewById(R.id.recycler_data);
        // Messages load in the background, so the test waits until both rows are there.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 2);

        View received = row(list, 0);
        assertEquals("Incoming Message", text(received, R.id.txt_type));
        // Row dates use the default locale's date-time format, so the expected value is built the
        // same way.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(at(2024, 3, 5, 14, 7))),
                text(received, R.id.txt_msg_date));
        assertEquals("Outgoing Message", text(row(list, 1), R.id.txt_type));

        // A tap opens a dialog with the full text, a dd-MM-yyyy date and a time.
        received.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("See you at two", text(dialog, R.id.txt_content));
        assertEquals("05-03-2024", text(dialog, R.id.txt_date));
        assertEquals("14:07 PM", text(dialog, R.id.txt_time));
    }

    @Test
    public void eachCallPageKeepsOnlyItsTypesForTheNumberWrittenAnyWay() {
        // Alice's number in three spellings, each with all four types, with Bob's calls
        // interleaved. Each call is one minute after the previous one.
        String[] forms = {"+911234567890", "01234567890", "1234567890"};
        int[] types = {IN, OUT, MISSED, REJECTED};
        long time = at(2024, 1, 1, 8, 0);
        for (String form : forms) {
            for (int type : types) {
                Phone.call(form, "Alice", type, time += 60_000, 1);
                Phone.call("5550001111", "Bob", type, time += 60_000, 1);
            }
        }
        // The history screens may pass the number with its prefix.
        DetailActivity activity = open("CALL", "Alice", "+911234567890", "0");
        // 12 = 3 spellings × 4 types. Incoming and outgoing get 3 each, and missed gets 6 because
        // REJECTED joins MISSED.
        assertEquals("12", text(page(activity, SUMMARY), R.id.txt_total_calls));
        assertEquals(3, count(page(activity, INCOMING), R.id.recycler_incoming));
        assertEquals(3, count(page(activity, OUTGOING), R.id.recycler_outgoing));
        assertEquals(6, count(page(activity, MISSED_PAGE), R.id.recycler_missed));
        // Every cursor the pages opened must be closed by this point.
        assertTrue(Phone.cursorsClosed());
    }

    @Test
    public void aSlotRowPrecedesEveryTenthCallAndAnEmptyPageShowsItsEmptyView() {
        for (int i = 1; i <= 11; i++) {
            // Eleven missed calls on 1 to 11 March. Newest first puts Call 11 at position 0 and
            // Call 3 at position 8.
            Phone.call("1234567890", "Call " + i, MISSED, at(2024, 3, i, 12, 0), i);
        }
        // A null name makes the number the title.
        DetailActivity activity = open("CALL", null, "1234567890", "0");
        assertEquals("1234567890", activity.getSupportActionBar().getTitle());
        RecyclerView list = page(activity, MISSED_PAGE).findViewById(R.id.recycler_missed);
        // 11 calls plus a slot row at position 9, after which Call 2 and Call 1 follow at 10 and
        // 11.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Call 3", text(row(list, 8), R.id.name));
        assertNull(row(list, 9).findViewById(R.id.name));
        assertNotNull(row(list, 9).findViewById(R.id.native_ad_unit));
        assertEquals("Call 2", text(row(list, 10), R.id.name));
        assertEquals("Call 1", text(row(list, 11), R.id.name));

        View incoming = page(activity, INCOMING);
        // Pages with no calls show their empty view and hide the list.
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.nested_no_incoming).getVisibility());
        assertEquals(View.GONE, incoming.findViewById(R.id.recycler_incoming).getVisibility());
        View outgoing = page(activity, OUTGOING);
        assertEquals(View.VISIBLE, outgoing.findViewById(R.id.nested_no_outgoing).getVisibility());
    }

    @Test
    public void durationsReadAsHoursMinutesAndSecondsWithoutCappingHours() {
        // 36061 s is 10 h 1 min 1 s and 360000 s is 100 h; the hour field is not capped.
        int[] seconds = {0, 36061, 360000};
        String[] shown = {"00 : 00 : 00", "10 : 01 : 01", "100 : 00 : 00"};
        for (int i = 0; i < seconds.length; i++) {
            // Days 10, 9 and 8 keep the calls in index order once the list sorts newest first.
            Phone.call("1234567890", "Alice", OUT, at(2024, 3, 10 - i, 12, 0), seconds[i]);
        }
        DetailActivity activity = open("CALL", "Alice", "1234567890", "0");
        // The sum is 396061 s, which is 110 h 1 min 1 s.
        assertEquals("110 : 01 : 01", text(page(activity, SUMMARY), R.id.txt_total_duration));
        RecyclerView list = page(activity, OUTGOING).findViewById(R.id.recycler_outgoing);
        for (int i = 0; i < seconds.length; i++) {
            assertEquals(shown[i], text(row(list, i), R.id.duration));
        }
    }

    @Test
    public void theDialogShowsEachMessagesOwnDateAndTime() {
        // Eleven messages: the last one sits after the slot row, at list position 11.
        for (int day = 2; day <= 11; day++) {
            // Days 2 to 11 January. Newest first places Day 11 at position 0 and Day 2 at position
            // 10, after the slot row.
            Phone.sms("1234567890", 1, at(2024, 1, day, 12, 0), "Day " + day);
        }
        // GregorianCalendar months are 0-based, so 11 is December: 31 December 2023, 00:30:59,
        // under the leading-0 spelling with type 2.
        Phone.sms("01234567890", 2, new GregorianCalendar(2023, 11, 31, 0, 30, 59).getTimeInMillis(), "Last year");
        DetailActivity activity = open("MSG", "Alice", "1234567890", "11");
        RecyclerView list = page(activity, MESSAGES).findViewById(R.id.recycler_data);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // Each entry holds the list position, the text, the dialog date and the dialog time.
        String[][] expected = {{"10", "Day 2", "02-01-2024", "12:00 PM"},
                {"11", "Last year", "31-12-2023", "00:30 AM"}};
        for (String[] message : expected) {
            row(list, Integer.parseInt(message[0])).performClick();
            View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            assertEquals(message[1], text(dialog, R.id.txt_content));
            assertEquals(message[2], text(dialog, R.id.txt_date));
            assertEquals(message[3], text(dialog, R.id.txt_time));
        }
    }

    @Test
    public void messagesPageSkipsAMessageWithoutAddressClosesItsCursorAndStopsWhenLeft() {
        // One message with a null address and one for the number.
        Phone.sms(null, 3, at(2024, 3, 5, 14, 7), "Draft");
        Phone.sms("1234567890", 1, at(2024, 3, 4, 9, 5), "On my way");
        List<Runnable> loads = new ArrayList<>();
        // Background loads are queued in loads and run by hand.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        DetailActivity activity = open("MSG", "", "1234567890", "1");
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scan, all cursors are closed and only the addressed message is listed.
        assertTrue(Phone.cursorsClosed());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_data)).getAdapter().getItemCount());

        // Leaving the screen before its scan has run stops the scan.
        loads.clear();
        // A second screen for the same intent is created and destroyed before its queued scan
        // runs. The test passes as long as running that scan afterwards does not throw.
        Robolectric.buildActivity(DetailActivity.class, activity.getIntent()).setup().pause().stop().destroy();
        loads.forEach(Runnable::run);
    }

    @Test
    public void slotRowsOfTheCallAndMessagePagesShowTheOnePromotedApp() throws Exception {
        // The promotion server is shared with CallHistoryTest.
        StandInServer server = CallHistoryTest.servePromo();
        try {
            for (int i = 1; i <= 11; i++) {
                Phone.call("1234567890", "Alice", MISSED, at(2024, 3, i, 12, 0), i);
                // Eleven calls and eleven messages, so both lists reach 12 rows with the slot row
                // at position 9.
                Phone.sms("1234567890", 1, at(2024, 3, i, 12, 0), "Day " + i);
            }
            DetailActivity activity = open("CALL", "Alice", "1234567890", "11");
            for (int[] page : new int[][]{{MISSED_PAGE, R.id.recycler_missed}, {MESSAGES, R.id.recycler_data}}) {
                RecyclerView list = page(activity, page[0]).findViewById(page[1]);
                // Waits until the list is full and its slot row shows the promotion.
                Phone.waitFor(() -> list.getAdapter().getItemCount() == 12 && CallHistoryTest.showsPromo(row(list, 9)));
                CallHistoryTest.assertOpensPromo(activity, row(list, 9));
            }
        } finally {
            // Stops the server even when an assertion failed.
            server.stop();
        }
    }
}
