/*
 * Background service that samples the device's cumulative byte counters once a second and adds
 * each second's increase to today's row through TrafficDao. onStartCommand records baseline
 * readings and posts the runnable built in onCreate. Each run reads the counters, subtracts the
 * previous reading and stores the new reading as the next baseline. It then posts itself again,
 * until onDestroy removes it.
 */
package com.synezo.calllogmanager.Data;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Calendar;

public class TrafficNotificatioService extends Service {

    public long mobileRxBytes;
    public long mobileTxBytes;
    public long totalRxBytes;
    public long totalTxBytes;
    /**
     * Previous counter readings; each sample's delta is measured from these.
     */
    public long lastMobileRxBytes;
    public long lastMobileTxBytes;
    public long lastTotalRxBytes;
    public long lastTotalTxBytes;
    /**
     * Today's combined received plus transmitted bytes after the latest sample, recomputed from
     * the stored row on each run.
     */
    public long mobileBytesTotal;
    public long totalBytesTotal;

    public Handler handler;
    public Runnable updateRunnable;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created in onCreate, which runs on the main thread, so the sampling runnable and its
        // database work run there too.
        handler = new Handler();
        // Adds the traffic of the last second to today's record, once a second
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                mobileRxBytes = TrafficStats.getMobileRxBytes();
                mobileTxBytes = TrafficStats.getMobileTxBytes();
                totalRxBytes = TrafficStats.getTotalRxBytes();
                totalTxBytes = TrafficStats.getTotalTxBytes();

                // Deltas since the last sample; for example, a last reading of 10,000 and a new
                // one of 10,600 add 600 bytes.
                long mobileRxDelta = mobileRxBytes - lastMobileRxBytes;
                long mobileTxDelta = mobileTxBytes - lastMobileTxBytes;
                long totalRxDelta = totalRxBytes - lastTotalRxBytes;
                long totalTxDelta = totalTxBytes - lastTotalTxBytes;

                // Moving the baseline forward makes the next run count only bytes added after this
                // one.
                lastMobileRxBytes = mobileRxBytes;
                lastMobileTxBytes = mobileTxBytes;
                lastTotalRxBytes = totalRxBytes;
                lastTotalTxBytes = totalTxBytes;

                TrafficDao trafficDao = TrafficDao.getInstance(getApplicationContext());
                Traffic traffic = trafficDao.getTrafficByDate(DateFormatter.getDate(Calendar.getInstance().getTimeInMillis()));

                // Reset on each run so they hold today's stored total, not a sum across runs.
                mobileBytesTotal = 0;
                totalBytesTotal = 0;

                if (traffic != null) {
                    traffic.mobileBytesReceived += mobileRxDelta;
                    traffic.mobileBytesTransmitted += mobileTxDelta;
                    traffic.totalBytesReceived += totalRxDelta;
                    traffic.totalBytesTransmitted += totalTxDelta;

                    mobileBytesTotal += (traffic.mobileBytesReceived + traffic.mobileBytesTransmitted);
                    totalBytesTotal += (traffic.totalBytesReceived + traffic.totalBytesTransmitted);

                    trafficDao.updateTraffic(traffic);
                } else {
                    // The first sample of a day that has no row starts that row with just this
                    // second's deltas.
                    traffic = new Traffic();
                    traffic.date = DateFormatter.getDate(Calendar.getInstance().getTimeInMillis());
                    traffic.mobileBytesReceived = mobileRxDelta;
                    traffic.mobileBytesTransmitted = mobileTxDelta;
                    traffic.totalBytesReceived = totalRxDelta;
                    traffic.totalBytesTransmitted = totalTxDelta;

                    mobileBytesTotal += (traffic.mobileBytesReceived + traffic.mobileBytesTransmitted);
                    totalBytesTotal += (traffic.totalBytesReceived + traffic.totalBytesTransmitted);

                    trafficDao.insertTraffic(traffic);
                }

                handler.postDelayed(updateRunnable, 1000);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the once-a-second sampling; a restart posts it again in onStartCommand.
        handler.removeCallbacks(updateRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Baselines are taken at start, so the first sample counts only traffic after the service
        // started, not everything since boot.
        lastMobileRxBytes = TrafficStats.getMobileRxBytes();
        lastMobileTxBytes = TrafficStats.getMobileTxBytes();
        lastTotalRxBytes = TrafficStats.getTotalRxBytes();
        lastTotalTxBytes = TrafficStats.getTotalTxBytes();

        handler.postDelayed(updateRunnable, 1000);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and resets the baselines.
        return START_STICKY;
    }
}
