/*
 * Fills a RecyclerView with message records (ResultInfo), with ad slots mixed in among the message
 * rows. getItemViewType turns each record's mode into a view type, onCreateViewHolder inflates a
 * MessageViewHolder or an AdViewHolder, and onBindViewHolder fills it. A message row shows the
 * record's source text as its date, a label and icon chosen by type, and a stripe chosen by
 * position. Tapping a row opens a dialog that parses that source text back into a separate date
 * and time and shows the record's reason field as the message text. An ad slot shows the next
 * loaded native ad, failing that a random promo when online, and otherwise collapses.
 */
package com.synezo.calllogmanager.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.c.ResultInfo;
import com.synezo.calllogmanager.c.PromoItem;
import com.synezo.calllogmanager.b.AdHelper;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 *  Message adapter
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources while binding, for building the row-click dialog, and inside
     * AdViewHolder.bind for AdChoices views and the promo intent.
     */
    Context context;
    /**
     * A single instance, reused for every promo pick.
     */
    Random random;
    /**
     * May be null; ad slots then use the promo or collapsed fallback.
     */
    private NativeAdsManager adsManager;
    /**
     * size() is called on it whenever an ad slot binds without a loaded ad, so it must be non-null
     * by then.
     */
    private List<PromoItem> promoItems;
    private NativeAd currentAd = null;
    /**
     * Matches the mode value that getItemViewType treats as an ad slot.
     */
    private int adViewType = 1;
    /**
     * Read both when binding and later by the row click listener, so the list must still match the
     * displayed positions when a row is tapped.
     */
    private List<ResultInfo> messages;
    private final int messageViewType = 0;

    public MessageAdapter(Context context, List<ResultInfo> messages, NativeAdsManager adsManager, List<PromoItem> promoItems) {

        this.context = context;
        this.messages = messages;
        this.adsManager = adsManager;
        this.promoItems = promoItems;
        this.random = new Random();
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, which means get(position) is never reached on it.
        return (null == messages ? 0 : messages.size());

    }

    @Override
    public int getItemViewType(int position) {

        // A mode of exactly 1 marks an ad slot; any other mode is shown as a message row.
        if (messages.get(position).getMode() == 1)
            return adViewType;
        else
            return messageViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == adViewType) {
            if (adsManager != null && adsManager.isLoaded()) {
                // Each bind pulls a fresh ad from the manager, so a rebound slot can show a
                // different ad.
                currentAd = adsManager.nextNativeAd();
                ((AdViewHolder) holder).bind(currentAd, context, null);
            } else if (AdHelper.isNetworkConnected(context) && promoItems.size() > 0) {
                // The pick ranges from 0 to size - 1, so any promo item can be shown.
                int randomNumber = random.nextInt(promoItems.size());
                PromoItem promoItem = promoItems.get(randomNumber);
                ((AdViewHolder) holder).bind(null, context, promoItem);
            } else
                ((AdViewHolder) holder).bind(null, context, null);
        } else if (holder.getItemViewType() == messageViewType) {

            ResultInfo message = messages.get(position);
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

            // Even positions are white and odd positions light red whatever the message type; ad
            // slots count as positions for this parity.
            if (position % 2 == 0)
                messageViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.white));
            else
                messageViewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.light_red));

            // The raw source string is shown as it is here; the click dialog parses this same
            // string to split it into date and time.
            messageViewHolder.dateView.setText(message.getSource());

            // Only types "1" and "2" set the label and icon; for any other type the holder keeps
            // the text and image it last showed.
            if (message.getType().equals("1")) {
                messageViewHolder.typeView.setText("Incoming Message");
                messageViewHolder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.receive_sms));
            } else if (message.getType().equals("2")) {
                messageViewHolder.typeView.setText("Outgoing Message");
                messageViewHolder.photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.send_sms));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a view type other than 0 or 1, and getItemViewType never returns
        // one.
        RecyclerView.ViewHolder holder = null;

        if (viewType == adViewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unit_video, parent, false);
            holder = new AdViewHolder(itemView);
        } else if (viewType == messageViewType) {
            // Inflating with attachToRoot false lets RecyclerView attach the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_message_detail, parent, false);
            holder = new MessageViewHolder(itemView);
        }

        return holder;
    }

    // View holders
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView typeView;
        public TextView dateView;
        public ImageView photoView;
        public CardView cardView;
        public RelativeLayout containerView;

        /**
         * The click listener is set once, when the holder is created, rather than on each bind.
         */
        public MessageViewHolder(View itemView) {

            super(itemView);

            typeView = (TextView) itemView.findViewById(R.id.txt_type);
            dateView = (TextView) itemView.findViewById(R.id.txt_msg_date);
            photoView = (ImageView) itemView.findViewById(R.id.img_user_dp);
            cardView = (CardView) itemView.findViewById(R.id.main_card);
            containerView = (RelativeLayout) itemView.findViewById(R.id.relative_container);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read at click time, so a recycled holder opens the record it
                    // currently shows rather than the one it was created for.
                    final int position = getLayoutPosition(); // gets item position

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.item_message_content);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setTitle("Title");
                    // The dialog is shown before its views are looked up; findViewById works on
                    // the content view set just above.
                    dialog.show();

                    TextView contentView = (TextView) dialog.findViewById(R.id.txt_content);
                    TextView dateView = (TextView) dialog.findViewById(R.id.txt_date);
                    TextView timeView = (TextView) dialog.findViewById(R.id.txt_time);

                    // Both stay null if parsing fails, and setText(null) then leaves those fields
                    // empty.
                    String dateText = null, timeText = null;
                    Date date;
                    // The source field holds text from DateFormat.getDateTimeInstance(), so it is
                    // parsed back with the same format.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance();

                    try {
                        date = dateFormat.parse(messages.get(position).getSource());

                        SimpleDateFormat formatter;

                        // Both output strings come from the one parsed Date, so the time and date
                        // fields always describe the same instant.
                        formatter = new SimpleDateFormat("HH:mm aa");
                        timeText = formatter.format(date);

                        formatter = new SimpleDateFormat("dd-MM-yyyy");
                        dateText = formatter.format(date);
                    } catch (ParseException e) {

                        // On a parse failure the stack trace is printed and the dialog still
                        // opens, showing the message text but blank date and time.
                        e.printStackTrace();
                    }

                    dateView.setText(dateText);
                    timeView.setText(timeText);

                    // The reason field is shown as the body of the message.
                    contentView.setText(messages.get(position).getReason());
                }
            });
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * One layout serves all three ad-slot states, and bind switches between them by changing
         * which views are visible.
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
         * A non-null ad takes priority over the promo; with both null the unit is hidden entirely.
         */
        public void bind(NativeAd ad, final Context context, final PromoItem promoItem) {

            if (ad != null) {

                // The unit and the ad text are shown and the banner is hidden, to undo a promo or
                // empty state from an earlier bind.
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
                // The library fetches the ad icon and sets it on iconView.
                NativeAd.downloadAndDisplayImage(adIcon, iconView);

                // Add adChoices icon
                adChoicesContainer.removeAllViews();
                // The container is emptied first so a recycled holder does not collect a second
                // AdChoices icon.
                AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.addView(adChoicesView);

                // Registering a touch listener to check for user interactions
                List<View> clickableViews = new ArrayList<>();

                clickableViews.add(titleView);
                clickableViews.add(callToActionView);
                clickableViews.add(mediaView);
                clickableViews.add(unitContainer);

                // unitContainer is both the registered root and one of the clickable views, so any
                // tap on the unit reaches the ad.
                ad.registerViewForInteraction(unitContainer, clickableViews);

            } else if (promoItem != null) {

                // Promo state: the banner frame is shown and every native-ad text view is hidden.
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

                    // The captured promoItem supplies the package name for an ACTION_VIEW intent
                    // that opens its store details page.
                    bannerView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + promoItem.getAppPackage())));
                        }
                    });
                } else {
                    // Removes the image and listener a previous promo may have left on this
                    // recycled holder.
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
                // With the unit container gone, the slot shows nothing.
                unitContainer.setVisibility(View.GONE);
            }
        }
    }
}
