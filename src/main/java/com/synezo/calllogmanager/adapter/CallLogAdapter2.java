/*
 * Binds a list of call-log entries to a RecyclerView, with some rows turned into ad slots. An
 * entry whose kind is 1 becomes an ad row and every other entry becomes a contact row, and each
 * kind gets its own layout and holder. An ad row shows the next native ad when the ads manager has
 * loaded. Otherwise it shows a random promo banner when the network is up and promos exist, and if
 * neither applies the row collapses. A contact row shows a name, a number and a message, with an
 * alternating background and a photo looked up in the device contacts by number.
 */
package com.synezo.calllogmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.b.AdHelper;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.c.PartsOrdered;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CallLogAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * View-type ids returned by getItemViewType and matched again in onCreateViewHolder and
     * onBindViewHolder, so the three places must agree on 0 for contacts and 1 for ads.
     */
    final private int contactViewType = 0;
    /**
     * Holds the ad taken from the manager on the latest ad-row bind and is overwritten on each
     * such bind.
     */
    private NativeAd nativeAd = null;
    /**
     * Created once in the constructor and used only to pick a promo index.
     */
    Random random;
    private int adViewType = 1;

    /**
     * Backing rows for both view types; a null list gives a count of zero, and position indexes
     * this list directly.
     */
    private List<PartsOrdered> entries;
    private NativeAdsManager adsManager;
    /**
     * Its size() is read whenever an ad row binds while no ads are loaded and the network is
     * connected, so it must be non-null then.
     */
    private List<PromoItem> promos;

    /**
     * One inflated layout serves three states (native ad, promo banner, collapsed), so every
     * branch of bindAd sets each view's visibility again rather than relying on the recycled
     * state.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView bodyView;
        private TextView socialContextView;
        private TextView callToActionView;
        private TextView sponsoredView;
        private ImageView iconView;
        private MediaView mediaView;
        private LinearLayout choicesContainer;
        private LinearLayout adUnit;
        private FrameLayout imageFrame;
        private ImageView bannerView;

        public NativeAdViewHolder(View view) {
            super(view);
            mediaView = (MediaView) view.findViewById(R.id.native_ad_media);
            titleView = (TextView) view.findViewById(R.id.native_ad_title);
            bodyView = (TextView) view.findViewById(R.id.native_ad_body);
            socialContextView = (TextView) view.findViewById(R.id.native_ad_social_context);
            callToActionView = (TextView) view.findViewById(R.id.native_ad_call_to_action);
            sponsoredView = (TextView) view.findViewById(R.id.sponsored_label);
            iconView = (ImageView) view.findViewById(R.id.native_ad_icon);
            choicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
            adUnit = (LinearLayout) view.findViewById(R.id.native_ad_unit);
            //Promo Ads
            imageFrame = (FrameLayout) view.findViewById(R.id.frame_image);
            bannerView = (ImageView) view.findViewById(R.id.img_banner);
        }

        /**
         * A non-null ad wins over the promo; the promo is used only when ad is null, and both null
         * collapses the row.
         */
        public void bindAd(NativeAd ad, final Context context, final PromoItem promo) {

            if(ad != null) {
                adUnit.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.VISIBLE);
                socialContextView.setVisibility(View.VISIBLE);
                callToActionView.setVisibility(View.VISIBLE);
                sponsoredView.setVisibility(View.VISIBLE);

                titleView.setText(ad.getAdTitle());
                bodyView.setText(ad.getAdBody());
                socialContextView.setText(ad.getAdSocialContext());
                callToActionView.setText(ad.getAdCallToAction());
                mediaView.setNativeAd(ad);

                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);
                // A recycled holder already holds an AdChoicesView from its last bind, so it is
                // removed before the new one is added to avoid stacking them.
                choicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                choicesContainer.addView(adChoicesView);

                // Taps on the title, call-to-action, media and the whole unit are reported to the
                // ad through registerViewForInteraction.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(callToActionView);
                clickableViews.add(mediaView);
                clickableViews.add(adUnit);

                ad.registerViewForInteraction(adUnit, clickableViews);
            } else if(promo!= null) {
                // The promo shows only the banner frame, so all text views of the native ad are
                // hidden.
                adUnit.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialContextView.setVisibility(View.GONE);
                callToActionView.setVisibility(View.GONE);
                sponsoredView.setVisibility(View.GONE);

                // An empty banner URL clears the banner and its click listener.
                if(!promo.getAppBannerUrl().isEmpty()) {
                    Picasso.with(context).load(promo.getAppBannerUrl()).into(bannerView);

                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the Play Store details page for the promo's package, for
                            // example id=com.example.app, using the promo captured when this row
                            // was bound.
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id="
                                            + promo.getAppPackage())));
                        }
                    });
                } else {
                    bannerView.setImageDrawable(null);
                    bannerView.setOnClickListener(null);
                }

            } else {
                imageFrame.setVisibility(View.GONE);
                context.getResources().getDrawable(R.drawable.app_share_banner);
                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialContextView.setVisibility(View.GONE);
                callToActionView.setVisibility(View.GONE);
                sponsoredView.setVisibility(View.GONE);
                // adUnit is hidden here; the other branches show it again when this holder is
                // recycled for an ad or a promo.
                adUnit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the views of a contact row; its fields are public so onBindViewHolder can fill them
     * directly.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView numberView;
        public TextView messageView;
        public ImageView photoView;
        public CardView cardView;
        public RelativeLayout container;



        public ContactViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            numberView = (TextView) view.findViewById(R.id.number);
            messageView = (TextView) view.findViewById(R.id.txt_message);
            photoView = (ImageView) view.findViewById(R.id.img_user_dp);
            cardView = (CardView) view.findViewById(R.id.main_card);
            container = (RelativeLayout) view.findViewById(R.id.relative_container);

        }
    }



    public CallLogAdapter2( Context context, List<PartsOrdered> entries, NativeAdsManager adsManager, List<PromoItem> promos) {
        this.context = context;
        this.entries = entries;
        this.adsManager = adsManager;
        this.promos = promos;
        this.random = new Random();
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only kind 1 maps to the ad type; any other value, including 0 or 2, is shown as a
        // contact row.
        PartsOrdered partsOrdered = entries.get(position);
        if (partsOrdered.getKind() == 1) {
            return adViewType;
        } else {
            return contactViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == adViewType) {
            if (this.adsManager != null && this.adsManager.isLoaded()) {
                // Each bind of an ad row asks the manager for another ad, so scrolling a row out
                // and back in binds it again and may show a different ad.
                nativeAd = adsManager.nextNativeAd();
                ((NativeAdViewHolder)holder).bindAd(nativeAd, context, null);
            } else if(AdHelper.isNetworkConnected(context) && promos.size() > 0){
                // picks a random promo, any one in the list
                int promoPosition = random.nextInt(promos.size());
                PromoItem promo = promos.get(promoPosition);
                ((NativeAdViewHolder)holder).bindAd(null, context, promo);
            } else {
                ((NativeAdViewHolder)holder).bindAd(null, context, null);
            }
            // Ad rows stop here because the code below casts the holder to ContactViewHolder.
            return;
        }

        final PartsOrdered partsOrdered = entries.get(position);
        final ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        // An empty second field means no name is known, so the number in the first field is shown
        // as the name, for example "5551234" in both the name and number views.
        if ("".equals(partsOrdered.getSecond())) {
            contactViewHolder.nameView.setText(partsOrdered.getFirst());
        } else {
            contactViewHolder.nameView.setText(partsOrdered.getSecond());

        }


        // Parity uses the adapter position, which counts ad rows too, so an ad between two
        // contacts gives them the same colour.
        if (position % 2 == 0) {
            contactViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));

        } else {
            contactViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.light_red));
        }

        contactViewHolder.numberView.setText(partsOrdered.getFirst());
        contactViewHolder.messageView.setText(partsOrdered.getThird());



        // A recycled row starts again from the placeholder, so a number without a photo or contact
        // does not keep the previous row's picture.
        Picasso.with(context).cancelRequest(contactViewHolder.photoView);
        contactViewHolder.photoView.setImageResource(R.drawable.ic_user_temp_profile);

        Cursor c = null;
        try {
            // PhoneLookup matches the number against stored contacts; Uri.encode escapes
            // characters such as '+' or '#' so they stay part of the path segment.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(partsOrdered.getFirst()));
            // The projection has one column, so the thumbnail URI is read as column 0 below.
            c = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
        } catch (NullPointerException npe) {
            // On either exception the cursor stays null, so the row keeps the placeholder photo.
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        // Only the first matching contact is used when several share the number.
        if (c != null && c.moveToFirst()) {

            String contactImageUri = c.getString(0);
            // A contact without a photo keeps the placeholder set above.
            if (contactImageUri != null) {
                Picasso.with(context).load(contactImageUri).placeholder(R.drawable.ic_user_temp_profile).into(contactViewHolder.photoView);
            }
        } else {
            Log.e("no contact " , "============");
        }
        // The cursor is closed on every path where the query returned one.
        if (c != null) {
            c.close();
        }

        // The tint is set on the view itself, so it applies to both the placeholder and any photo
        // Picasso loads later.
        contactViewHolder.photoView.setColorFilter(context.getResources().getColor(R.color.tab4));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Ad rows inflate ad_unit_video and contact rows inflate item_message_detail, each wrapped
        // in its matching holder.
        if (viewType == adViewType) {
            View adView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_unit_video, parent, false);
            viewHolder = new NativeAdViewHolder(adView);
        } else if(viewType == contactViewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_detail, parent, false);
            viewHolder = new ContactViewHolder(layoutView);

        }
        return viewHolder;
    }

}
