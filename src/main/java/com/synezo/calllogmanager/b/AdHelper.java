/*
 * Wraps an ads SDK's banner and interstitial ads, and adds two static helpers: a network check and
 * a one-time app registration POST sent with Volley. Creating an instance builds the interstitial
 * from a string resource and starts loading it at once. Later, showInterstitial shows it only if
 * loading has finished, and each dismissal reloads it. loadBanner puts a banner into a caller's
 * container and keeps the container hidden until the banner loads. Registration state lives in the
 * "AppUserData" preferences under "Status", so the POST is sent again on each call until one
 * succeeds.
 */
package com.synezo.calllogmanager.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.synezo.calllogmanager.R;

import java.util.HashMap;
import java.util.Map;

public class AdHelper {
    private Context context;
    private InterstitialAd interstitialAd;
    /**
     * Gates showToast. It is false and is not assigned anywhere in this class, so the banner
     * status toasts stay hidden.
     */
    private static boolean debugEnabled=false;

    public AdHelper(Context context) {
        this.context = context;
        // One interstitial per helper is reused for every show. Loading starts here so an ad may
        // be ready by the first showInterstitial call.
        this.interstitialAd=new InterstitialAd(context, context.getString(R.string.FB_AD_INTERSTITIAL));
        loadInterstitial();
    }

    public static void showToast(Context context,String message){
        if(debugEnabled)
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true as soon as any network the ConnectivityManager reports is CONNECTED. Returns
     * false when the service or its array is null, or when nothing is connected.
     */
    public static boolean isNetworkConnected(Context context){
        boolean status=false;
        ConnectivityManager cm = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i<networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        status=true;
                        break;
                    }
                }
            }
        }

        return status;
    }

    // Registers the app once; "Status" is set to 1 after a successful request
    public static void registerApp(final Context context){
        final SharedPreferences sharedPreferences=context.getSharedPreferences("AppUserData",Context.MODE_PRIVATE);
        int status=sharedPreferences.getInt("Status",0);
        // Status 0 is the default when the key is missing, so a fresh install sends the request;
        // once it is 1, calls return without any network work.
        if(status==0){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, context.getString(R.string.REGISTER_APP_URL),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful response marks the app registered, whatever its body.
                            // commit writes synchronously, so the flag is on disk before this
                            // returns.
                            SharedPreferences.Editor editor= sharedPreferences.edit();
                            editor.putInt("Status",1);
                            editor.commit();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Status is left at 0 here, so the next registerApp call sends the
                            // request again.
                            VolleyLog.e("Data Send ", "Error: " + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String,String> getParams() {
                    // Parameters posted to the register url
                    Map<String, String> params = new HashMap<String,String>();
                    params.put("package", context.getPackageName());
                    return params;
                }

            };

            // Sets a 20000 ms first timeout, one retry and a backoff multiplier of 1.0. Volley
            // grows the timeout by timeout times the multiplier, so the retry waits 40000 ms,
            // about 60 s in all.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0F));
            // Each call builds a fresh request queue just for this request.
            RequestQueue requestQueue= Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);

        }

    }

    public void loadInterstitial(){
        interstitialAd.loadAd();
    }
    public void loadBanner(final LinearLayout container){
        // The banner is the fixed 50 dp high size, with its placement id read from a string
        // resource.
        AdView adView = new AdView(context, context.getString(R.string.FB_AD_BANNER), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
        // The container is collapsed so no empty space shows while the banner loads, or if it
        // fails.
        container.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showToast(context,"Fb Banner : "+adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                showToast(context,"Fb Banner : "+"Success");
                // The container is revealed only once an ad has actually loaded.
                container.setVisibility(View.VISIBLE);
            }
            @Override public void onAdClicked(Ad ad) {}
            @Override public void onLoggingImpression(Ad ad) {}
        });

    }
    public void showInterstitial(){
        // Does nothing when the constructor's or the last reload's load has not finished yet.
        if(interstitialAd.isAdLoaded()){

            interstitialAd.show();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override public void onInterstitialDisplayed(Ad ad) { }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloads right after dismissal so the next showInterstitial call has a fresh
                    // ad ready.
                    interstitialAd.loadAd();
                }
                @Override public void onError(Ad ad, AdError adError) { }
                @Override public void onAdLoaded(Ad ad) {}
                @Override public void onAdClicked(Ad ad) { }
                @Override public void onLoggingImpression(Ad ad) { }
            });

        }

    }
}
