package com.synezo.calllogmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's call log, SMS store and contacts for tests: one provider answers the three
 * authorities the app queries, newest rows first as the app asks.
 */
public class Phone extends ContentProvider {
    static final String[] CALL = {"number", "name", "date", "type", "duration", "photo_id"};
    static final String[] SMS = {"address", "body", "date", "type"};
    static final String[] CONTACT = {"_id", "display_name", "photo_uri", "photo_thumb_uri"};
    static final List<Object[]> calls = new ArrayList<>();
    static final List<Object[]> messages = new ArrayList<>();
    static final List<Object[]> contacts = new ArrayList<>();
    static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

    public static void install() {
        calls.clear();
        messages.clear();
        contacts.clear();
        cursors.clear();
        for (String authority : new String[]{"call_log", "sms", "com.android.contacts"}) {
            Robolectric.setupContentProvider(Phone.class, authority);
        }
    }

    public static void call(String number, String name, int type, long date, int duration) {
        calls.add(new Object[]{number, name, date, type, duration, 0});
    }

    public static void sms(String address, int type, long date, String body) {
        messages.add(new Object[]{address, body, date, type});
    }

    public static void contact(String number, String name) {
        contacts.add(new Object[]{contacts.size() + 1, name, null, null, number});
    }

    /** Whether every cursor the app has asked for so far is closed again. */
    public static boolean cursorsClosed() {
        return cursors.stream().allMatch(Cursor::isClosed);
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<Object[]> rows = new ArrayList<>();
        String[] columns;
        if (uri.getAuthority().equals("call_log")) {
            columns = CALL;
            rows.addAll(calls);
        } else if (uri.getAuthority().equals("sms")) {
            columns = SMS;
            rows.addAll(messages);
        } else {
            columns = CONTACT;
            if (uri.getPath().startsWith("/phone_lookup/")) {
                for (Object[] row : contacts) {
                    if (row[4].equals(uri.getLastPathSegment())) rows.add(row);
                }
            }
        }
        if (sort != null && sort.startsWith("date")) {
            rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        }
        String[] shown = projection == null ? columns : projection;
        MatrixCursor cursor = new MatrixCursor(shown);
        for (Object[] row : rows) {
            Object[] values = new Object[shown.length];
            for (int i = 0; i < shown.length; i++) {
                int index = Arrays.asList(columns).indexOf(shown[i]);
                values[i] = index < 0 ? null : row[index];
            }
            cursor.addRow(values);
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
