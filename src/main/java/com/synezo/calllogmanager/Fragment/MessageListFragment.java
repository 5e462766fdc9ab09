/*
 * Shows SMS activity grouped by phone number for numbers that also appear in the call log, can
 * limit the messages to one of the last three calendar months, and can export the matching
 * messages to a spreadsheet file. Loading runs on an AsyncTask. fetchCallLog collects unique
 * call-log numbers, and an SMS fetcher collects messages. buildContactSummaries counts messages
 * per number, and the fetcher sorts those counts into displayItems for the RecyclerView. All of
 * this state lives in the fragment's list fields, which every load only appends to, so clearData
 * must run before any reload. A remote promotions list and native ads are handed to the same
 * adapter.
 */
package com.synezo.calllogmanager.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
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
import com.synezo.calllogmanager.AppConstants;
import com.synezo.calllogmanager.DetailActivity;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.RecyclerItemClickListener;
import com.synezo.calllogmanager.adapter.CallLogAdapter2;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.KeyValue;
import com.synezo.calllogmanager.c.PartsName;
import com.synezo.calllogmanager.c.PartsOrdered;
import com.synezo.calllogmanager.c.PartsPrimary;

import java.io.File;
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

import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends Fragment {


    /**
     * Unique call-log numbers as key, with the cached caller name as value, filled by
     * fetchCallLog; when a number repeats, only its newest call is kept.
     */
    List<KeyValue> callLogs;
    /**
     * One entry per SMS: first is the address, middle the name from getContactName, last the body.
     */
    List<PartsName> smsList;
    /**
     * One entry per number found in both callLogs and smsList: first is the number, second the
     * name, third the message count as a decimal string.
     */
    List<PartsOrdered> contactSummaries;
    /**
     * The list the adapter renders: contactSummaries in sorted order, plus an extra
     * PartsOrdered(1) entry before every tenth summary.
     */
    List<PartsOrdered> displayItems;
    /**
     * Flattened export rows, one per SMS from a summarised number, built by exportToExcel.
     */
    List<PartsPrimary> exportRows;
    /**
     * Promotion entries parsed from the remote JSON; clearData never empties this list, so
     * promotions survive reloads.
     */
    List<PromoItem> promoApps;

    ProgressBar progressBar;
    RelativeLayout noMessageLayout;
    RecyclerView recyclerView;

    CallLogAdapter2 adapter;
    /**
     * The latest load, full or range, kept here so that a new spinner choice and onDestroy can
     * cancel it.
     */
    AsyncTask<Integer,Void,Void> loadTask;


    // FB AD STUFF
    private NativeAdsManager adsManager;

    public MessageListFragment() {}



    /**
     * Resolves a number to a contact display name through the contacts provider's phone lookup,
     * using only the first row. The number is URI-encoded because it is appended as a path
     * segment. Returns "" when the cursor is null or empty. It is called once per SMS from the
     * background loaders.
     */
    private String getContactName(String number ) {
        String contactName = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return contactName;
    }

    /**
     * Order matters here: the lists must exist before the adapter and loaders use them, and
     * loadNativeAds must run before the adapter is built, because the adapter receives adsManager,
     * which is null until then.
     */
    private void setupViews(View view)
    {
        callLogs = new ArrayList<>();
        smsList = new ArrayList<>();
        contactSummaries = new ArrayList<>();
        displayItems = new ArrayList<>();
        exportRows = new ArrayList<>();
        promoApps = new ArrayList<>();

        progressBar = view.findViewById(R.id.progress_bar);
        noMessageLayout = view.findViewById(R.id.relative_no_message);
        recyclerView = view.findViewById(R.id.recycler_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);


        loadNativeAds();
        adapter = new CallLogAdapter2(getActivity(),displayItems,adsManager,promoApps);
        recyclerView.setAdapter(adapter);

        // The first full load starts here and not through the spinner; the spinner's position 0
        // does nothing, so its initial selection does not repeat this load.
        loadSmsAsync();
        loadPromotions();

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {

                // Taps on items whose getKind() returns 1 are ignored; any other item opens
                // DetailActivity with the number, name and message count of that row.
                if(displayItems.get(position).getKind() != 1)
                {
                    Intent intent=new Intent(getActivity(),DetailActivity.class);
                    intent.putExtra("MESSAGE", "MSG");
                    intent.putExtra("CONTACT_NAME", displayItems.get(position).getSecond());
                    intent.putExtra("CONTACT_NUMBER", displayItems.get(position).getFirst());
                    intent.putExtra("TOTAL_SMS",displayItems.get(position).getThird());
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * Same pipeline as loadSmsAsync but keeps only messages inside a date range; both arguments
     * must be "dd/MM/yyyy" strings, since fetchSmsInRange parses them with that pattern.
     */
    private void loadSmsInRangeAsync(final String _startDate, final String _endDate) {

        loadTask = new AsyncTask<Integer,Void,Void>(){
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Integer... params) {
                // fetchCallLog must run first, because buildContactSummaries, called at the end of
                // fetchSmsInRange, only counts messages for numbers already in callLogs.
                fetchCallLog();
                if (!isCancelled()) fetchSmsInRange(_startDate,_endDate);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // onPostExecute runs on the UI thread, so the views change here; an empty
                // displayItems shows the no-message layout instead of the list.
                if(displayItems.size()==0)
                {
                    noMessageLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
                else
                {
                    noMessageLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Requests the promotion list from the PROMOTION_APP_URL resource with Priority.HIGH and a
     * 60-second TimeUnit setting, then appends each returned JSON object to promoApps. When
     * AdHelper reports no network, one extra call is made on the request before it is sent. The
     * error callback is empty, so on failure promoApps stays as it was.
     */
    private void loadPromotions()
    {
        String url = getActivity().getResources().getString(R.string.PROMOTION_APP_URL);
        ANRequest.GetRequestBuilder request = new ANRequest.GetRequestBuilder(url);
        request.setPriority(Priority.HIGH);
        request.setMaxAgeCacheControl(60, TimeUnit.SECONDS);

        boolean networkOk = AdHelper.isNetworkConnected(getActivity());
        if (!networkOk) {
            request.getResponseOnlyIfCached();
        }

        request.build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Each object becomes one PromoItem. An object missing any of its keys throws
                // JSONException and is logged and skipped, and the rest of the array still loads.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        PromoItem entry = new PromoItem();
                        entry.setAppId(jsonobject.getString("app_id"));
                        entry.setAppName(jsonobject.getString("app_name"));
                        entry.setAppPackage(jsonobject.getString("app_package"));
                        entry.setAppIconUrl(jsonobject.getString("app_icon_url"));
                        entry.setAppBannerUrl(jsonobject.getString("app_banner_url"));

                        promoApps.add(entry);

                    } catch (JSONException e) {
                        Log.i("Errror:", e.getMessage());
                        e.printStackTrace();
                    }
                }
                // The adapter is refreshed once, after the whole array is read, not once per item.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError error) {

            }
        });
    }

    /**
     * Works like fetchAllSms except that each message is kept only if its calendar day lies within
     * the start and end dates, inclusive at both ends.
     */
    private synchronized void fetchSmsInRange(String _startDate,String _endDate) {
        Cursor smsInboxCursor = getActivity().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date DESC");
        Date today = new Date();



        // Rows arrive newest first ("date DESC"), and smsList keeps that order, which later sets
        // the order of messages within each number in the export.
        while (smsInboxCursor.moveToNext()) {

            String msgType = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("type"));
            String msgBody = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("body"));
            String msgDate = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("date"));
            Date msgDateIm = new Date(Long.valueOf(msgDate));
            String number = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("address"));

            String name = getContactName(number);

            // Every message type is taken into account
            switch (Integer.parseInt(msgType)) {
                // Only a default branch exists, so every message type is accepted; parseInt still
                // needs the type column to be numeric.
                default:


                    String date = msgDate;
                    long epoch = Long.parseLong(date);
                    // Formatting the epoch millis as "dd/MM/yyyy" and parsing the text back drops
                    // the time of day, so the comparison is by whole days. For example, a message
                    // sent late on the last day of the range parses to midnight of that day,
                    // equals endDate, and is kept.
                    String dateText = DateFormat.format("dd/MM/yyyy", new Date(epoch)).toString();

                    SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date startDate = null;
                    Date endDate = null;
                    Date currDate = null;
                    try {
                        startDate = myFormat.parse(_startDate);
                        endDate = myFormat.parse(_endDate);
                        currDate = myFormat.parse(dateText);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if((startDate.getTime()<=currDate.getTime()) && (endDate.getTime() >= currDate.getTime())) {

                        PartsName entry = new PartsName();
                        entry.setMiddle(name);
                        entry.setFirst(number);
                        entry.setLast(msgBody);
                        smsList.add(entry);
                    }
                    break;
            }



        }
        smsInboxCursor.close();

        // Counting runs once, after every message has been collected.
        buildContactSummaries();
        // The parameters are named in reverse, so compare(a, b) compares b's count with a's, which
        // puts the highest count first. For example, counts 3, 7 and 5 sort to 7, 5, 3.
        Collections.sort(contactSummaries, new Comparator<PartsOrdered>() {
            @Override
            public int compare(final PartsOrdered entry2, final PartsOrdered entry1) {
                Integer val1 = Integer.parseInt(entry1.getThird());
                Integer val2 = Integer.parseInt(entry2.getThird());
                int result = val1.compareTo(val2);
                return result;
            }
        });

        // i%10 == 9 inserts an extra PartsOrdered(1) before the 10th, 20th and later summaries.
        // For example, 25 summaries give 27 display items, with the extras at positions 9 and 20.
        for(int i=0;i<contactSummaries.size();i++)
        {
            if(i%10 == 9)
            {
                PartsOrdered element = new PartsOrdered(1);
                displayItems.add(element);
            }
            displayItems.add(contactSummaries.get(i));
        }
    }

    /**
     * Full load of every SMS regardless of date. The task is stored in loadTask so onDestroy can
     * cancel it; a later call replaces the reference.
     */
    private void loadSmsAsync()
    {
        loadTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Integer... params) {
                fetchCallLog();
                if (!isCancelled()) fetchAllSms();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                if (displayItems.size() == 0) {
                    noMessageLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    noMessageLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Reads every SMS through the application context's resolver and looks up a contact name for
     * each address. It then summarises, sorts and fills displayItems exactly as fetchSmsInRange
     * does.
     */
    private synchronized void fetchAllSms() {
        Cursor smsInboxCursor = getActivity().getApplicationContext().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date DESC");
        Date today = new Date();



        while (smsInboxCursor.moveToNext()) {

            String msgType = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("type"));
            String msgBody = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("body"));
            String msgDate = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("date"));
            Date msgDateIm = new Date(Long.valueOf(msgDate));
            String number = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("address"));

            String name = getContactName(number);

            // Every message type is taken into account
            switch (Integer.parseInt(msgType)) {
                default:

                    PartsName entry = new PartsName();
                    entry.setMiddle(name);
                    entry.setFirst(number);
                    entry.setLast(msgBody);
                    smsList.add(entry);
                    break;
            }



        }
        smsInboxCursor.close();
        buildContactSummaries();
        Collections.sort(contactSummaries, new Comparator<PartsOrdered>() {
            @Override
            public int compare(final PartsOrdered entry2, final PartsOrdered entry1) {
                Integer val1 = Integer.parseInt(entry1.getThird());
                Integer val2 = Integer.parseInt(entry2.getThird());
                int result = val1.compareTo(val2);
                return result;
            }
        });


        for(int i=0;i<contactSummaries.size();i++)
        {
            if(i%10 == 9)
            {
                PartsOrdered element = new PartsOrdered(1);
                displayItems.add(element);
            }
            displayItems.add(contactSummaries.get(i));
        }
    }

    /**
     * A nested loop over callLogs and smsList, so the cost grows with calls times messages.
     * Addresses match only by exact String.equals, so a number written with and without a country
     * prefix counts as two numbers. A number called but never messaged gets no summary because
     * counter stays 0, a number only messaged is never looked at, and a message without an address,
     * such as a draft, matches no number. The name comes from the last matching SMS.
     */
    private void buildContactSummaries()
    {
        for(int i=0;i<callLogs.size();i++)
        {
            int counter=0;
            String name = "";
            String number = "";
            for(int j=0;j<smsList.size();j++)
            {
                if(callLogs.get(i).getKey().equals(smsList.get(j).getFirst()))
                {
                    counter++;
                    name=smsList.get(j).getMiddle();
                    number = smsList.get(j).getFirst();
                }
            }

            if(counter!=0)
            {
                PartsOrdered entry = new PartsOrdered();
                entry.setSecond(name);
                entry.setFirst(number);
                entry.setThird(String.valueOf(counter));

                contactSummaries.add(entry);
            }
        }
    }

    /**
     * Reads NUMBER and CACHED_NAME from the call log, newest first, into callLogs, then removes
     * repeated numbers.
     */
    private synchronized void fetchCallLog() {
        Uri allCalls = Uri.parse("content://call_log/calls");
        Cursor c = getActivity().getContentResolver().query(allCalls, null, null, null, CallLog.Calls.DATE + " DESC");
        while (c.moveToNext()) {
            String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
            String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String date = c.getString(c.getColumnIndex(CallLog.Calls.DATE));
            String duration = c.getString(c.getColumnIndex(CallLog.Calls.DURATION));

            KeyValue entry = new KeyValue();
            entry.setValue(name);
            entry.setKey(num);
            callLogs.add(entry);
        }
        c.close();
        // Deduplication keeps the first, that is the newest, occurrence. Removing index j shifts
        // later items left, so j-- rechecks the same index and len-- keeps the bound in step with
        // the list. Example: keys A,B,A,C,A; at i=0 the A at index 2 goes, leaving A,B,C,A; j
        // comes back to 2 (C), then the A at index 3 goes, leaving A,B,C.
        int len = callLogs.size();
        // Remove duplicate numbers
        for(int i=0;i<len;i++)
        {
            for (int j=i+1; j < len; j++)   // NOTE j= i + 1
            {
                if(callLogs.get(i).getKey().equals(callLogs.get(j).getKey()))
                {
                    callLogs.remove(j--);
                    len--;
                }
            }
        }
    }

    /**
     * Must run before every reload, since the fetchers only append; promoApps is kept. Through the
     * lock the fetchers hold, it waits until a cancelled load has stopped filling the lists.
     */
    private synchronized void clearData()
    {
        callLogs.clear();
        smsList.clear();
        contactSummaries.clear();
        displayItems.clear();
        exportRows.clear();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Hide the no-message view while refetching

        if(noMessageLayout.getVisibility()==View.VISIBLE)
        {
            noMessageLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds exportRows, then writes them to an .xls file in a folder named after app_name on
     * external storage. It runs on the UI thread, from the options menu.
     */
    private void exportToExcel()
    {
        exportRows.clear();
        // Rows follow contactSummaries order (highest count first) and, within a number, smsList
        // order (newest first). Only messages from summarised numbers are exported, so with a
        // month selected only that month's messages appear.
        for(int i=0;i<contactSummaries.size();i++)
        {
            for(int j=0;j<smsList.size();j++)
            {
                if(contactSummaries.get(i).getFirst().equals(smsList.get(j).getFirst()))
                {
                    PartsPrimary entry =new PartsPrimary();
                    entry.setSecondary(smsList.get(j).getMiddle());
                    entry.setPrimary(smsList.get(j).getFirst());
                    entry.setTertiary(smsList.get(j).getLast());
                    exportRows.add(entry);
                }

            }
        }


        //  NOW WRITE THEM IN XLS FILE
        try {


            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                    getActivity().getResources().getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // The millisecond timestamp in the name gives each export its own file.
            String filePath = directory.getAbsolutePath()+"/"+"SMS_"+ System.currentTimeMillis() +"_Excel_"+".xls";
            Log.e("XLS File Path 2:",filePath);

            WritableWorkbook workbook = jxl.Workbook.createWorkbook(new File(filePath));
            WritableSheet sheet = workbook.createSheet("First Sheet", 0);


            Label label = null;
            // The three headings Name, Number and Content are passed with first argument i, for 0
            // to 2, and second argument 0.
            for (int i = 0; i <= 2; i++) {
                if(i==0)
                {
                    label = new Label(i, 0, "Name");
                }
                else if(i==1)
                {
                    label = new Label(i, 0, "Number");
                }
                else if(i==2)
                {
                    label = new Label(i, 0, "Content");
                }
                sheet.addCell(label);

            }

            // counter is incremented before the inner loop, so data rows use 1, 2 and so on and
            // never overwrite the headings at 0.
            int counter=0;

            for (int i = 0; i<exportRows.size(); i++) {

                counter++;
                for (int j = 0; j <= 2; j++) {
                    if(j==0)
                    {
                        label = new Label(j, counter, exportRows.get(i).getSecondary());
                    }
                    else if(j==1)
                    {
                        label = new Label(j, counter, exportRows.get(i).getPrimary());
                    }
                    else if(j==2)
                    {
                        label = new Label(j, counter, exportRows.get(i).getTertiary());
                    }

                    sheet.addCell(label);

                }

            }

            workbook.write();
            workbook.close();
            // The toast appears only if every step above succeeded; each exception is only
            // printed, so the user sees nothing on failure.
            Toast.makeText(getContext(), "FILE CREATED", Toast.LENGTH_SHORT).show();
        }
        catch(RowsExceededException e)
        {
            e.printStackTrace();
        }
        catch(WriteException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests up to 10 native ads for the FB_AD_NATIVE_MSG_LIST placement, caching all their
     * media; it must run before CallLogAdapter2 is built.
     */
    public void loadNativeAds() {
        String placementId = getResources().getString(R.string.FB_AD_NATIVE_MSG_LIST);
        adsManager = new NativeAdsManager(getContext(), placementId, 10);

        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    /**
     * Builds the duration spinner. Positions 0 and 1 both read "ALL". Positions 2 to 4 are the
     * current month, the previous one and the one before that. Each label is the monthRangeLabels
     * entry for Calendar.MONTH (0 to 11) followed by the year.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu,menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.spinner);

        Spinner sp = (Spinner) item.getActionView();

        Calendar calendar = Calendar.getInstance();
        String currentMonth = AppConstants.monthRangeLabels[calendar.get(Calendar.MONTH)];

        // Calendar.add carries into the year, so in January lastMonth is December of the previous
        // year and beforeLastMonth is November, and the appended year matches.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH,-1);

        Calendar beforeLastMonth = Calendar.getInstance();
        beforeLastMonth.add(Calendar.MONTH,-2);

        String[] spinnerArray = new String[5];

        spinnerArray[0]="ALL";
        spinnerArray[1]="ALL";
        spinnerArray[2]= currentMonth + calendar.get(Calendar.YEAR);
        spinnerArray[3]= AppConstants.monthRangeLabels[lastMonth.get(Calendar.MONTH)] + lastMonth.get(Calendar.YEAR);
        spinnerArray[4]= AppConstants.monthRangeLabels[beforeLastMonth.get(Calendar.MONTH)] + beforeLastMonth.get(Calendar.YEAR);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getActivity(),R.layout.layout_drop_title,spinnerArray)
        {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view;
                // Position 0 is drawn in the drop-down as a zero-height GONE view, so it never
                // shows as a choice and only serves as the initial selection. Other positions pass
                // null instead of convertView, so a hidden view is never recycled into a visible
                // row.
                if(position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    view = tv;
                }
                else
                {
                    view = super.getDropDownView(position, null, parent);
                }
                parent.setVerticalScrollBarEnabled(false);
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.layout_drop_list);

        sp.setPrompt("Select Duration");
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 matches no branch, so the initial selection changes nothing. Every
                // other choice cancels the running load, clears the data and reloads. Each range
                // string is a monthStartDates or monthEndDates entry plus the year, and together
                // they must form "dd/MM/yyyy" for fetchSmsInRange.
                if (position != 0) loadTask.cancel(true);
                if (position == 1) {
                    clearData();
                    loadSmsAsync();
                } else if (position == 2) {

                    clearData();

                    String s = AppConstants.monthStartDates[calendar.get(Calendar.MONTH)] + calendar.get(Calendar.YEAR);
                    String e = AppConstants.monthEndDates[calendar.get(Calendar.MONTH)] + calendar.get(Calendar.YEAR);
                    loadSmsInRangeAsync(s, e);

                } else if (position == 3) {

                    clearData();

                    String s1 = AppConstants.monthStartDates[lastMonth.get(Calendar.MONTH)] + lastMonth.get(Calendar.YEAR);
                    String e1 = AppConstants.monthEndDates[lastMonth.get(Calendar.MONTH)] + lastMonth.get(Calendar.YEAR);
                    loadSmsInRangeAsync(s1, e1);
                } else if (position == 4) {

                    clearData();

                    String a = AppConstants.monthStartDates[beforeLastMonth.get(Calendar.MONTH)] + beforeLastMonth.get(Calendar.YEAR);
                    String b = AppConstants.monthEndDates[beforeLastMonth.get(Calendar.MONTH)] + beforeLastMonth.get(Calendar.YEAR);
                    loadSmsInRangeAsync(a, b);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagelist, container, false);

        // Without this call the host never calls onCreateOptionsMenu, and neither the spinner nor
        // the export item would appear.
        setHasOptionsMenu(true);
        setupViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the running load, full or range.
        loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Returns true for every item, including items not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item:
                exportToExcel();
                break;

            case R.id.rate_us:
                // Opens this package's store listing through ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                break;

            default:
                break;
        }

        return true;
    }
}
