/*
 * Shows one row of network traffic per Traffic record, with a date label and mobile, Wi-Fi and
 * total megabyte figures. Wi-Fi is not stored; it is derived as total bytes minus mobile bytes.
 * The RecyclerView callbacks delegate to createHolder and bindHolder, and updateTraffics swaps the
 * row data and redraws.
 */
package com.synezo.calllogmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synezo.calllogmanager.Data.DateFormatter;
import com.synezo.calllogmanager.Data.Traffic;
import com.synezo.calllogmanager.R;

import java.util.ArrayList;

public class TrafficAdapter extends RecyclerView.Adapter {
    private ArrayList<Traffic> traffics;
    private Context context;

    /**
     * Clears and refills the list given to the constructor in place, so the caller's list changes
     * too, then redraws every row.
     */
    public void updateTraffics(ArrayList<Traffic> traffics) {
        this.traffics.clear();
        this.traffics.addAll(traffics);
        this.notifyDataSetChanged();
    }

    public TrafficAdapter(Context context, ArrayList<Traffic> traffics) {
        this.traffics = traffics;
        this.context = context;
    }

    public class TrafficViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView mobileView;
        TextView wifiView;
        TextView totalView;

        public TrafficViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            mobileView = (TextView) itemView.findViewById(R.id.tvMobile);
            wifiView = (TextView) itemView.findViewById(R.id.tvWifi);
            totalView  = (TextView) itemView.findViewById(R.id.tvTotal);
        }
    }

    public TrafficViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        return new TrafficViewHolder(LayoutInflater.from(context).inflate(R.layout.traffic_item, parent, false));
    }

    public void bindHolder(TrafficViewHolder holder, int position) {
        Traffic traffic = traffics.get(position);

        // Today's record reads as the localized "today" string; any other date is formatted with
        // the time_format pattern.
        if(DateFormatter.isToday(traffic.date)) {
            holder.dateView.setText(context.getString(R.string.today));
        } else {
            holder.dateView.setText(DateFormatter.formatDate(traffic.date,
                    context.getString(R.string.time_format)));
        }
        // Received and sent bytes are summed as doubles, then divided by 1024 twice to give
        // megabytes, for example 1572864 bytes giving 1.5, then passed to DateFormatter.round with
        // 1.
        double mobileMB = DateFormatter.round(((double) traffic.mobileBytesReceived + traffic.mobileBytesTransmitted)/1024/1024, 1);
        // Wi-Fi is whatever is left of the total after mobile, for example a total of 3145728
        // bytes with 1048576 mobile bytes giving 2.0.
        double wifiMB = DateFormatter.round(((double) traffic.totalBytesReceived + traffic.totalBytesTransmitted - traffic.mobileBytesReceived - traffic.mobileBytesTransmitted)/1024/1024, 1);
        double totalMB = DateFormatter.round(((double) traffic.totalBytesReceived + traffic.totalBytesTransmitted)/1024/1024, 1);

        // Each value fills the s_mb format string through String.valueOf, so a rounded whole
        // number prints with a trailing ".0".
        holder.mobileView.setText(context.getString(R.string.s_mb, String.valueOf(mobileMB)));
        holder.wifiView.setText(context.getString(R.string.s_mb, String.valueOf(wifiMB)));
        holder.totalView.setText(context.getString(R.string.s_mb, String.valueOf(totalMB)));
    }

    @Override
    public int getItemCount() {
        return traffics.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TrafficViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
