/*
 * Lists the premium features for the current purchase state and offers an upgrade button that
 * hands off to NewPremiumActivity.startUpgrade. The host must be a NewPremiumActivity, because
 * onAttach casts the context to it. Views are looked up in onViewCreated, and the list and title
 * are filled later in onActivityCreated, so they exist by then. Plus, one-time purchase and
 * neither are told apart through PremiumFeatureManager, which drives the auto-backup row, the
 * title and whether the bottom upgrade area shows.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;

import app.common.PremiumFeatureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the premium features and offers an upgrade button.
 */
public class PremiumFragment extends Fragment {
    private TextView titleText;
    private View bottomLayout;
    private View upgradeButton;

    private NewPremiumActivity activity;
    private RecyclerView featureList;

    /**
     * Rebuilt from scratch on each loadBanners call and passed as is to a new FeatureAdapter.
     */
    private List<PremiumBannerView.BannerItem> banners;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (NewPremiumActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_premium, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = view.findViewById(R.id.title_tv);
        // The gradient is sized from the text size at this point, before any title text is set.
        applyTitleGradient(titleText);
        featureList = view.findViewById(R.id.list_view);
        upgradeButton = view.findViewById(R.id.upgrade_bt);
        bottomLayout = view.findViewById(R.id.bottom_layout);

        featureList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

        upgradeButton.setOnClickListener(this::onUpgradeClick);
    }

    private void onUpgradeClick(View v) {
        activity.startUpgrade();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadBanners();
    }

    private void loadBanners() {
        banners = new ArrayList<>();

        // Plus is checked first, so a user who is both plus and one-time purchase is treated as
        // plus.
        boolean plus = PremiumFeatureManager.getInstance().isPlus();
        boolean oneTime = PremiumFeatureManager.getInstance().isOneTimePurchase();

        if (plus) {
            // For plus users the auto-backup row uses the normal icon with no flag.
            banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup, R.string.title_autoback, R.string.msg_autoback));
        } else if (oneTime) {
            // One-time buyers see the auto-backup row only if they own the "autobackup" feature;
            // otherwise the list starts at SMB.
            if (PremiumFeatureManager.getInstance().hasFeature("autobackup")) {
                banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup, R.string.title_autoback, R.string.msg_autoback));
            }
        } else {
            // Users with neither state see the invalide icon with showFlag true and plusStyle
            // false. In FeatureAdapter that is a lighter title with the flag_premium_plus badge.
            banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_autobackup_invalide, R.string.title_autoback, R.string.msg_autoback, true, false));
        }
        banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_smb2, R.string.title_smb, R.string.msg_smb));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_hidefile, R.string.title_systemhidefile, R.string.msg_systemhidefile));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_noad, R.string.title_noad, R.string.msg_noad));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_theme, R.string.title_freetheme, R.string.msg_freetheme));
        banners.add(new PremiumBannerView.BannerItem(R.drawable.icon_premium_editor, R.string.title_noteeditor, R.string.msg_noteeditor));

        featureList.setAdapter(new FeatureAdapter(banners));

        // The upgrade area shows only to users with neither plus nor a one-time purchase, matching
        // the non-plus title chosen below.
        bottomLayout.setVisibility(plus || oneTime ? View.GONE : View.VISIBLE);
        if (plus) {
            titleText.setText(R.string.premium_plus_title);
        } else {
            if (oneTime) {
                titleText.setText(R.string.premium_onetimepurchase_title);
            } else {
                titleText.setText(R.string.premium_title);
            }
        }
    }

    private void applyTitleGradient(final TextView textView) {
        // The vertical gradient spans one text-size height from the top of the text, and CLAMP
        // holds the end colour past that.
        LinearGradient gradient = new LinearGradient(0, 0, 0, textView.getPaint().getTextSize(),
                0xFFF4E2CD, 0xFFF8C16E, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(gradient);
        textView.invalidate();
    }
}
