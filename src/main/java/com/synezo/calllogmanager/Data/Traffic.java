/*
 * Plain serializable record of one day's byte counts, mirroring one row of the Traffic table that
 * TrafficDao reads and writes.
 */
package com.synezo.calllogmanager.Data;

import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class Traffic implements Serializable {
    public long id;
    /**
     * Day key from DateFormatter.getDate, which queries match by equality.
     */
    public long date;
    public long mobileBytesReceived;
    public long mobileBytesTransmitted;
    public long totalBytesReceived;
    public long totalBytesTransmitted;

    @Override
    public String toString() {
        return "id " + id + " mmobilebytesreceived " + mobileBytesReceived + " mmobilebytestransmitted " + mobileBytesTransmitted + " mtotalbytesreceived " + totalBytesReceived + " mtotalbytestransmitted " + totalBytesTransmitted;
    }
}
