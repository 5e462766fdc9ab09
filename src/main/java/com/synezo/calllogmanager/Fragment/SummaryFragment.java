/*
 * Shows call statistics for a single phone number passed in the fragment arguments. onCreateView
 * reads that number and a ready-made message total, then setupViews creates the lists, and
 * loadCallLogs scans the device call log newest first. It copies each row whose normalized number
 * matches into callLogs, and aggregateCalls folds those rows into one ContactDetail in summaries.
 * configureChart runs only after that, because loadPieData and the text totals read
 * summaries.get(0). The counter fields are scratch state shared between aggregateCalls and its
 * reset, and the chart shows incoming, outgoing and missed counts as three slices.
 */
package com.synezo.calllogmanager.Fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.c.CallDetail;
import com.synezo.calllogmanager.c.ContactDetail;
import com.synezo.calllogmanager.c.PartsName;
import com.synezo.calllogmanager.c.PartsOrdered;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the pie chart's selection listener in configureChart; both callbacks are
 * empty, so tapping a slice triggers no app action.
 */
public class SummaryFragment extends Fragment implements OnChartValueSelectedListener {
    private PieChart pieChart;
    List<ContactDetail> summaries;
    List<PartsName> contactList;
    List<PartsOrdered> callGroups;
    List<CallDetail> callLogs;
    /**
     * Running totals filled by aggregateCalls from matching calls, together with missedCount, and
     * reset to zero right after they are copied into the summary.
     */
    long totalDuration = 0;
    int incomingCount = 0;
    int outgoingCount = 0;
    TextView totalCallsView;
    TextView totalMsgView;
    TextView totalDurationView;
    /**
     * Message total taken as given from the T_SMS argument; it is displayed, not computed here.
     */
    String smsText;
    int missedCount = 0;
    String contactNumber;
    /**
     * Name and raw number of the matching call seen last in the loop; reset to empty strings after
     * each aggregation.
     */
    String callerName,rawNumber;
    Typeface typeface;
    Typeface chartTypeface;
    /**
     * Slice labels, in the same order as the counts and colors built in loadPieData.
     */
    protected String[] callTypeLabels = new String[]{"Incoming", "Outgoing", "Missed"};
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_summery, container, false);
        // The number from CONTACT_NUMBER filters every call-log row; it is normalized the same way
        // as each row's number before comparing.
        contactNumber = getArguments().getString("CONTACT_NUMBER");
        smsText = getArguments().getString("T_SMS");
        // Both typefaces come from the same asset: typeface is used for the slice entry labels and
        // chartTypeface for the value text inside the slices.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "lato_regular.TTF");
        chartTypeface= Typeface.createFromAsset(getActivity().getAssets(), "lato_regular.TTF");
        setupViews(view);
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down));
        return view;
    }
    /**
     * Order matters: the lists must exist before loadCallLogs fills them, and both configureChart
     * and the totals below read summaries.get(0), which aggregateCalls creates.
     */
    private void setupViews(View view) {
        callLogs = new ArrayList<>();
        summaries = new ArrayList<>();
        contactList = new ArrayList<>();
        callGroups = new ArrayList<>();
        totalCallsView = view.findViewById(R.id.txt_total_calls);
        totalMsgView = view.findViewById(R.id.txt_total_msg);
        totalDurationView = view.findViewById(R.id.txt_total_duration);
        pieChart = view.findViewById(R.id.chart1);
        loadCallLogs();
        configureChart();
        // Incoming 4 + outgoing 3 + missed 2 gives 9 calls.
        int totalCallslong= Integer.parseInt(summaries.get(0).getIncomingCount())+Integer.parseInt(summaries.get(0).getOutgoingCount());
        int totalCallCount=Integer.parseInt(summaries.get(0).getMissedCount())+totalCallslong;
        totalCallsView.setText(String.valueOf(totalCallCount));
        totalMsgView.setText(smsText);
        // The total duration is stored as a string of seconds and parsed back to an int for
        // formatting.
        totalDurationView.setText(formatDuration(Integer.parseInt(summaries.get(0).getTotalDuration())));
    }
    /**
     * Splits a count of seconds into hours, minutes and seconds; for 3725 that is 1, 2 and 5,
     * giving "01 : 02 : 05". Hours are not capped, so 90000 gives "25 : 00 : 00".
     */
    private String formatDuration(int duration) {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;
        String strDuration = String.format("%s : %s : %s",
                padTwoDigits(hours),padTwoDigits(minutes), padTwoDigits(seconds));
        return strDuration;
    }
    /**
     * Pads to two characters: 0 gives "00", 7 gives "07", and 10 or more is left as is, so 123
     * stays "123".
     */
    private String padTwoDigits(int value) {
        String str = null;
        if (value == 0)
            str = "00";
        else if (value / 10 == 0)
            str = "0" + value;
        else
            str = String.valueOf(value);
        return str;
    }
    private void loadCallLogs() {

        // Reads every column of every call-log row, ordered by date with the newest first; that
        // order carries over into callLogs.
        Uri allCalls = Uri.parse("content://call_log/calls");
        Cursor c = getActivity().getContentResolver().query(allCalls, null,
                null, null, CallLog.Calls.DATE + " DESC");
        while (c.moveToNext()) {
            String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
            String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String startDate = c.getString(c.getColumnIndex(CallLog.Calls.DATE));
            String callType = c.getString(c.getColumnIndex(CallLog.Calls.TYPE));
            String callDuration = c.getString(c.getColumnIndex(CallLog.Calls.DURATION));

            // Both sides go through the same normalization, so "+911234567890", "01234567890" and
            // "1234567890" all match each other.
            String normalizedNumber=normalizePhoneNumber(number);
            String normalizedContact=normalizePhoneNumber(contactNumber);
            if (normalizedNumber.equals(normalizedContact)) {
                CallDetail callLog = new CallDetail();
                callLog.setName(name);
                callLog.setNumber(normalizePhoneNumber(number));
                callLog.setRawNumber(number);
                // The duration is in seconds.
                callLog.setType(callType);
                callLog.setDate(String.valueOf(startDate));
                // The duration column is parsed as an int and turned back into a string, so a
                // non-integer value throws NumberFormatException here.
                callLog.setDuration(String.valueOf(Integer.parseInt(callDuration)));
                callLogs.add(callLog);
            }

        }
        // The cursor is closed before aggregation, which works only on the rows already copied
        // into callLogs.
        c.close();
        aggregateCalls();
        // Sorts by total duration, descending, by comparing other against first; summaries of 30
        // and 120 seconds would end up as 120, 30. With the single summary aggregateCalls adds,
        // the order does not change.
        Collections.sort(summaries, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail first, ContactDetail other) {
                return Integer.compare(Integer.parseInt(other.getTotalDuration()),Integer.parseInt(first.getTotalDuration()));
            }
        });
    }
    /**
     * Precondition: phoneNumber is non-empty; normalizePhoneNumber checks the length before
     * calling either helper.
     */
    private boolean hasPlusPrefix(String phoneNumber) {
        return phoneNumber.charAt(0) == '+';
    }
    private boolean hasLeadingZero(String phoneNumber) {
        return phoneNumber.charAt(0) == '0';
    }
    // Numbers with a '+' or '0' prefix are reduced to their last 10 digits.
    private String normalizePhoneNumber(String phoneNumber) {
        // Lengths other than 10, 11 and 13 are returned unchanged, which also keeps empty strings
        // away from charAt. A 10-character number starting with 0 keeps all 10 characters, since
        // the last 10 are the whole string, and a 12-character "911234567890" stays as is.
        if (phoneNumber.length() == 10||phoneNumber.length() == 11 || phoneNumber.length() == 13) {
            if (hasPlusPrefix(phoneNumber)) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
            } else if (hasLeadingZero(phoneNumber)) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
            }
        }
        return phoneNumber;
    }

    /**
     * Re-checks each copied call against the contact number, adds its duration, and counts it by
     * CallLog type code: "1" is incoming, "2" is outgoing, and "3" (missed) or "5" (rejected)
     * counts as missed. Any other code still adds its duration but no count.
     */
    private void aggregateCalls() {
        for(int i=0;i<callLogs.size();i++){
            if(callLogs.get(i).getNumber().equals(normalizePhoneNumber(contactNumber))) {
                // The cached name and the raw number of the last matching call win.
                callerName = callLogs.get(i).getName();
                rawNumber=callLogs.get(i).getRawNumber();
                totalDuration=totalDuration+Long.parseLong(callLogs.get(i).getDuration());
                if(callLogs.get(i).getType().equals("1")){
                    incomingCount=incomingCount+1;
                }else if(callLogs.get(i).getType().equals("2")){
                    outgoingCount=outgoingCount+1;
                }else if(callLogs.get(i).getType().equals("3")||callLogs.get(i).getType().equals("5")){
                        missedCount=missedCount+1;
                    }
                }
            }

        // One summary is built even when nothing matched; in that case the counts and duration are
        // "0" and the name and number keep the fields' current values.
        ContactDetail summary = new ContactDetail();
        summary.setName(callerName);
        summary.setNumber(rawNumber);
        summary.setIncomingCount(String.valueOf(incomingCount));
        summary.setMissedCount(String.valueOf(missedCount));
        summary.setOutgoingCount(String.valueOf(outgoingCount));
        summary.setTotalDuration(String.valueOf(totalDuration));
        summaries.add(summary);
        // Reset after copying, so another aggregation on this instance starts from zero; the
        // summary already holds the values as strings.
        totalDuration = 0;
        incomingCount = 0;
        outgoingCount = 0;
        missedCount = 0;
        callerName ="";
        rawNumber="";
    }
    /**
     * count must be at most 3, the number of counts in parties, and configureChart passes 3. Each
     * count string is parsed to a float slice value, so an incoming "4" becomes a 4.0 slice
     * labeled Incoming; zero counts are still added as entries.
     */
    private void loadPieData(int count) {
        ArrayList<String> parties = new ArrayList<String>();
        parties.add(summaries.get(0).getIncomingCount());
        parties.add(summaries.get(0).getOutgoingCount());
        parties.add(summaries.get(0).getMissedCount());
        final ArrayList<PieEntry> pieEntries = new ArrayList<PieEntry>();
        for (int i = 0; i < count; i++) {
            pieEntries.add(new PieEntry((float) (Float.parseFloat(parties.get(i))),callTypeLabels[i % callTypeLabels.length]));
        }

        PieDataSet dataSet = new PieDataSet(pieEntries,"");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // Colors are applied in entry order, so the three colors map to Incoming, Outgoing and
        // Missed.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.rgb(54, 163, 219));
        colors.add(Color.rgb(70, 175, 78));
        colors.add(Color.rgb(201, 63, 55));

        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PieValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(chartTypeface);
        pieChart.setData(data);
        // Clears any highlighted slice and redraws the chart with the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Formats slice values as whole numbers with grouping separators, so 1234.0 becomes "1,234"
     * and 0 becomes "0".
     */
    public class PieValueFormatter implements IValueFormatter {
        private DecimalFormat formatter;

        public PieValueFormatter() {
            formatter = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "" + formatter.format(value);
        }
    }
    /**
     * Sets the appearance, registers the selection listener, loads the data and starts a 1400 ms
     * vertical animation, then places the legend below the chart, centered and laid out
     * horizontally.
     */
    private void configureChart() {
        pieChart.getDescription().setEnabled(false);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // Hole and translucent-ring sizes are percentages of the chart radius, so the ring shows
        // as a band from 52 to 61 percent.
        pieChart.setHoleRadius(52f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.setOnChartValueSelectedListener(this);
        loadPieData(3);
        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(typeface);
        pieChart.setExtraTopOffset(10);
        pieChart.setEntryLabelTextSize(12f);

    }


    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight highlight) {

    }
}
