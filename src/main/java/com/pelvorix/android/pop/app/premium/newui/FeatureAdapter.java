/*
 * Shows each feature item as one row of item_premium_plus_feature with an icon, a message and a
 * title. The title colour depends on plusStyle, and when showFlag is set the title ends in an
 * image badge. NoPremiumPageView and PremiumFragment both build fixed item lists and hand them to
 * this adapter.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumViewHolder;
import com.file.es.explorer.cleaner.manager.R;

import app.common.FlagImageSpan;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps the caller's list itself, not a copy, and getItemCount reads its current
     * size.
     */
    private List<PremiumBannerView.BannerItem> items;

    public FeatureAdapter(List<PremiumBannerView.BannerItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is ignored and every row uses the same layout.
        return PremiumViewHolder.create(parent.getContext(), R.layout.item_premium_plus_feature, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PremiumViewHolder vh = (PremiumViewHolder) holder;

        // Position comes from the RecyclerView and is within 0 to getItemCount() - 1, so get does
        // not go out of range.
        PremiumBannerView.BannerItem item = items.get(position);

        ImageView imgView = (ImageView) vh.getView(R.id.ic_img);
        imgView.setImageResource(item.iconRes);

        TextView tvTitle = (TextView) vh.getView(R.id.title_tv);
        TextView tvMessage = (TextView) vh.getView(R.id.des_tv);

        tvMessage.setText(item.messageRes);
        // Plus-style rows get a darker translucent black (alpha 0xCC); the others get a lighter
        // one (alpha 0x66).
        tvTitle.setTextColor(item.plusStyle ? 0xCC000000 : 0x66000000);

        if (item.showFlag) {
            String title = holder.itemView.getContext().getString(item.titleRes);

            if (item.showFlag) {
                // The span covers only the last character, so the badge replaces the final space
                // and two spaces remain as a gap. For example, "SMB" becomes "SMB   " (length 6),
                // and the image spans index 5 to 6.
                title = title + "   ";
                SpannableString spannableString = new SpannableString(title);
                Context context = holder.itemView.getContext();

                // plusStyle true picks flag_new; otherwise the badge is flag_premium_plus.
                FlagImageSpan imageSpan = new FlagImageSpan(context, item.plusStyle ? R.drawable.flag_new : R.drawable.flag_premium_plus);
                spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvTitle.setText(spannableString);
            }
        } else {
            // Without a flag the title is set straight from its string resource, with no span.
            tvTitle.setText(item.titleRes);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
