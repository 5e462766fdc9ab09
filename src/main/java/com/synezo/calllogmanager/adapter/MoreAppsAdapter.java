/*
 * Shows a list of apps as logo-and-name rows and opens an app's Play Store page when its row is
 * tapped. Each CardText supplies the name in its subtitle, a logo URL in its body and the package
 * id in its footer. The adapter and each holder share the same list, so a tap looks up its item by
 * the row's current adapter position.
 */
package com.synezo.calllogmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synezo.calllogmanager.R;
import com.synezo.calllogmanager.c.CardText;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The same list object is handed to every holder, so a change to it is seen by both binding
     * and click handling.
     */
    List<CardText> items;
    Context context;

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        ImageView logoView;
        TextView nameView;
        public AppViewHolder(final List<CardText> items, View layoutView) {
            super(layoutView);

            // Taken from the inflated view so the click handler can start an activity without the
            // adapter's context.
            context = layoutView.getContext();

            logoView = (ImageView) itemView.findViewById(R.id.app_logo);
            nameView = (TextView) itemView.findViewById(R.id.txtname);

            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or rebound; such a tap opens nothing.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The lookup uses the current position at tap time, not the one at bind time,
                    // so an item shifted by changes to the list still opens the right entry.
                    CardText item = items.get(pos);

                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + item.getFooter())));
                }
            });

        }
    }

    public MoreAppsAdapter(List<CardText> items, Context context) {

        this.items = items;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        // Items must be non-null, since its size is read directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final CardText cardim = items.get(position);
        AppViewHolder viewHolder = (AppViewHolder) holder;
        viewHolder.nameView.setText(cardim.getSubtitle());
        // An empty body skips loading and clears the logo, so a recycled row does not keep the
        // previous one.
        if (!cardim.getBody().isEmpty()) {
            // A URL that fails to load shows the launcher icon instead.
            Picasso.with(context).load(cardim.getBody()).error(R.drawable.ic_launcher).into(viewHolder.logoView);
        } else {
            viewHolder.logoView.setImageDrawable(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_app_item, parent, false);
        return new AppViewHolder(items, layoutView);
    }
}
