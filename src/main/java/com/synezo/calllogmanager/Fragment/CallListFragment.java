/*
 * Builds a per-contact call summary screen from the device call log and SMS store, shown in a
 * RecyclerView with ad placeholder rows and downloaded promotion entries. Loading runs on
 * AsyncTasks: call rows go into callLogEntries, are reduced to one KeyValue per normalized number,
 * and are tallied into ContactDetail summaries. Those summaries are merged with SMS counts,
 * sorted, and copied into displayList, which the adapter holds by reference. Every list is a field
 * reused across reloads, so resetData must clear them before a new load starts. A toolbar spinner
 * picks all history or one of the last three months, and menu items re-sort the list on screen or
 * export the summaries to an .xls file.
 */
package com.synezo.calllogmanager.Fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.synezo.calllogmanager.AppConstants;
import com.synezo.calllogmanager.DetailActivity;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.Data.TrafficDao;
import com.synezo.calllogmanager.RecyclerItemClickListener;
import com.synezo.calllogmanager.adapter.CallLogAdapter;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.CallDetail;
import com.synezo.calllogmanager.c.KeyValue;
import com.synezo.calllogmanager.c.ContactDetail;
import com.synezo.calllogmanager.c.PartsName;
import com.synezo.calllogmanager.c.PartsOrdered;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallListFragment extends Fragment  {

    RecyclerView recyclerView;
    CallLogAdapter adapter;
    RelativeLayout emptyView;
    ProgressBar progressBar;
    ShimmerFrameLayout shimmerLayout;
    /**
     * Promotion entries filled by loadPromotionApps; passed to the adapter at creation and never
     * cleared by resetData, so they survive date-filter changes.
     */
    List<PromoItem> promotionApps;

    // for loading all the data
    AsyncTask<Integer, Void, Void> loadTask;

    /**
     * One entry per call-log row that passed the current filter, in the cursor's newest-first
     * order.
     */
    List<CallDetail> callLogEntries;
    List<PartsName> smsEntries;
    /**
     * Distinct numbers seen in the call log; duplicates are removed in place after loading,
     * keeping the first (newest) occurrence.
     */
    List<KeyValue> contacts;
    /**
     * One ContactDetail per entry of contacts, built by aggregateCallStats; matchSmsToContacts
     * sets the SMS count on it when SMS are found.
     */
    List<ContactDetail> contactSummaries;
    /**
     * The list the adapter renders: contactSummaries in order, plus a ContactDetail(1) placeholder
     * before every tenth summary.
     */
    List<ContactDetail> displayList;
    /**
     * Per-number SMS totals produced by matchSmsToContacts.
     */
    List<PartsOrdered> smsStats;

    private NativeAdsManager nativeAdsManager;

    // for contact stats
    long totalDurationSeconds = 0;
    /**
     * Scratch counters shared by aggregateCallStats; they start at zero and are reset after each
     * contact, so they must not be read between iterations.
     */
    int incomingCount = 0;
    int outgoingCount = 0;
    int missedCount = 0;
    /**
     * Scratch values from the last matching call entry, cleared to empty strings after each
     * contact.
     */
    String lastName;
    String lastNumber;

    // database handler
    TrafficDao dataStore;

    /**
     * Looks up the number through PhoneLookup and returns the PHOTO_URI of the last matching row
     * whose image can actually be opened, or null when no row matches or every photo fails to
     * load.
     */
    public static Uri getContactPhotoUri(Context context, String phoneNumber) {

        BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_user_temp_profile);
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(uri, null, null, null, null);

        Uri photo_uri = null;

        while (cur.moveToNext()) {
            String photo = cur.getString(cur.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            if (photo != null) {

                try {
                    // The bitmap is discarded; the call only proves the URI opens, since photo_uri
                    // is assigned only when getBitmap does not throw.
                    MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photo));
                    photo_uri = Uri.parse(photo);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cur.close();
        return photo_uri;
    }

    /**
     * Splits seconds into h/m/s and pads minutes and seconds with a leading zero when a larger
     * unit is present. Examples: 3725 gives "1 : 02 : 05 ", 3605 gives "1 : 00 : 05 ", 65 gives
     * "1 : 05 ", 45 gives "45 ", and 0 gives "0 ".
     */
    public static String formatDuration(int seconds){

        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;

        String finalDuration = "";
        String hourPart = "";
        String minutePart = "";
        String secondPart = "";

        if (hour > 0) {
            hourPart = String.valueOf(hour) + " :";
        }

        if (minute < 10 && hour > 0) {
            minutePart = "0";
        }
        if (minute > 0 || hour > 0) {
            // With hours present and zero seconds, the minutes are the last part, so no trailing
            // colon is added.
            if (hour > 0 && second == 0) {
                minutePart += String.valueOf(minute);
            }
            else {
                minutePart += String.valueOf(minute) + " :";
            }
        }

        // A zero seconds value is shown only when both hours and minutes are zero, so the result
        // is never empty.
        if (second == 0) {
            if (hour > 0 || minute > 0) {
                secondPart = "";
            }
            else {
                secondPart = String.valueOf(second);
                secondPart += " ";
            }
        }
        else {
            if (second < 10 && (hour > 0 || minute > 0)){
                secondPart = "0";
            }
            secondPart += String.valueOf(second);
            secondPart += " ";
        }

        // A space is inserted after each present larger unit, which together with the " :"
        // suffixes forms the "h : mm : ss" spacing.
        finalDuration = hourPart + (hour > 0 ? " " : "") + minutePart + (minute > 0 || hour > 0 ? " " : "") + secondPart;
        return finalDuration;
    }


    // to make all the phone numbers in a set format
    private String normalizePhoneNumber(String number) {
        // Only 10-, 11- and 13-character numbers that begin with '+' or '0' are cut to their last
        // ten characters; for example "+911234567890" and "01234567890" both become "1234567890".
        // A 10-character number starting with '0' is returned unchanged by substring(0). The
        // number must be non-null, and empty input returns before charAt is reached.
        if(number.length()==10 || number.length()==11 || number.length()==13)
        {
            if (startsWithPlus(number)) {
                number = number.substring(number.length() - 10);
            } else if (startsWithZero(number)) {
                number = number.substring(number.length() - 10);
            }
        }
        return number;
    }


    // initialize all views and setup recycler view
    private void initViews(View v) {

        // Every list is created before the adapter, because the adapter keeps the displayList and
        // promotionApps references that the loaders later fill and notify.
        callLogEntries = new ArrayList<>();
        contacts = new ArrayList<>();
        contactSummaries = new ArrayList<>();
        displayList = new ArrayList<>();
        smsEntries = new ArrayList<>();
        smsStats = new ArrayList<>();
        promotionApps = new ArrayList<>();

        shimmerLayout = (ShimmerFrameLayout) v.findViewById(R.id.shimmer);
        shimmerLayout.startShimmer();

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar_call);
        emptyView = (RelativeLayout) v.findViewById(R.id.relative_no_calls);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Must run before the adapter is built, since nativeAdsManager is passed to its
        // constructor.
        loadNativeAds();
        adapter = new CallLogAdapter(getActivity(), displayList, nativeAdsManager,promotionApps);
        recyclerView.setAdapter(adapter);

        // Starts the full-history load on a background thread; the promotion request runs
        // alongside it, and each refreshes the adapter when it finishes.
        startLoadingCallLogs();
        loadPromotionApps();

        // detects click on item
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes displayList, which includes the inserted placeholder rows, not
                // contactSummaries.
                if (displayList.get(position).getKind() != 1){
                    // kind 1 marks an inserted placeholder row
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("MESSAGE", "CALL");
                    intent.putExtra("CONTACT_NAME", displayList.get(position).getName());
                    intent.putExtra("CONTACT_NUMBER", displayList.get(position).getNumber());
                    intent.putExtra("TOTAL_SMS", displayList.get(position).getSmsCount());
                    startActivity(intent);
                }
            }

        }));
    }

    // load all call logs based on range
    private synchronized void loadCallLogs(String startDate, String endDate) {

        // Reads the whole call log newest first; the date range is applied per row below rather
        // than in the query.
        Uri uri = Uri.parse("content://call_log/calls");
        Cursor c = getActivity().getContentResolver().query(uri, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");

        while (c.moveToNext()) {

            String phNumber = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
            String callerName = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
            String callDate = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
            String callType = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));
            String callDuration = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DURATION));

            // Each call time is turned into a day string and parsed back, dropping the time of day
            // so the comparison below works on whole days.
            long timeStamp = Long.parseLong(callDate);
            String formattedDate = DateFormat.format("dd/MM/yyyy", new Date(timeStamp)).toString();

            // startDate and endDate must match dd/MM/yyyy; they are re-parsed on every row.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            Date start = null;
            Date end = null;
            Date exact = null;
            try {
                start = sdf.parse(startDate);
                end = sdf.parse(endDate);
                exact = sdf.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both bounds are inclusive, so calls on the first and last day of the range are kept.
            if (start.getTime() <= exact.getTime() && end.getTime() >= exact.getTime()) {
                CallDetail callLog = new CallDetail();
                callLog.setName(callerName);
                callLog.setNumber(normalizePhoneNumber(phNumber));
                callLog.setRawNumber(phNumber);
                callLog.setType(callType);
                callLog.setDate(formattedDate);
                callLog.setDuration(String.valueOf(Integer.parseInt(callDuration)));
                callLogEntries.add(callLog);

                KeyValue kv = new KeyValue();
                kv.setValue(callerName);
                kv.setKey(normalizePhoneNumber(phNumber));
                contacts.add(kv);
            }
        }
        c.close();

        // to filter out duplicate entries of contact name
        int size = contacts.size();

        // When a duplicate is removed, j is not advanced because the next element shifts into slot
        // j, and size shrinks to keep both loops in bounds.
        for(int i=0;i<size;i++)
        {
            for(int j=i+1;j<size;)
            {
                if(contacts.get(i).getKey().equals(contacts.get(j).getKey()))
                {
                    contacts.remove(j);
                    size--;
                }
                else
                {
                    j++;
                }
            }
        }

        // Needs the de-duplicated contacts and the filled callLogEntries, so it must come after
        // both steps above.
        aggregateCallStats();

        // Sorts summaries in descending order of the integer held in getNumber, the value exported
        // as Total Duration.
        Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail o1, ContactDetail o2) {
                return Integer.compare(Integer.parseInt(o2.getTotalDuration()), Integer.parseInt(o1.getTotalDuration()));
            }
        });

        fillDisplayList();
    }


    private void loadPromotionApps() {

        // Builds a JSON-array GET request for the promotion URL; without a network connection the
        // request is configured differently before it is sent.
        String url = getActivity().getResources().getString(R.string.PROMOTION_APP_URL);
        ANRequest.GetRequestBuilder request = new ANRequest.GetRequestBuilder<>(url);
        request.setPriority(Priority.HIGH);
        request.setMaxAgeCacheControl(60, TimeUnit.SECONDS);
        if (!AdHelper.isNetworkConnected(getActivity()))
            request.getResponseOnlyIfCached();
        request.build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onError(ANError anError) {

            }

            @Override
            public void onResponse(JSONArray response) {
                // Each array element becomes one PromoItem; a malformed element is logged and
                // skipped so the rest still load.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject obj = response.getJSONObject(i);

                        PromoItem entry = new PromoItem();
                        entry.setAppId(obj.getString("app_id"));
                        entry.setAppName(obj.getString("app_name"));
                        entry.setAppPackage(obj.getString("app_package"));
                        entry.setAppIconUrl(obj.getString("app_icon_url"));
                        entry.setAppBannerUrl(obj.getString("app_banner_url"));
                        promotionApps.add(entry);

                    }
                    catch (JSONException e) {
                        Log.i("Errror:", e.getMessage());
                        e.printStackTrace();
                    }

                }
                // One refresh after the whole array is read, on the listener callback.
                adapter.notifyDataSetChanged();
            }
        });
    }


    // load all call logs when filter by date is applied or data in not in memory
    private void loadCallLogsInBackground(final String startDate, final String endDate) {

        // Range-filtered load: call logs are read and then SMS counts are merged, both off the
        // main thread, before the views are switched in onPostExecute. The task is kept in
        // loadTask so onDestroy and the next resetData can cancel it.
        loadTask = new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {

                loadCallLogs(startDate, endDate);
                if (!isCancelled())
                    loadSmsLogs();
                return null;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void result) {

                // Runs on the main thread, so view visibility can be changed here; the empty view
                // is shown only when no contact summary was built.
                progressBar.setVisibility(View.GONE);
                if (contactSummaries.size() != 0){

                    // notify upon change
                    shimmerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                }

                else {
                    shimmerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();
    }


    /**
     * Only called after normalizePhoneNumber has checked a length of at least ten, so charAt(0) is
     * always in range there.
     */
    private boolean startsWithZero(String number) {
        if (number.charAt(0) == '0') {
            return true;
        }
        else{
            return false;
        }
    }


    private void startLoadingCallLogs(){
        // The task is kept in loadTask so onDestroy can cancel it.
        loadTask = new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {
                loadAllCallLogs();
                return null;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void result) {
                // load the data on UI here

                progressBar.setVisibility(View.GONE);

                // The same visibility switch as the range load: the list is shown when summaries
                // exist, otherwise the empty view.
                if (contactSummaries.size() != 0){

                    // notify upon change
                    shimmerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                }

                else {
                    shimmerLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();
    }

    private boolean startsWithPlus(String number) {
        if (number.charAt(0) == '+') {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Reads every SMS newest first and records each message's raw address with its normalized
     * number, then hands off to matchSmsToContacts.
     */
    private synchronized void loadSmsLogs() {

        String smsDate;
        String message;

        Uri uri = Telephony.Sms.CONTENT_URI;
        ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
        // to make it such that all SMS are included in the cursor
        Cursor c= cr.query(uri, null, null, null, Telephony.Sms.DATE + " DESC");

        Date smsDay = new Date();

        while (c.moveToNext()) {

            String smsType = c.getString(c.getColumnIndex(Telephony.Sms.TYPE));
            message = c.getString(c.getColumnIndex(Telephony.Sms.BODY));
            smsDate = c.getString(c.getColumnIndex(Telephony.Sms.DATE));
            smsDay = new Date(Long.valueOf(smsDate));
            String add = c.getString(c.getColumnIndex(Telephony.Sms.ADDRESS));
            // A draft may have no address; it matches no contact.
            if (add == null)
                continue;

            // every message type is counted
            switch (Integer.parseInt(smsType))
            {
                // The switch has only a default branch, so every message type is recorded.
                default:
                    PartsName entry = new PartsName();
                    entry.setFirst(add);
                    entry.setMiddle(normalizePhoneNumber(add));
                    smsEntries.add(entry);
                    break;
            }
        }
        c.close();

        // Relies on contacts and contactSummaries already being built by the call-log pass.
        matchSmsToContacts();
    }


    /**
     * Two passes: first, for each distinct call-log number it counts SMS rows with the same
     * normalized number, keeping the address of the last match. Second, each summary whose
     * normalized address matches a stats number is given the SMS count on the summary itself.
     * Numbers with no SMS produce no stats entry and keep their original summary.
     */
    private void matchSmsToContacts() {

        for (int i = 0; i < contacts.size(); i++) {

            String name = "";
            String number = "";
            int count = 0;

            for (int j = 0; j < smsEntries.size(); j++) {

                // Quadratic scan: every contact is compared with every SMS entry.
                if (smsEntries.get(j).getMiddle().equals(contacts.get(i).getKey())) {
                    count++;
                    name = smsEntries.get(j).getFirst();
                    number = smsEntries.get(j).getMiddle();
                }
            }

            if (count != 0) {
                PartsOrdered stats = new PartsOrdered();
                stats.setFirst(name);
                stats.setSecond(number);
                stats.setThird(String.valueOf(count));
                smsStats.add(stats);
            }
        }

        for (int i = 0; i < contactSummaries.size(); i++) {

            for (int j = 0; j < smsStats.size(); j++) {

                // Both sides are normalized, so a number written with a prefix still matches.
                if (smsStats.get(j).getSecond().equals(normalizePhoneNumber(contactSummaries.get(i).getNumber()))) { // number

                    // The summary itself takes the count, so a displayList built before this merge
                    // shows it too.
                    contactSummaries.get(i).setSmsCount(smsStats.get(j).getThird()); // count
                }
            }

        }
    }


    /**
     * Full-history load: like loadCallLogs but with no date filter and with the cached photo id
     * kept, followed by the SMS merge before sorting so SMS counts are included in the displayed
     * summaries.
     */
    private synchronized void loadAllCallLogs() {

        Uri uri = Uri.parse("content://call_log/calls");
        ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
        Cursor c = cr.query(uri, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");

        while (c.moveToNext()) {
            // phone number
            String phNumber = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.NUMBER));

            // caller name
            String callerName = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
            String callDate = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DATE));
            final Integer photoID = c.getInt(c.getColumnIndex(android.provider.CallLog.Calls.CACHED_PHOTO_ID));
            String callType = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.TYPE));
            /*
                        1     incoming
                        2     outgoing
                        3     missed
            */

            String callDuration = c.getString(c.getColumnIndex(android.provider.CallLog.Calls.DURATION));

            long timeStamp = Long.parseLong(callDate);
            String formattedDate = DateFormat.format("dd/MM/yyyy", new Date(timeStamp)).toString();

            CallDetail callLog = new CallDetail();
            callLog.setName(callerName);
            callLog.setNumber(normalizePhoneNumber(phNumber));
            callLog.setRawNumber(phNumber);
            callLog.setType(callType);
            callLog.setDate(formattedDate);
            callLog.setDuration(String.valueOf(Integer.parseInt(callDuration)));
            callLog.setPhotoId(photoID);

            // Call types are kept as the raw strings from the TYPE column and are matched by
            // string in aggregateCallStats.
            callLogEntries.add(callLog);

            KeyValue kv = new KeyValue();
            kv.setValue(callerName);
            kv.setKey(normalizePhoneNumber(phNumber));
            contacts.add(kv);
        }
        c.close();

        // to filter out duplicate entries of contact name
        int size = contacts.size();

        // Same in-place duplicate removal as in loadCallLogs; the first, newest entry for each
        // number survives.
        for(int i=0;i<size;i++)
        {
            for(int j=i+1;j<size;)
            {
                if(contacts.get(i).getKey().equals(contacts.get(j).getKey()))
                {
                    contacts.remove(j);
                    size--;
                }
                else
                {
                    j++;
                }
            }
        }

        aggregateCallStats();
        // Runs before the sort and the displayList build, so the summaries placed in displayList
        // already carry SMS counts; skipped once onDestroy has cancelled the load.
        if (!loadTask.isCancelled())
            loadSmsLogs();

        Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail o1, ContactDetail o2) {
                return Integer.compare(Integer.parseInt(o2.getTotalDuration()), Integer.parseInt(o1.getTotalDuration()));
            }
        });

        fillDisplayList();
    }


    /**
     * For each distinct contact it scans all call entries, sums durations and counts types from
     * the matching ones, and appends one ContactDetail. Values from the last matching entry in
     * list order, which is the oldest call because the list is newest first, supply the name,
     * number and photo id. The shared counters are reset at the end of each pass.
     */
    private void aggregateCallStats() {

        for (int i = 0; i < contacts.size(); i++) {
            Integer photoID  = null;
            for (int j = 0; j < callLogEntries.size(); j++) {

                if (callLogEntries.get(j).getNumber().equals(contacts.get(i).getKey())) {

                    lastName = callLogEntries.get(j).getName();
                    photoID = callLogEntries.get(j).getPhotoId();
                    lastNumber = callLogEntries.get(j).getRawNumber();

                    // Durations are summed as long and stored as a string, which later sorts and
                    // exports parse back with Integer.parseInt.
                    totalDurationSeconds += Long.parseLong(callLogEntries.get(j).getDuration());
                    // "1" is counted as incoming, "2" as outgoing, and both "3" and "5" as missed;
                    // any other type adds to the duration but to none of the counts.
                    if (callLogEntries.get(j).getType().equals("1")) {
                        incomingCount++;
                    }
                    else if (callLogEntries.get(j).getType().equals("2")) {
                        outgoingCount++;
                    }
                    else if (callLogEntries.get(j).getType().equals("3") || callLogEntries.get(j).getType().equals("5")) {
                        missedCount++;
                    }
                }
            }

            ContactDetail cd = new ContactDetail();
            cd.setName(lastName);
            cd.setNumber(lastNumber);
            cd.setIncomingCount(String.valueOf(incomingCount));
            cd.setMissedCount(String.valueOf(missedCount));
            cd.setOutgoingCount(String.valueOf(outgoingCount));
            cd.setTotalDuration(String.valueOf(totalDurationSeconds));
            cd.setPhotoId(photoID);

            contactSummaries.add(cd);

            // The reset is required because the counters are fields; without it each contact would
            // add on top of the previous one's totals.
            totalDurationSeconds = 0;
            incomingCount = 0;
            outgoingCount = 0;
            missedCount = 0;

            lastName = "";
            lastNumber = "";
        }
    }


    /**
     * Empties every data list except promotionApps and shows the shimmer, ready for a fresh load.
     * The same list objects are kept so the adapter's references stay valid. It first cancels the
     * running load and, through the lock the loads hold, waits until that load has stopped
     * filling the lists, so no cancelled load adds to them or is shown.
     */
    private synchronized void resetData(){

        loadTask.cancel(true);
        callLogEntries.clear();
        contacts.clear();
        contactSummaries.clear();
        displayList.clear();
        smsEntries.clear();
        smsStats.clear();

        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (emptyView.getVisibility() == View.VISIBLE)
            emptyView.setVisibility(View.GONE);

    }


    private void exportToExcel(){

        WritableWorkbook wb = null;

        try {

            File sdCard = Environment.getExternalStorageDirectory();

            // The export folder is named after the app under external storage and is created on
            // first use.
            File file = new File(sdCard.getAbsolutePath() + "/" + getActivity().getResources().getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }

            // The current time in milliseconds in the name gives each export its own file instead
            // of overwriting the last one.
            String filePath = file.getAbsolutePath() + "/" + "CALL" + "_" + System.currentTimeMillis() + "_Excel_.xls";
            Log.e("XLS File Path 2:",filePath);

            wb = Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = wb.createSheet("First Sheet", 0);
            Label label = null;

            // Row 0 holds the seven column headers; data rows start at row 1.
            for(int j = 0; j <= 6; j++)
            {
                if (j == 0) {
                    label = new Label(j, 0, "Name");
                }
                else if (j == 1) {
                    label = new Label(j, 0, "Number");
                }
                else if (j == 2) {
                    label = new Label(j, 0, "Total Duration");
                }
                else if (j == 3) {
                    label = new Label(j, 0, "Total Incoming");
                }
                else if (j == 4) {
                    label = new Label(j, 0, "Total Outgoing");
                }
                else if (j == 5) {
                    label = new Label(j, 0, "Total Missed");
                }
                else if (j == 6) {
                    label = new Label(j, 0, "Total SMS");
                }

                sheet.addCell(label);
            }

            // k is always i + 1, shifting each summary one row below the header.
            int k=0;
            for (int i = 0; i < contactSummaries.size(); i++)
            {
                k++;

                for(int j = 0; j <= 6; j++)
                {
                    if (j == 0) {
                        label = new Label(j, k, contactSummaries.get(i).getName());
                    }
                    else if (j == 1) {
                        label = new Label(j, k, contactSummaries.get(i).getNumber());
                    }
                    else if (j == 2) {
                        // The stored total is in seconds and is written in formatDuration's h : mm
                        // : ss form.
                        label = new Label(j, k, formatDuration(Integer.parseInt(contactSummaries.get(i).getTotalDuration())));
                    }
                    else if (j == 3) {
                        label = new Label(j, k, contactSummaries.get(i).getIncomingCount());
                    }
                    else if (j == 4) {
                        label = new Label(j, k, contactSummaries.get(i).getOutgoingCount());
                    }
                    else if (j == 5) {
                        label = new Label(j, k, contactSummaries.get(i).getMissedCount());
                    }
                    else if (j == 6) {
                        label = new Label(j, k, contactSummaries.get(i).getSmsCount());
                    }

                    sheet.addCell(label);
                }
            }

            wb.write();
            wb.close();

            // Reached only if every step above succeeded; any exception is printed and no toast is
            // shown.
            Toast.makeText(getContext(), "FILE CREATED", Toast.LENGTH_SHORT).show();

        } catch (RowsExceededException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests ten native ads with all media cached for the adapter to place in placeholder rows.
     */
    public void loadNativeAds() {

        String id= getResources().getString(R.string.FB_AD_NATIVE_CALL_LIST);
        nativeAdsManager = new NativeAdsManager(getContext(),id,10);
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Spinner entries: 0 is a hidden "ALL" title, 1 reloads all history, and 2 to 4 are the
        // current month and the two before it. Each label is a month label followed by its year.
        Spinner spinner =(Spinner) menu.findItem(R.id.spinner).getActionView();

        final Calendar now = Calendar.getInstance();

        String curMonth = AppConstants.monthRangeLabels[(now.get(Calendar.MONTH))];

        // previous month, rolling back into the previous year in January
        final Calendar past1 = Calendar.getInstance();
        past1.add(Calendar.MONTH, -1);

        final Calendar past2 = Calendar.getInstance();
        past2.add(Calendar.MONTH, -2);

        // The Calendars are captured when the menu is built, so a later selection uses those
        // months even if the date has changed since.
        String[] country = {"ALL", "ALL", curMonth + now.get(Calendar.YEAR), AppConstants.monthRangeLabels[(past1.get(Calendar.MONTH))] + past1.get(Calendar.YEAR), AppConstants.monthRangeLabels[(past2.get(Calendar.MONTH))] + past2.get(Calendar.YEAR) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.layout_drop_title, country) {

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                // the first entry is hidden from the drop-down list
                if (position == 0) {
                    // Entry 0 is given a zero-height, gone view so it never appears in the
                    // drop-down, yet it can still be the selected title.
                    TextView dummyView = new TextView(getContext());
                    convertView = dummyView;
                    dummyView.setHeight(0);
                    dummyView.setVisibility(View.GONE);
                }
                else {
                    convertView = super.getDropDownView(position, null, parent);
                }
                // Applied on every drop-down row, so the scrollbar of the list stays turned off.
                parent.setVerticalScrollBarEnabled(false);
                return convertView;
            }

        };

        adapter.setDropDownViewResource(R.layout.layout_drop_list);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0, the spinner's initial selection, matches no branch, so the load
                // already started by initViews is not run a second time.
                if (position == 1) {
                    resetData();
                    startLoadingCallLogs();
                }

                else if (position == 2) {
                    resetData();
                    // Month start and end prefixes are joined with the year and must form
                    // dd/MM/yyyy strings, because loadCallLogs parses them with that pattern.
                    loadCallLogsInBackground(AppConstants.monthStartDates[(now.get(Calendar.MONTH))] + now.get(Calendar.YEAR), AppConstants.monthEndDates[(now.get(Calendar.MONTH))] + now.get(Calendar.YEAR));
                }

                else if (position == 3){
                    resetData();
                    loadCallLogsInBackground(AppConstants.monthStartDates[(past1.get(Calendar.MONTH))] + past1.get(Calendar.YEAR), AppConstants.monthEndDates[(past1.get(Calendar.MONTH))] + past1.get(Calendar.YEAR));
                }

                else if (position == 4){
                    resetData();
                    loadCallLogsInBackground(AppConstants.monthStartDates[(past2.get(Calendar.MONTH))] + past2.get(Calendar.YEAR), AppConstants.monthEndDates[(past2.get(Calendar.MONTH))] + past2.get(Calendar.YEAR));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing
            }
        });

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_calllist, container, false);

        // to allow options menu on the toolbar of this fragment
        setHasOptionsMenu(true);

        initViews(v);
        // initViews has already started loading by this point; dataStore is only assigned here.
        dataStore = TrafficDao.getInstance(getActivity());

        return v;
    }

    @Override
    public void onDestroy() {
        // Cancels, with interruption, the most recent load, full or month range.
        loadTask.cancel(true);
        super.onDestroy();
    }

    // Rebuilds displayList from contactSummaries in order. Index i%10==9 adds a placeholder before
    // summaries 9, 19, 29 and so on; for 20 summaries displayList gets 22 rows, with placeholders
    // at positions 9 and 20.
    private void fillDisplayList() {
        displayList.clear();
        for (int i = 0; i < contactSummaries.size(); i++) {
            if (i%10==9) {
                ContactDetail cd = new ContactDetail(1);
                displayList.add(cd);
            }
            displayList.add(contactSummaries.get(i));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case R.id.menu_item:
                exportToExcel();
                break;

            case R.id.rate_us:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                break;

            case R.id.total_incoming:
                // Each sort option reorders contactSummaries in descending order of one numeric
                // string field, then rebuilds displayList from it for the adapter.
                Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
                    @Override
                    public int compare(ContactDetail o1, ContactDetail o2) {
                        return Integer.compare(Integer.parseInt(o2.getIncomingCount()), Integer.parseInt(o1.getIncomingCount()));
                    }
                });
                fillDisplayList();
                adapter.notifyDataSetChanged();
                break;

            case R.id.total_missed:
                Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
                    @Override
                    public int compare(ContactDetail o1, ContactDetail o2) {
                        return Integer.compare(Integer.parseInt(o2.getMissedCount()), Integer.parseInt(o1.getMissedCount()));
                    }
                });
                fillDisplayList();
                adapter.notifyDataSetChanged();
                break;

            case R.id.total_duration:
                Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
                    @Override
                    public int compare(ContactDetail o1, ContactDetail o2) {
                        return Integer.compare(Integer.parseInt(o2.getTotalDuration()), Integer.parseInt(o1.getTotalDuration()));
                    }
                });
                fillDisplayList();
                adapter.notifyDataSetChanged();
                break;

            case R.id.total_outgoing:
                Collections.sort(contactSummaries, new Comparator<ContactDetail>() {
                    @Override
                    public int compare(ContactDetail o1, ContactDetail o2) {
                        return Integer.compare(Integer.parseInt(o2.getOutgoingCount()), Integer.parseInt(o1.getOutgoingCount()));
                    }
                });
                fillDisplayList();
                adapter.notifyDataSetChanged();
                break;

            default:break;
        }
        // Returning true marks every menu item as handled, including ones matched by no case.
        return true;
    }

}
