/*
 * Reads and writes per-day rows of the Traffic table through one shared writable database from
 * TrafficDatabaseHelper. Rows are keyed by the day value DateFormatter.getDate gives.
 * getTrafficByDate finds one day and getTrafficHistory calls it once per day going back from
 * today. insertTraffic and updateTraffic write a Traffic object's counters, and the update matches
 * on the object's id.
 */
package com.synezo.calllogmanager.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("WeakerAccess")
public class TrafficDao {
    private SQLiteDatabase database;
    private static TrafficDao instance;

    /**
     * Opens the writable database once; every later call on this object reuses it.
     */
    private TrafficDao(Context context) {
        database = TrafficDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Lazily created singleton: only the context passed on the first call is used, and later
     * contexts are ignored.
     */
    public static TrafficDao getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficDao(context);
        }
        return instance;
    }

    public Traffic getTrafficByDate(long date) {
        Traffic traffic = null;

        // Any timestamp is reduced by DateFormatter.getDate before matching, so callers may pass a
        // raw time; only the first returned row is read.
        Cursor cursor = database.query("Traffic", new String[]{"id", "date", "mobile_bytes_received", "mobile_bytes_transmitted", "total_bytes_received", "total_bytes_transmitted"}, "date=?", new String[]{String.valueOf(DateFormatter.getDate(date))}, null, null, "date DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                traffic = new Traffic();
                // Each column is read in its own try, so a column that fails to read leaves its
                // field at 0 while the others still fill in.
                try {
                    traffic.id = cursor.getLong(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    traffic.date = cursor.getLong(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    traffic.mobileBytesReceived = cursor.getLong(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    traffic.mobileBytesTransmitted = cursor.getLong(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    traffic.totalBytesReceived = cursor.getLong(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    traffic.totalBytesTransmitted = cursor.getLong(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return traffic;
    }

    public ArrayList<Traffic> getTrafficHistory(int days) {
        Calendar calendar = Calendar.getInstance();
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        ArrayList<Traffic> list = new ArrayList<>();

        // Produces exactly days entries, today first, then each earlier day; a count of zero or
        // less gives an empty list.
        for (int i = 0; i < days; i++) {
            calendar.set(Calendar.DAY_OF_YEAR, dayOfYear - i);
            Traffic traffic = getTrafficByDate(calendar.getTimeInMillis());
            // A day with no stored row still gets an entry, with id and counters at 0, so the list
            // has no gaps.
            if (traffic == null) {
                traffic = new Traffic();
                traffic.date = DateFormatter.getDate(calendar.getTimeInMillis());
            }
            list.add(traffic);
        }

        return list;
    }

    public void clearTraffic() {
        database.delete("Traffic", null, null);
    }

    /**
     * No id is put, so SQLite assigns one through the INTEGER PRIMARY KEY; the object's id field
     * is not updated and stays as it was.
     */
    public void insertTraffic(Traffic traffic) {
        ContentValues cv = new ContentValues();
        cv.put("date", traffic.date);
        cv.put("mobile_bytes_received", traffic.mobileBytesReceived);
        cv.put("mobile_bytes_transmitted", traffic.mobileBytesTransmitted);
        cv.put("total_bytes_received", traffic.totalBytesReceived);
        cv.put("total_bytes_transmitted", traffic.totalBytesTransmitted);
        database.insert("Traffic", null, cv);
    }

    public void updateTraffic(Traffic traffic) {
        ContentValues cv = new ContentValues();
        cv.put("date", traffic.date);
        cv.put("mobile_bytes_received", traffic.mobileBytesReceived);
        cv.put("mobile_bytes_transmitted", traffic.mobileBytesTransmitted);
        cv.put("total_bytes_received", traffic.totalBytesReceived);
        cv.put("total_bytes_transmitted", traffic.totalBytesTransmitted);
        // Overwrites the date and every counter of the row whose id equals traffic.id; an id that
        // matches no row changes nothing.
        database.update("Traffic", cv, "id=?", new String[]{String.valueOf(traffic.id)});
    }
}
