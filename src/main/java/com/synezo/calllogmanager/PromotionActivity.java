/*
 * Screen offering four entries that lead to the SMS, call and data history screens in MainActivity
 * or to the system contact picker, plus a share button. onCreate sets up views and listeners,
 * shows a Facebook native ad and a banner through AdHelper, and fills a horizontal list of other
 * apps from a JSON array fetched with AndroidNetworking. The list, its adapter and the native ad
 * views are filled only by asynchronous callbacks. The fields those callbacks use must therefore
 * be assigned in onCreate before the loads start.
 */
package com.synezo.calllogmanager;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.synezo.calllogmanager.adapter.MoreAppsAdapter;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.CardText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout smsHistoryLayout, callHistoryLayout, dataHistoryLayout, contactListLayout;
    ImageView shareButton;
    /**
     * Filled only by the response callback in loadPromotionApps, so it must be created before that
     * call.
     */
    List<CardText> apps;
    RecyclerView appsRecycler;
    LinearLayout adContainer, bannerContainer;
    /**
     * Used by onClick to show an interstitial, so it must be created before initViews attaches the
     * click listeners.
     */
    AdHelper adHelper;
    /**
     * Kept in a field so the load callback can read the same ad's title, body, icon and media.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    private MoreAppsAdapter appsAdapter;
    private Toolbar toolbar;


    /**
     * Every history layout and the share icon route to this activity's onClick, which tells them
     * apart by view id.
     */
    private void initViews() {

        smsHistoryLayout = (RelativeLayout) findViewById(R.id.relative_sms_history);
        callHistoryLayout = (RelativeLayout) findViewById(R.id.relative_call_history);
        dataHistoryLayout = (RelativeLayout) findViewById(R.id.relative_data_history);
        contactListLayout = (RelativeLayout) findViewById(R.id.relative_contact_list);

        smsHistoryLayout.setOnClickListener(this);
        callHistoryLayout.setOnClickListener(this);
        dataHistoryLayout.setOnClickListener(this);
        contactListLayout.setOnClickListener(this);

        // Share Button
        shareButton = (ImageView) findViewById(R.id.img_share);
        shareButton.setOnClickListener(this);
    }

    private void loadPromotionApps() {
        String apps_url = getResources().getString(R.string.PROMOTION_APP_URL);
        final ANRequest.GetRequestBuilder
                request = new ANRequest.GetRequestBuilder<>(apps_url);

        request.setPriority(Priority.HIGH);
        // Lets a cached response up to 60 seconds old answer the request instead of the network.
        request.setMaxAgeCacheControl(60, TimeUnit.SECONDS);

        // The extra getResponseOnlyIfCached() call is made only when AdHelper reports no network
        // connection; an online request skips it.
        if (!AdHelper.isNetworkConnected(getApplicationContext())) {
            request.getResponseOnlyIfCached();
        }

        // The response arrives in a callback after this method returns, so appsRecycler must
        // already be set.
        request.build().getAsJSONArray(new JSONArrayRequestListener() {

            @Override
            public void onResponse(JSONArray response) {
                // Entries that fail to parse are logged and skipped, so the list holds only
                // complete items.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonobject = response.getJSONObject(i);
                        CardText obj = new CardText();
                        // CardText fields carry app data: title holds app_id, subtitle the name,
                        // body the icon URL and footer the package.
                        obj.setTitle(jsonobject.getString("app_id"));
                        obj.setSubtitle(jsonobject.getString("app_name"));
                        obj.setBody(jsonobject.getString("app_icon_url"));
                        obj.setFooter(jsonobject.getString("app_package"));

                        apps.add(obj);

                    } catch (JSONException e) {
                        Log.i("Errror:", e.getMessage());
                        e.printStackTrace();
                    }
                }

                // The adapter is set once, after every entry has been added, and it gets the
                // application context.
                appsAdapter = new MoreAppsAdapter(apps, getApplicationContext());
                appsRecycler.setAdapter(appsAdapter);

            }

            @Override
            public void onError(ANError error) {
            }
        });
    }

    /**
     * Requests one Facebook native ad. Once it loads, the facebook_native layout is inflated into
     * the container, filled with text, icon and media, and its title and button are registered for
     * clicks.
     */
    private void loadNativeAd() {
        adContainer = (LinearLayout) findViewById(R.id.fb_native_ad_container);

        nativeAd = new NativeAd(this, getString(R.string.FB_AD_NATIVE_DATA_LIST));
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the container is hidden and the error text is shown in a toast.
                adContainer.setVisibility(View.GONE);
                AdHelper.showToast(getApplicationContext(), "Fb Native : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Clears any earlier view registration of this ad before it is registered again
                // below.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                if (adContainer.getVisibility() == View.GONE || adContainer.getVisibility() == View.INVISIBLE) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                // Inflate Native Ad into Container
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflated against the container for its layout params but not attached, so the
                // next line adds it exactly once.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.facebook_native, adContainer, false);
                adContainer.addView(nativeAdView);

                // Getting references to all the elements of native ad.
                ImageView adIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button adCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                adTitle.setText(nativeAd.getAdTitle());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adBody.setText(nativeAd.getAdBody());
                adCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIconImage, adIcon);

                // Show the ad media.
                adMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are clickable
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                // The whole container is registered as the ad's view, while only taps on the title
                // and button are handed to the ad SDK.
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // load the ad
        nativeAd.loadAd();
    }

    @Override
    public void onClick(View view) {

        // Built on every click but used only by the three history cases, which differ only in the
        // TO extra.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        switch (view.getId()) {

            case R.id.relative_sms_history:
                intent.putExtra("TO", "SMS");
                startActivity(intent);
                // The interstitial is requested after the new screen starts.
                adHelper.showInterstitial();
                break;
            case R.id.relative_call_history:
                intent.putExtra("TO", "CALL");
                startActivity(intent);
                adHelper.showInterstitial();
                break;
            case R.id.relative_data_history:
                intent.putExtra("TO", "DATA");
                startActivity(intent);
                adHelper.showInterstitial();
                break;
            case R.id.relative_contact_list:
                // Started with startActivity, not for a result, so the picked contact is not
                // returned here.
                startActivity(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI));
                adHelper.showInterstitial();
                break;

            // Sharing sends a plain-text link through ACTION_SEND and shows no interstitial.
            case R.id.img_share:
                String message = "https://app-link.example/share";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(share);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // Initialized before loadPromotionApps, which issues the first request through it.
        AndroidNetworking.initialize(getApplicationContext());


        apps = new ArrayList<>();
        adHelper = new AdHelper(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs after adHelper is set, since the listeners it attaches call adHelper.
        initViews();

        // Load Ads
        loadNativeAd();
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container_promotion);
        adHelper.loadBanner(bannerContainer);

        // The recycler is configured before loadPromotionApps so that its callback can set the
        // adapter.
        appsRecycler = (RecyclerView) findViewById(R.id.recycler_apps);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appsRecycler.setLayoutManager(layoutManager);

        loadPromotionApps();

    }
}
