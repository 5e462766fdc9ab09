/*
 * Lists the missed and rejected calls from one phone number, given in the CONTACT_NUMBER argument.
 * initViews binds a ContactDetailAdapter to displayCalls and promoApps, reads the call log
 * synchronously on the main thread, then starts a network request for promotion apps. The call-log
 * read is complete before initViews checks missedCalls, so that check decides whether the
 * empty-state view replaces the list. The promotion response arrives later and only refreshes the
 * adapter.
 */
package com.synezo.calllogmanager.Fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.adapter.ContactDetailAdapter;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.CallDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Missed_CallListFragment extends Fragment   {
    ContactDetailAdapter adapter;
    RecyclerView recyclerView;
    /**
     * missedCalls holds matching calls newest first; displayCalls, the list the adapter draws,
     * holds the same calls with a CallDetail(1) placeholder before each one at index 9, 19, 29 and
     * so on.
     */
    List<CallDetail> missedCalls,displayCalls;
    String contactNumber;
    RelativeLayout noCallLayout;
    NestedScrollView noMissedView;
    List<PromoItem> promoApps;
    private NativeAdsManager adsManager;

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
        // Any string of 10 or more characters can be trimmed, so a 12-character "+11234567890"
        // becomes "1234567890"; shorter strings, empty ones included, return unchanged before
        // charAt is reached.
        if (num.length() < 10) {
            return num;
        }
        // Only a leading '+' or '0' triggers trimming: "911234567890" stays as written and so does
        // not match "1234567890".
        if (hasPlusPrefix(num)) {
            return num.substring(num.length() - 10);
        } else if (hasLeadingZero(num)) {
            return num.substring(num.length() - 10);
        } else
            return num;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_missed_calllist, container, false);
        // contactNumber must be set before initViews, because loadCallLog compares every call-log
        // number against it during that call.
        contactNumber = getArguments().getString("CONTACT_NUMBER");
        initViews(view);
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down));
        return view;
    }

    /**
     * Lists are created before the adapter so it holds the instances loadCallLog and
     * loadPromotionApps fill, and loadNativeAds runs first so adsManager is set when the adapter
     * is built.
     */
    private void initViews(View v) {
        missedCalls = new ArrayList<>();
        displayCalls = new ArrayList<>();
        promoApps = new ArrayList<>();
        noMissedView = (NestedScrollView) v.findViewById(R.id.nested_no_missed);
        noCallLayout = (RelativeLayout) v.findViewById(R.id.relative_no_missed_call);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_missed);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        loadNativeAds();
        adapter = new ContactDetailAdapter(getActivity(), displayCalls, adsManager, promoApps);
        recyclerView.setAdapter(adapter);
        // Blocks the main thread until the whole call log is read, so the size check below sees
        // the final count.
        loadCallLog();
        loadPromotionApps();
        // With no match the list is hidden and the empty-state view shown; a later promotion
        // response still refreshes the hidden adapter.
        if (missedCalls.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noMissedView.setVisibility(View.VISIBLE);
        }
    }

    public void loadNativeAds() {
        String placement_id = getResources().getString(R.string.FB_AD_NATIVE_DATA_LIST);
        adsManager = new NativeAdsManager(getContext(), placement_id, 10);
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL); //Load all the properties of the Native Ad
    }

    /**
     * Reads every call-log row newest first, keeps missed or rejected calls whose number matches
     * contactNumber, builds displayCalls and refreshes the adapter. Both lists are only appended
     * to, so a second call would repeat every match.
     */
    private void loadCallLog() {
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        String callNumber = "";
        String callName = "";
        String callDate = "";
        String callType = "";
        String duration = "";

        Uri callUri = Uri.parse("content://call_log/calls");
        Cursor cur = getActivity().getContentResolver().query(callUri, null, null, null, strOrder);
        while (cur.moveToNext()) {
            callNumber = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
            callName = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
            callDate = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.DATE));
            callType = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.TYPE));
            duration = cur.getString(cur.getColumnIndex(android.provider.CallLog.Calls.DURATION));
            if (normalizeNumber(callNumber).equals(normalizeNumber(contactNumber))) {
                // TYPE is compared as text: "3" is CallLog.Calls.MISSED_TYPE and "5" is
                // REJECTED_TYPE, so incoming, outgoing and other calls are dropped.
                if (callType.equals("3") || callType.equals("5")){
                    CallDetail call = new CallDetail();
                    call.setName(callName);
                    call.setNumber(callNumber);
                    call.setType(callType);
                    call.setDate(String.valueOf(callDate));
                    // Parsing and re-printing drops leading zeros, so "045" becomes "45"; a value
                    // that is not an int throws NumberFormatException out of initViews.
                    call.setDuration(String.valueOf(Integer.parseInt(duration)));
                    missedCalls.add(call);
                }

            }
        }
        cur.close();
        // Every tenth slot of the display list holds a placeholder item
        for (int i = 0; i < missedCalls.size(); i++) {
            // With 12 missed calls the display list has 13 rows: calls 0 to 8, the placeholder,
            // then calls 9 to 11.
            if (i % 10 == 9)
                displayCalls.add(new CallDetail(1));
            displayCalls.add(missedCalls.get(i));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the promotion list as a JSON array, allowing a cached response up to 60 seconds old,
     * and appends one PromoItem per well-formed entry to promoApps.
     */
    private void loadPromotionApps() {
        String generatedURL = getActivity().getResources().getString(R.string.PROMOTION_APP_URL);
        ANRequest.GetRequestBuilder request = new ANRequest.GetRequestBuilder(generatedURL);
        request.setPriority(Priority.HIGH);
        request.setMaxAgeCacheControl(60, TimeUnit.SECONDS);
        // Offline the request is answered only from cache; without a cached copy it fails, and
        // onError leaves promoApps empty.
        if (!AdHelper.isNetworkConnected(getActivity())) {
            request.getResponseOnlyIfCached();
        }
        request.build().getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                // An entry missing any of the five string fields throws JSONException, is logged
                // and skipped; the rest still load.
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
                adapter.notifyDataSetChanged();
            }

            // Errors are ignored, so the adapter is not refreshed and promoApps keeps its
            // contents.
            @Override
            public void onError(ANError anError) {

            }
        });
    }
}
