/*
 * Lists the incoming calls for one phone number, passed as CONTACT_NUMBER, reading the device call
 * log newest first and matching numbers by their last ten digits. onCreateView reads the argument
 * and calls setupViews. That starts native ad loading, builds ContactDetailAdapter over
 * displayItems, fills the list from the call log synchronously and then requests promotions over
 * the network. displayItems is callRecords with an extra entry placed before every tenth call.
 * Promotions arrive later on the network callback, which refreshes the adapter. When no call
 * matches, an empty-state view replaces the list.
 */
package com.synezo.calllogmanager.Fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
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
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.CallDetail;
import com.synezo.calllogmanager.b.AdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Incoming_CallListFragment extends Fragment {

    RecyclerView callList;
    String contactNumber;
    /**
     * Matching incoming calls in call-log order; displayItems is built from it.
     */
    List<CallDetail> callRecords;
    /**
     * The list the adapter shows: callRecords plus CallDetail(1) entries.
     */
    List<CallDetail> displayItems;
    /**
     * Filled asynchronously by loadPromotions and shared with the adapter, which sees new entries
     * after notifyDataSetChanged.
     */
    List<PromoItem> promotions;
    ContactDetailAdapter callAdapter;
    RelativeLayout noCallsLayout;
    NestedScrollView noCallsScroll;
    private NativeAdsManager adsManager;

    public Incoming_CallListFragment() {
        // Required empty public constructor
    }

    /**
     * Cuts numbers that begin with '+' or '0' and have at least ten characters down to their last
     * ten. "+919876543210" and "09876543210" both become "9876543210". Other numbers come back
     * unchanged, so "919876543210" does not match "9876543210".
     */
    private String normalizeNumber(String number) {

        // Too short to hold ten trailing digits
        if (number.length() < 10)
            return number;

        // Both prefix checks read charAt(0), which cannot fail here because the length is already
        // at least 10.
        if (startsWithPlus(number)) {
            number = number.substring(number.length() - 10);
        } else if (startsWithZero(number))
            number = number.substring(number.length() - 10);
        return number;
    }

    private void setupViews(View v) {

        callRecords = new ArrayList<>();
        displayItems = new ArrayList<>();
        promotions = new ArrayList<>();

        noCallsScroll = (NestedScrollView) v.findViewById(R.id.nested_no_incoming);
        noCallsLayout = (RelativeLayout) v.findViewById(R.id.relative_no_incoming_call);
        callList = (RecyclerView) v.findViewById(R.id.recycler_incoming);
        callList.setLayoutManager(new LinearLayoutManager(getActivity()));
        callList.setHasFixedSize(true);
        // Must run before the adapter is built, because adsManager is passed to its constructor.
        loadAds();
        callAdapter = new ContactDetailAdapter(getActivity(), displayItems, adsManager, promotions);
        callList.setAdapter(callAdapter);
        // Runs on the main thread and fills callRecords before the empty check below.
        // loadPromotions returns before its results arrive and plays no part in that check.
        loadCallLog();
        loadPromotions();

        // Only the scroll view and the list change visibility; noCallsLayout is looked up but not
        // toggled here.
        if (callRecords.size() == 0) {
            noCallsScroll.setVisibility(View.VISIBLE);
            callList.setVisibility(View.GONE);
        }
    }

    private void loadPromotions() {

        // The request is built from the PROMOTION_APP_URL string resource.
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

                for (int i = 0; i < response.length(); i++) {

                    JSONObject jsonPromoData;
                    try {
                        jsonPromoData = response.getJSONObject(i);

                        PromoItem promo = new PromoItem();
                        promo.setAppId(jsonPromoData.getString("app_id"));
                        promo.setAppName(jsonPromoData.getString("app_name"));
                        promo.setAppPackage(jsonPromoData.getString("app_package"));
                        promo.setAppIconUrl(jsonPromoData.getString("app_icon_url"));
                        promo.setAppBannerUrl(jsonPromoData.getString("app_banner_url"));
                        promotions.add(promo);

                    } catch (JSONException e) {
                        Log.i("Errror:", e.getMessage());
                        e.printStackTrace();
                    }

                }

                // Called once after the whole array, even if every element failed.
                callAdapter.notifyDataSetChanged();

            }
        });

    }

    private boolean startsWithZero(String number) {
        if (number.charAt(0) == '0')
            return true;
        else
            return false;
    }

    private void loadCallLog() {

        Uri callUri = Uri.parse("content://call_log/calls");

        // Queries every call-log column sorted by DATE descending, so records come out newest
        // first; reading the call log needs the READ_CALL_LOG permission.
        Cursor cursor = getActivity().getContentResolver().query(callUri, null, null, null, android.provider.CallLog.Calls.DATE + " DESC");
        while (cursor.moveToNext()) {
            String callNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String callName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String callDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
            String callType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            String callDuration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

            // TYPE is read as a string, so it is compared with String.valueOf(INCOMING_TYPE),
            // which is "1".
            if (callType.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))) {

                // Both sides go through normalizeNumber; contactNumber must be set before this
                // runs.
                if (normalizeNumber(callNumber).equals(normalizeNumber(contactNumber))) {

                    CallDetail call = new CallDetail();

                    call.setName(callName);
                    call.setNumber(callNumber);
                    // The date is the DATE value in epoch milliseconds.
                    call.setType(callType);
                    call.setDate(String.valueOf(callDate));
                    // Parsing and reformatting leaves a plain integer string; a non-integer
                    // duration throws NumberFormatException.
                    call.setDuration(String.valueOf(Integer.parseInt(callDuration)));
                    callRecords.add(call);
                }
            }
        }
        cursor.close();


        for (int a = 0; a < callRecords.size(); a++) {

            // With 25 calls, a = 9 and a = 19 each add an extra entry first. Call 9 lands at
            // position 10, call 19 at position 21, and displayItems ends with 27 items.
            if (a % 10 == 9) {
                // Insert an ad placeholder before every tenth call entry
                CallDetail call = new CallDetail(1);
                displayItems.add(call);
            }
            displayItems.add(callRecords.get(a));
        }

        callAdapter.notifyDataSetChanged();
    }

    private boolean startsWithPlus(String number) {
        if (number.charAt(0) == '+')
            return true;
        else
            return false;
    }

    public void loadAds() {

        String native_ad_data_list = getResources().getString(R.string.FB_AD_NATIVE_DATA_LIST);
        // The 10 is the number of ads requested from NativeAdsManager; loading finishes
        // asynchronously.
        adsManager = new NativeAdsManager(getContext(), native_ad_data_list, 10);
        adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_incoming_calllist, container, false);
        // The arguments must carry CONTACT_NUMBER before setupViews runs the call-log match.
        contactNumber = getArguments().getString("CONTACT_NUMBER");
        setupViews(v);
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.item_animation_fall_down));
        return v;
    }
}
