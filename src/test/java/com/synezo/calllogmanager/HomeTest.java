/*
 * Drives the promotion home screen and the splash registration under Robolectric against a local
 * HTTP server on port 18765 that answers from files in a data folder. Each test that needs the
 * server starts it and keeps it in the field so the @After method can stop it. Tests that want the
 * server unreachable simply never start it. The main looper is run until network answers land: by
 * waiting for a condition, or, where nothing should arrive, by running it for a fixed time with
 * settle(). Clicks are checked by reading the next started intent from the activity's shadow.
 */
package com.synezo.calllogmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synezo.calllogmanager.b.AdHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (PromotionActivity) with the stand-in server, and the one-time registration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Folder the server answers from; the first test expects it to list three promoted apps and to
     * hold icon_1.png to icon_3.png.
     */
    private static final File DATA = new File("stubs/standin/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Stays null in tests that keep the server down, which is why stopServer checks before
     * stopping.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void homeShowsPromotedAppsAndOpensShortcuts() throws Exception {
        // Started before the activity is built, so the activity's request for the app list finds
        // the server listening.
        server = StandInServer.start(18765, DATA);
        Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recycler_apps);
        waitForIcons(strip);

        // Row order follows the server's list; each name is read from a row's txtname view.
        assertEquals(List.of("Quick Notes", "Step Counter", "Photo Frame"), names(strip));
        for (int i = 0; i < 3; i++) {
            // Row i is compared pixel by pixel with icon_(i+1).png, so row 0 must show the decoded
            // icon_1.png.
            byte[] icon = Files.readAllBytes(new File(DATA, "icon_" + (i + 1) + ".png").toPath());
            ImageView logo = strip.getChildAt(i).findViewById(R.id.app_logo);
            assertTrue("icon " + (i + 1) + " from the server", BitmapFactory.decodeByteArray(icon, 0, icon.length)
                    .sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
        }
        // Tapping the second row, Step Counter, opens the store page built from that entry's
        // app_package.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.stepcounter"),
                click(home, strip.getChildAt(1)).getData());

        // Both ad containers are expected to stay hidden in this run.
        assertEquals(View.GONE, home.findViewById(R.id.fb_native_ad_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.banner_container_promotion).getVisibility());

        assertOpensHistory(home, R.id.relative_sms_history, "SMS");
        assertOpensHistory(home, R.id.relative_call_history, "CALL");
        assertOpensHistory(home, R.id.relative_data_history, "DATA");
        // The contacts shortcut asks the system to pick from the contacts provider rather than
        // opening a history screen.
        Intent pick = click(home, home.findViewById(R.id.relative_contact_list));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        Intent share = click(home, home.findViewById(R.id.img_share));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
    }

    @Test
    public void entryLackingAKeyIsSkipped() throws Exception {
        File data = temp.newFolder();
        // The middle entry has no app_package, so only the first and third entries should become
        // rows.
        Files.writeString(new File(data, "promotion_apps.json").toPath(), "["
                + "{\"app_id\":\"1\",\"app_name\":\"One\",\"app_icon_url\":\"\",\"app_package\":\"a.one\"},"
                + "{\"app_id\":\"2\",\"app_name\":\"No package\",\"app_icon_url\":\"\"},"
                + "{\"app_id\":\"3\",\"app_name\":\"Three\",\"app_icon_url\":\"\",\"app_package\":\"a.three\"}]");
        server = StandInServer.start(18765, data);
        Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recycler_apps);
        Phone.waitFor(() -> strip.getChildCount() > 0);

        assertEquals(List.of("One", "Three"), names(strip));
        // The second row is now Three, so the skipped entry shifts positions instead of leaving an
        // empty row.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=a.three"),
                click(home, strip.getChildAt(1)).getData());
    }

    @Test
    public void withServerDownStripStaysEmptyAndHomeStillWorks() {
        // No server is started, so the app list request fails.
        Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // settle rather than waitFor, because the expected outcome is that no row ever appears.
        settle();

        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_apps)).getChildCount());
        assertOpensHistory(home, R.id.relative_call_history, "CALL");
    }

    @Test
    public void firstStartRegistersTheAppOnce() {
        server = StandInServer.start(18765, DATA);
        Context app = RuntimeEnvironment.getApplication();
        // Status in the AppUserData preferences reads 0 until a registration post succeeds and 1
        // afterwards.
        SharedPreferences prefs = app.getSharedPreferences("AppUserData", Context.MODE_PRIVATE);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Phone.waitFor(() -> prefs.getInt("Status", 0) == 1);
        // The server records each registration post by package name, so one entry means exactly
        // one post.
        assertEquals(List.of(app.getPackageName()), server.registeredPackages());

        // A second start with Status already 1 must not post again; settle gives a wrongly sent
        // post time to arrive before the count is checked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        settle();
        assertEquals(1, server.registeredPackages().size());
    }

    @Test
    public void registrationIsTriedAgainUntilTheServerAnswers() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("AppUserData", Context.MODE_PRIVATE);

        AdHelper.registerApp(app); // server down: the post fails, and the app logs it
        // Waiting for the Volley log line makes sure the failed post has finished before Status is
        // read.
        Phone.waitFor(() -> ShadowLog.getLogsForTag("Volley").stream()
                .anyMatch(log -> log.msg.contains("Data Send")));
        assertEquals(0, prefs.getInt("Status", 0));

        server = StandInServer.start(18765, DATA);
        // The server is up now, but the shadow connectivity manager reports no active network and
        // no networks at all, so the splash sees the device as offline.
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        network.setActiveNetworkInfo(null);
        network.clearAllNetworks();
        Robolectric.buildActivity(SplashActivity.class).setup(); // offline start: no post
        settle();
        // Nothing was posted although the server listens, and Status is still 0, so the next
        // direct call is the one expected to register.
        assertTrue(server.registeredPackages().isEmpty());

        AdHelper.registerApp(app);
        Phone.waitFor(() -> prefs.getInt("Status", 0) == 1);
        assertEquals(List.of(app.getPackageName()), server.registeredPackages());
    }

    private static void assertOpensHistory(Activity home, int shortcut, String to) {
        // Each history shortcut opens MainActivity with a TO extra naming the history: SMS, CALL
        // or DATA.
        Intent intent = click(home, home.findViewById(shortcut));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(to, intent.getStringExtra("TO"));
    }

    private static Intent click(Activity home, View view) {
        // performClick returns false when the view has no click listener, so a shortcut without a
        // listener fails here; getNextStartedActivity then removes the intent it returns, so each
        // click reads its own.
        assertTrue(view.performClick());
        return shadowOf(home).getNextStartedActivity();
    }

    private static List<String> names(RecyclerView strip) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.txtname)).getText().toString());
        }
        return names;
    }

    /** Waits for the three rows and their icons, so that no icon load is still running when the test ends. */
    private static void waitForIcons(RecyclerView strip) {
        Phone.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso batches 200 ms
            // Both checks are needed: the three rows can exist before every logo holds its loaded
            // bitmap.
            return strip.getChildCount() == 3 && iconsShown(strip);
        });
    }

    private static boolean iconsShown(RecyclerView strip) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ImageView logo = strip.getChildAt(i).findViewById(R.id.app_logo);
            // Any other drawable, or none, means the icon load has not finished for this row.
            if (!(logo.getDrawable() instanceof BitmapDrawable)) return false;
        }
        return true;
    }

    /** Runs the main looper for a while, for answers that should not come (nothing to wait for). */
    private static void settle() {
        // Fifty rounds of idle plus a 10 ms sleep give background threads about half a second to
        // post answers to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aTapOnAnAppRowWaitingToBeBoundAgainOpensNothing() {
        server = StandInServer.start(18765, DATA);
        Activity home = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recycler_apps);
        waitForIcons(strip);

        strip.getAdapter().notifyDataSetChanged(); // the rows have no adapter position until the next layout
        // The row still has a click listener, since performClick returns true, yet no activity may
        // start.
        assertTrue(strip.getChildAt(1).performClick());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
