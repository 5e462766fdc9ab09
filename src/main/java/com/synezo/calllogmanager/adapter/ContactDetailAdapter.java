/*
 * Fills a RecyclerView with one contact's call history, with ad slots mixed in among the call
 * rows. getItemViewType maps each CallDetail's kind to one of two view types. onCreateViewHolder
 * inflates the matching layout into a ContactViewHolder or an AdViewHolder, and onBindViewHolder
 * fills it. A call row shows the name or number, a background and icon tint chosen by call type
 * and row parity, a padded duration and two renderings of the call time. An ad slot shows the next
 * loaded native ad from the shared NativeAdsManager; failing that, a random promo item while the
 * network is up; failing both, the slot collapses.
 */
package com.synezo.calllogmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.synezo.calllogmanager.Data.DateFormatter;
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.c.CallDetail;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.b.AdHelper;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 *  Contact detail adapter
 */
public class ContactDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to resolve colours and strings while binding, and handed to AdViewHolder.bind, which
     * uses it to build AdChoices views and start the promo click intent.
     */
    Context context;
    private List<CallDetail> contacts;
    /**
     * One Random instance is kept for the adapter's lifetime and reused for every promo pick.
     */
    Random random;
    /**
     * May be null; onBindViewHolder then skips native ads and goes straight to the promo or empty
     * fallback.
     */
    private NativeAdsManager adsManager;
    /**
     * Read with size() whenever an ad slot binds without a loaded ad, so it has to be non-null by
     * then; an empty list leads to the collapsed ad state.
     */
    private List<PromoItem> promoItems;
    /**
     * Overwritten on every ad-slot bind with the ad just taken from the manager; nothing else in
     * this class reads it.
     */
    private NativeAd currentAd = null;
    /**
     * Must equal the CallDetail kind value that getItemViewType treats as an ad slot, since the
     * same number is returned as the view type.
     */
    private int adViewType = 1;
    private final int contactViewType = 0;

    public ContactDetailAdapter(Context context, List<CallDetail> contacts, NativeAdsManager adsManager, List<PromoItem> promoItems) {

        this.context = context;
        this.contacts = contacts;
        this.adsManager = adsManager;
        this.promoItems = promoItems;
        this.random = new Random();

    }

    /**
     * Splits a count of seconds into hours, minutes and seconds; for example 3725 gives 1 h (3725
     * / 3600), 2 min (125 / 60) and 5 s, shown as "01 : 02 : 05". Hours are not capped, so 360000
     * seconds shows as "100 : 00 : 00".
     */
    private String formatDuration(int duration) {

        int hours = duration / (60 * 60);
        int minutes = (duration % (60 * 60)) / 60;
        int seconds = duration % 60;

        return padNumber(hours) + " : " + padNumber(minutes) + " : " + padNumber(seconds);

    }

    /**
     * Formatted date using the pattern specified
     *
     * @param date    date in millis
     * @param pattern date format pattern
     * @return formatted date
     */
    public static String formatDate(long date, String pattern) {

        // A new formatter is built on every call, using the default locale and time zone; the
        // Calendar step gives the same instant as the millisecond value passed in.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        return dateFormat.format(calendar.getTime());

    }

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", and 10 or more is returned unchanged, so 123
     * stays "123".
     */
    private String padNumber(int number) {

        if (number == 0)
            return "00";
        else if (number / 10 == 0)
            return "0" + number;
        else
            return String.valueOf(number);

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so getItemViewType and onBindViewHolder are never asked for
        // a position in that case.
        return (null == contacts ? 0 : contacts.size());

    }

    @Override
    public int getItemViewType(int position) {

        // A kind of exactly 1 marks an ad slot; any other value is drawn as a call row.
        if (contacts.get(position).getKind() == 1)
            return adViewType;
        else
            return contactViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's view type was fixed by getItemViewType when RecyclerView created it, so the
        // cast in each branch matches the class onCreateViewHolder built.
        if (holder.getItemViewType() == adViewType) {
            if (adsManager != null && adsManager.isLoaded()) {
                // Each bind takes a new ad from the manager, so an ad slot that scrolls out and
                // back can come back showing a different ad.
                currentAd = adsManager.nextNativeAd();
                ((AdViewHolder) holder).bind(currentAd, context, null);
            } else if (AdHelper.isNetworkConnected(context) && promoItems.size() > 0) {
                // The pick ranges from 0 to size - 1, so any promo item can be shown.
                int randomNumber = random.nextInt(promoItems.size());
                // Because the pick is random on every bind, a rebound slot can show a different
                // promo from the one it showed before.
                PromoItem promoItem = promoItems.get(randomNumber);
                ((AdViewHolder) holder).bind(null, context, promoItem);
            } else
                ((AdViewHolder) holder).bind(null, context, null);
        } else if (holder.getItemViewType() == contactViewType) {

            CallDetail contact = contacts.get(position);

            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

            // display the name if available
            // otherwise display the destination number
            if (null == contact.getName())
                contactViewHolder.nameView.setText(contact.getNumber());
            else
                contactViewHolder.nameView.setText(contact.getName());

            // Even rows are always white. Odd rows are tinted by call type: "1" is blue, "2" is
            // green, "3" or "5" is red, and any other type white.
            if (position % 2 == 0) {

                // Parity is taken from the adapter position, and ad slots count as positions too,
                // so the striping follows screen order rather than the order of the calls alone.
                contactViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));

            } else {

                // getType() is compared with equals on the returned string, so a null type throws
                // here on odd rows.
                if (contact.getType().equals("1"))
                    contactViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                else if (contact.getType().equals("2"))
                    contactViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.light_green));
                else if (contact.getType().equals("3") || contact.getType().equals("5"))
                    contactViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.light_red));
                else
                    contactViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            contactViewHolder.numberView.setText(contact.getNumber());
            // The duration is in whole seconds as text; a non-numeric duration makes parseInt
            // throw.
            contactViewHolder.durationView.setText(formatDuration(Integer.parseInt(contact.getDuration())));

            // The photo tint follows the same type codes as the row background above; other types
            // have none.
            if (contact.getType().equals("1"))
                contactViewHolder.photoView.setColorFilter(context.getResources().getColor(R.color.tab1));
            else if (contact.getType().equals("2"))
                contactViewHolder.photoView.setColorFilter(context.getResources().getColor(R.color.tab2));
            else if (contact.getType().equals("3") || contact.getType().equals("5"))
                contactViewHolder.photoView.setColorFilter(context.getResources().getColor(R.color.tab3));
            else
                contactViewHolder.photoView.clearColorFilter();

            // The date holds the call time as epoch milliseconds in text form; it is read
            // as a number twice, once for the clock time and once for the relative date.
            contactViewHolder.dateView.setText(formatDate(Long.parseLong(contact.getDate()), "hh:mm aa"));
            // The second line formats the same instant through DateFormatter using the localized
            // time_format string, while the first line shows a 12-hour clock time with an AM/PM
            // marker.
            contactViewHolder.dateAgoView.setText(DateFormatter.formatDate(Long.parseLong(contact.getDate()), context.getString(R.string.time_format)));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than 0 or 1, and getItemViewType never returns
        // one.
        RecyclerView.ViewHolder holder = null;

        if (viewType == adViewType) {
            // Inflating with attachToRoot false lets the parent provide layout params while
            // RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unit_video, parent, false);
            holder = new AdViewHolder(itemView);
        } else if (viewType == contactViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_detail, parent, false);
            holder = new ContactViewHolder(itemView);
        }

        return holder;
    }

    // View holders
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each view is looked up once, when the row is created, so that later binds of the
         * recycled row can write to it directly.
         */
        public TextView nameView;
        public TextView numberView;
        public TextView durationView;
        public TextView dateAgoView;
        public TextView dateView;
        public ImageView photoView;
        public CardView cardView;
        public RelativeLayout containerView;

        public ContactViewHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            numberView = (TextView) itemView.findViewById(R.id.number);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            dateAgoView = (TextView) itemView.findViewById(R.id.txt_date_ago);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            photoView = (ImageView) itemView.findViewById(R.id.img_user_dp);
            cardView = (CardView) itemView.findViewById(R.id.main_card);
            containerView = (RelativeLayout) itemView.findViewById(R.id.relative_container);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * One inflated layout serves all three ad-slot states (native ad, promo banner,
         * collapsed), so bind decides which of these views are visible.
         */
        private MediaView mediaView;
        private TextView titleView;
        private TextView bodyView;
        private TextView socialContextView;
        private TextView callToActionView;
        private TextView sponsoredLabel;
        private ImageView iconView;
        private LinearLayout adChoicesContainer;
        private LinearLayout unitContainer;
        private FrameLayout imageFrame;
        private ImageView bannerView;

        public AdViewHolder(View itemView) {

            super(itemView);

            mediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);
            titleView = (TextView) itemView.findViewById(R.id.native_ad_title);
            bodyView = (TextView) itemView.findViewById(R.id.native_ad_body);
            socialContextView = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            callToActionView = (TextView) itemView.findViewById(R.id.native_ad_call_to_action);
            sponsoredLabel = (TextView) itemView.findViewById(R.id.sponsored_label);
            iconView = (ImageView) itemView.findViewById(R.id.native_ad_icon);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            unitContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_unit);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.frame_image);
            bannerView = (ImageView) itemView.findViewById(R.id.img_banner);

        }

        /**
         * Exactly one branch runs: a non-null ad wins over the promo, and with both null the whole
         * unit is hidden.
         */
        public void bind(NativeAd ad, final Context context, final PromoItem promoItem) {

            if (ad != null) {

                // The unit and every text view are shown and the banner frame is hidden, to undo a
                // promo or empty state left by an earlier bind.
                unitContainer.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.VISIBLE);
                socialContextView.setVisibility(View.VISIBLE);
                callToActionView.setVisibility(View.VISIBLE);
                sponsoredLabel.setVisibility(View.VISIBLE);

                titleView.setText(ad.getAdTitle());
                bodyView.setText(ad.getAdBody());
                socialContextView.setText(ad.getAdSocialContext());
                callToActionView.setText(ad.getAdCallToAction());

                // Show the ad's media in the MediaView
                mediaView.setNativeAd(ad);

                // Download and display the ad icon.
                NativeAd.Image adIcon = ad.getAdIcon();
                // The library fetches the icon image and places it into iconView.
                NativeAd.downloadAndDisplayImage(adIcon, iconView);

                // Add adChoices icon
                adChoicesContainer.removeAllViews();
                // Clearing the container first stops a recycled holder from stacking one AdChoices
                // icon per bind.
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.addView(adChoicesView);

                // Registering a touch listener to check for user interactions
                List<View> clickableViews = new ArrayList<>();

                clickableViews.add(titleView);
                clickableViews.add(callToActionView);
                clickableViews.add(mediaView);
                clickableViews.add(unitContainer);

                // unitContainer is passed both as the registered root and as one of the clickable
                // views, so a tap anywhere on the unit counts as an ad interaction.
                ad.registerViewForInteraction(unitContainer, clickableViews);

            } else if (promoItem != null) {

                // In the promo state the banner frame is the only visible content; all native-ad
                // text views are hidden.
                unitContainer.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialContextView.setVisibility(View.GONE);
                callToActionView.setVisibility(View.GONE);
                sponsoredLabel.setVisibility(View.GONE);

                // promo banner
                if (!promoItem.getAppBannerUrl().isEmpty()) {

                    // An empty URL clears the banner and its click handler below.
                    Picasso.with(context).load(promoItem.getAppBannerUrl()).into(bannerView);

                    // promoItem and context are final so the listener can capture them; a click
                    // sends an ACTION_VIEW intent for a store details page built from the promo's
                    // package name.
                    bannerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + promoItem.getAppPackage())));
                        }
                    });
                } else {
                    // Clears any image and listener left by an earlier promo on this recycled
                    // holder, so an empty-URL promo shows no stale banner and does nothing when
                    // tapped.
                    bannerView.setImageDrawable(null);
                    bannerView.setOnClickListener(null);
                }

            } else {

                // Collapsed state, used when there is neither a loaded ad nor a promo to show.
                imageFrame.setVisibility(View.GONE);
                context.getResources().getDrawable(R.drawable.app_share_banner);

                titleView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                socialContextView.setVisibility(View.GONE);
                callToActionView.setVisibility(View.GONE);
                sponsoredLabel.setVisibility(View.GONE);
                // Hiding the unit container leaves the slot with no visible content.
                unitContainer.setVisibility(View.GONE);
            }
        }
    }
}
