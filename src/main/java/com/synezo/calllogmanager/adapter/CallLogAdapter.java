/*
 * Binds a list of ContactDetail rows to a RecyclerView, where a row with kind 1 becomes an ad slot
 * and every other row becomes a contact entry. A contact entry shows the name, or the number when
 * there is no name. It also shows a photo thumbnail looked up in the contacts data by photo id and
 * loaded with Picasso, a striped background, and the total duration as hours, minutes and seconds.
 * An ad slot falls back in order from a loaded native ad, to a random promo banner when online, to
 * a hidden unit. One AdViewHolder layout serves all three cases through bindAd's visibility
 * switches.
 */
package com.synezo.calllogmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import com.synezo.calllogmanager.c.ContactDetail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private List<ContactDetail> contacts;
    /**
     * Last native ad taken from the manager; it is replaced on each bind of an ad row.
     */
    private NativeAd nativeAd = null;
    private NativeAdsManager adsManager;
    private List<PromoItem> promoItems;
    Random random;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder to pick the
     * layout and holder.
     */
    private final int contactViewType = 0;
    private int adViewType = 1;

    public CallLogAdapter(Context context, List<ContactDetail> contacts, NativeAdsManager adsManager, List<PromoItem> promoitems) {
        this.context = context;
        this.contacts = contacts;
        this.adsManager = adsManager;
        this.promoItems = promoitems;
        random=new Random();
    }

    /**
     * Same formatting as on the summary screen: 59 seconds gives "00 : 00 : 59" and 3600 gives "01
     * : 00 : 00".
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
     * Zero becomes "00", a single digit gets a leading zero, and larger values are unchanged.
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
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (null != contacts ? contacts.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only kind 1 marks an ad row; any other kind value is a contact row.
        if (contacts.get(position).getKind() == 1) {
            return adViewType;
        }
        return contactViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad rows try a loaded native ad first, then a random promo when the network is up and the
        // promo list is non-empty, and otherwise bind nothing, which hides the unit.
        if (holder.getItemViewType() == adViewType) {
            if ((adsManager != null) && adsManager.isLoaded()) {
                // Each bind takes the manager's next ad; nothing ties an ad to its position.
                nativeAd = adsManager.nextNativeAd();
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindAd(nativeAd,context,null);
            }else if(AdHelper.isNetworkConnected(context)&&promoItems.size()>0){
                // picks a random promo item, any one of them
                int position1 = random.nextInt(promoItems.size());
                final PromoItem item = promoItems.get(position1);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindAd(null,context,item);
            }else {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bindAd(null,context,null);
            }
        }else {
            ContactDetail detail = contacts.get(position);
            ContactViewHolder userViewHolder = (ContactViewHolder) holder;
            // A contact without a cached name shows its number in the name slot.
            if (detail.getName() == null) {
                userViewHolder.nameView.setText(detail.getNumber());
            } else {
                userViewHolder.nameView.setText(detail.getName());
            }
            // Only a positive photo id triggers a lookup; the id is matched against the phone
            // row's _ID in the contacts Data table, and the first row's thumbnail URI is used.
            if (detail.getPhotoId() != null && detail.getPhotoId() > 0) {
                Cursor people = context.getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                        ContactsContract.CommonDataKinds.Phone._ID + "=?",
                        new String[]{Integer.toString(detail.getPhotoId())},
                        null);
                // The placeholder stays when the query finds no photo row.
                userViewHolder.photoView.setImageResource(R.drawable.ic_user_temp_profile);
                // The cursor may be null; when it is present it is closed whether or not a row was
                // found.
                if (people != null) {
                    if (people.moveToFirst()) {

                        String photoUri = people.getString(people.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                        // Picasso shows the placeholder until the thumbnail loads into the
                        // recycled ImageView.
                        Picasso.with(context).load(photoUri).placeholder(R.drawable.ic_user_temp_profile).into(userViewHolder.photoView);
                    }
                    people.close();
                }
            } else {
                userViewHolder.photoView.setImageResource(R.drawable.ic_user_temp_profile);
            }
            // Stripes alternate by adapter position, which counts ad rows too, so with an ad at
            // position 1 the contacts at positions 0 and 2 are both white.
            if (position % 2 == 0) {
                userViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                userViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
            }
            if (detail.getNumber()!= null) {
                // The duration is shown only when the address is set, else both fields are cleared;
                // getNumber must hold integer seconds.
                userViewHolder.numberView.setText(detail.getNumber());
                // getTotalDuration must hold an integer count of seconds; anything else throws
                // NumberFormatException.
                userViewHolder.durationView.setText(formatDuration(Integer.parseInt(detail.getTotalDuration())));
            } else {
                // Both text views are cleared because a recycled holder may still show another
                // contact's values.
                userViewHolder.numberView.setText("");
                userViewHolder.durationView.setText("");
            }
        }
    }

    /**
     * Inflates the ad layout for type 1 and the contact layout for type 0; any other type value
     * returns null, though getItemViewType produces only these two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == adViewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.ad_unit_video, parent, false);
            holder = new AdViewHolder(v);
        } else if (viewType == contactViewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_call_detail, parent, false);
            holder = new ContactViewHolder(v);
        }
        return holder;
    }

    /**
     * Caches the views of one contact row so binding does not repeat findViewById.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public CardView cardView;
        public TextView nameView, numberView, durationView;
        public RelativeLayout containerView;


        public ContactViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            numberView = view.findViewById(R.id.number);
            durationView=view.findViewById(R.id.duration);
            photoView = view.findViewById(R.id.img_user_dp);
            cardView = view.findViewById(R.id.main_card);
            containerView=view.findViewById(R.id.relative_container);
        }
    }

    /**
     * Caches the views of the shared ad layout; bindAd decides which of them are visible.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView bodyView;
        private TextView socialView;
        private TextView ctaView;
        private TextView sponsoredView;
        private ImageView iconView;
        private FrameLayout imageFrame;
        private ImageView bannerView;
        private LinearLayout adChoicesContainer;
        private  MediaView mediaView;
        private LinearLayout adUnitContainer;

        public AdViewHolder(View view) {
            super(view);
            mediaView =  view.findViewById(R.id.native_ad_media);
            titleView =  view.findViewById(R.id.native_ad_title);
            bodyView =  view.findViewById(R.id.native_ad_body);
            socialView = view.findViewById(R.id.native_ad_social_context);
            ctaView =  view.findViewById(R.id.native_ad_call_to_action);
            sponsoredView =   view.findViewById(R.id.sponsored_label);
            iconView = view.findViewById(R.id.native_ad_icon);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);
            adUnitContainer =  view.findViewById(R.id.native_ad_unit);
            imageFrame = view.findViewById(R.id.frame_image);
            bannerView =view.findViewById(R.id.img_banner);
        }

        /**
         * A non-null ad takes priority over item, and with both null the whole unit is hidden.
         * Each branch sets visibility explicitly because a recycled holder may carry the previous
         * branch's state.
         */
        public void bindAd(NativeAd ad,Context context,PromoItem item) {
            if(ad!=null){
                adUnitContainer.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.VISIBLE);
                socialView.setVisibility(View.VISIBLE);
                ctaView.setVisibility(View.VISIBLE);
                sponsoredView.setVisibility(View.VISIBLE);
                titleView.setText(ad.getAdTitle());
                bodyView.setText(ad.getAdBody());
                socialView.setText(ad.getAdSocialContext());
                ctaView.setText(ad.getAdCallToAction());
                mediaView.setNativeAd(ad);
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(),iconView);
                // Cleared first so a recycled holder does not collect several AdChoices views.
                adChoicesContainer.removeAllViews();
                AdChoicesView adChoicesView = new AdChoicesView(context,ad,true);
                adChoicesContainer.addView(adChoicesView);
                // The title, call-to-action, media view and the whole container are registered
                // with the ad as its clickable views.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(titleView);
                clickableViews.add(ctaView);
                clickableViews.add(mediaView);
                clickableViews.add(adUnitContainer);
                ad.registerViewForInteraction(adUnitContainer,clickableViews);
            }else if(item != null){
                // Promo mode shows only the banner frame inside the container; the ad text views
                // are hidden.
                adUnitContainer.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialView.setVisibility(View.GONE);
                ctaView.setVisibility(View.GONE);
                sponsoredView.setVisibility(View.GONE);
                // An empty banner URL clears the banner's image and click handler.
                if(!item.getAppBannerUrl().isEmpty()) {
                    Picasso.with(context).load(item.getAppBannerUrl()).into(bannerView);
                    // Tapping the banner opens the item's Play Store page by package name through
                    // an ACTION_VIEW intent.
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + item.getAppPackage())));
                        }
                    });
                } else {
                    bannerView.setImageDrawable(null);
                    bannerView.setOnClickListener(null);
                }
            } else{
                // Everything is hidden, leaving an ad row with no visible content.
                imageFrame.setVisibility(View.GONE);
                context.getResources().getDrawable(R.drawable.app_share_banner);
                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialView.setVisibility(View.GONE);
                ctaView.setVisibility(View.GONE);
                sponsoredView.setVisibility(View.GONE);
                adUnitContainer.setVisibility(View.GONE);
            }
        }
    }
}
