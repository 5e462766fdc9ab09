/*
 * Shows the SMS messages exchanged with one phone number, given in the CONTACT_NUMBER argument, as
 * a RecyclerView list. initViews binds a MessageAdapter to displayItems and promoApps, then starts
 * two loads: an AsyncTask that scans the SMS provider off the main thread, and a network request
 * for promotion apps. Each load fills lists the adapter already holds and then calls
 * notifyDataSetChanged. When the scan finds no match, the empty-state view replaces the list.
 * onDestroy cancels a scan that is still running.
 */
package com.synezo.calllogmanager.Fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.adapter.MessageAdapter;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.ResultInfo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Contact_Fragment extends Fragment {
    MessageAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout noCallLayout;
    NestedScrollView noMessageView;
    /**
     * Matching messages in provider order, newest first; queryMessages appends to it on the
     * background thread, and onPostExecute reads its size to choose between the list and the
     * empty-state view.
     */
    List<ResultInfo> messages;
    /**
     * The list the adapter draws: every entry of messages plus a ResultInfo(1) placeholder before
     * each message at index 9, 19, 29 and so on.
     */
    List<ResultInfo> displayItems;
    List<PromoItem> promoApps;
    ProgressBar progressBar;
    String contactNumber;
    private NativeAdsManager adsManager;
    AsyncTask<Integer, Void, Void> loadTask;

    /**
     * num must be non-empty, as charAt(0) throws on an empty string; normalizeNumber only calls
     * this for strings of 10 or more characters.
     */
    private boolean hasPlusPrefix(String num) {
        char FIRST_DIGIT = num.charAt(0);
        if (FIRST_DIGIT == '+') {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasLeadingZero(String num) {
        char FIRST_DIGIT = num.charAt(0);
        if (FIRST_DIGIT == '0') {
            return true;
        } else {
            return false;
        }
    }

    // Keeps only the last 10 digits of numbers written with a '+' or '0' prefix
    private String normalizeNumber(String num) {
        // Only lengths 10, 11 and 13 are trimmed, so a 12-character "+11234567890" passes through
        // unchanged, and an empty string returns here before charAt is reached.
        if (num.length() == 10 || num.length() == 11 || num.length() == 13) {
            if (hasPlusPrefix(num)) {
                // A 13-character "+911234567890" becomes "1234567890", the same result as the
                // 11-character "01234567890", so both match a plain 10-digit number.
                return num.substring(num.length() - 10);
            } else if (hasLeadingZero(num)) {
                return num.substring(num.length() - 10);
            } else
                return num;
        } else {
            return num;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_contact_list, container, false);
        // contactNumber must be set before initViews, because loadMessages starts the scan that
        // compares every SMS address against it.
        contactNumber = getArguments().getString("CONTACT_NUMBER");
        initViews(view);
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down));
        return view;
    }

    @Override
    public void onDestroy() {
        // Once the screen is gone the scan has no activity to query with; a cancelled scan ends
        // without reporting its failure or its result.
        loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * The lists are created before the adapter so it holds the instances the loads later fill, and
     * loadNativeAds runs first so adsManager is set when the adapter is built.
     */
    private void initViews(View v) {
        messages = new ArrayList<>();
        displayItems = new ArrayList<>();
        promoApps = new ArrayList<>();
        noMessageView = (NestedScrollView) v.findViewById(R.id.nested_no_message);
        noCallLayout = (RelativeLayout) v.findViewById(R.id.relative_no_message_call);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        loadNativeAds();
        adapter = new MessageAdapter(getActivity(), displayItems, adsManager, promoApps);
        recyclerView.setAdapter(adapter);
        // Returns at once; displayItems stays empty until the task's onPostExecute calls
        // notifyDataSetChanged.
        loadMessages();
        loadPromotionApps();
    }

    public void loadNativeAds() {
        String placement_id = getResources().getString(R.string.FB_AD_NATIVE_DATA_LIST);
        adsManager = new NativeAdsManager(getContext(), placement_id, 10);
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL); //Load all the properties of the Native Ad
    }

    private void loadMessages() {

        // The task keeps a reference to this fragment until it finishes; it is kept in loadTask
        // so that onDestroy can cancel it.
        loadTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Integer... params) {
                // Runs off the main thread, so this path only fills messages and displayItems and
                // leaves every view to onPostExecute.
                queryMessages();
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Runs on the main thread after the scan unless onDestroy cancelled the task; with
                // no match the empty-state view takes the list's place.
                if (messages.size() == 0) {
                    noMessageView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        loadTask.execute();


    }

    /**
     * Reads every SMS newest first, keeps rows whose address matches contactNumber, then builds
     * displayItems. Both lists are only appended to, so a second call would add each match again.
     */
    private void queryMessages() {
        String nameStr = "";
        Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, "date DESC");
        Date date;
        date = new Date();
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String body = cursor.getString(cursor.getColumnIndex("body"));
            String time = cursor.getString(cursor.getColumnIndex("date"));
            // The date column holds milliseconds since the epoch as text; Long.valueOf turns it
            // into the Date that is formatted for the result.
            date = new Date(Long.valueOf(time));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            // The contact lookup runs for every row, matching or not, so each message costs one
            // extra provider query.
            nameStr = getContactName(address);
            String number = address;
            // The switch has only a default branch, so every message type goes through the same
            // address match.
            switch (Integer.parseInt(type)) {
                default:
                    // A message without an address, such as a draft, matches no number.
                    if (number != null && normalizeNumber(number).equals(normalizeNumber(contactNumber))) {
                        // Each match becomes a ResultInfo carrying the raw address, the body, the
                        // date in the default locale's date-time format and the type string.
                        ResultInfo result = new ResultInfo();
                        result.setSource(nameStr);
                        result.setCode(address);
                        result.setReason(body);
                        result.setSource(DateFormat.getDateTimeInstance().format(date));
                        result.setType(type);
                        messages.add(result);
                    }
                    break;

            }

        }
        cursor.close();
        // Every tenth slot of the display list holds a placeholder item
        for (int i = 0; i < messages.size(); i++) {
            // With 25 matches, placeholders go in before messages 9 and 19 and land at display
            // positions 9 and 20, giving 27 items; with 9 or fewer matches none is added.
            if (i % 10 == 9)
                displayItems.add(new ResultInfo(1));
            displayItems.add(messages.get(i));
        }
    }

    /**
     * Returns the display name of the first phone-lookup row, or an empty string when the cursor
     * is null or has no rows; finally closes the cursor even if the read throws.
     */
    private String getContactName(String number) {
        String name = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }//cursor.getCount > 0
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }//finally
        return name;
    }

    /**
     * Fetches the promotion list as a JSON array and appends one PromoItem per well-formed entry
     * to promoApps, which the adapter already holds.
     */
    private void loadPromotionApps() {
        String generatedURL = getActivity().getResources().getString(R.string.PROMOTION_APP_URL);
        // Builds a request to the URL in R.string.PROMOTION_APP_URL, with high priority and a
        // 60-second cache age.
        ANRequest.GetRequestBuilder request = new ANRequest.GetRequestBuilder(generatedURL);
        request.setPriority(Priority.HIGH);
        request.setMaxAgeCacheControl(60, TimeUnit.SECONDS);
        // Offline, the request may only be answered from the HTTP cache; with no cached copy it
        // fails, and onError leaves promoApps empty.
        if (!AdHelper.isNetworkConnected(getActivity())) {
            request.getResponseOnlyIfCached();
        }
        request.build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // A malformed entry is logged and skipped, and the rest still load.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        PromoItem promo = new PromoItem();
                        promo.setAppId(jsonObject.getString("app_id"));
                        promo.setAppName(jsonObject.getString("app_name"));
                        promo.setAppPackage(jsonObject.getString("app_package"));
                        promo.setAppIconUrl(jsonObject.getString("app_icon_url"));
                        promo.setAppBannerUrl(jsonObject.getString("app_banner_url"));
                        promoApps.add(promo);
                    } catch (JSONException e) {
                        Log.i("Errror:", e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Called once after the whole array is parsed, even when every entry failed.
                adapter.notifyDataSetChanged();
            }

            // A failed request is ignored: promoApps keeps its contents and the adapter is not
            // refreshed.
            @Override
            public void onError(ANError anError) {

            }
        });
    }
}
