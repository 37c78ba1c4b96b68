/*
 * Backs a RecyclerView of feature and theme unlock cards, built either as an entrance page from
 * every lock item except the realtime monitor or as three fixed theme cards. The constructor
 * builds the list and registers a listener with the UnlockManager singleton; the listener clears a
 * card's ad lock when its key is reported unlocked and redraws the list. That listener holds this
 * adapter until unregisterUnlockListener removes it. Cards that are still ad-locked get click
 * handlers built by UnlockManager, which store a per-key flag that hides the hot badge. Unlocked
 * cards show a per-key control, and tapping one opens UnlockSuccessDialog for its key.
 */
package com.pelvorix.android.ui.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.UnlockChecker;
import com.pelvorix.android.pop.app.unlock.UnlockInfoProvider;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.MacUseInstructionDialog;
import com.pelvorix.android.ui.theme.ThemeActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.file.es.explorer.cleaner.manager.R;

import app.common.LockThemeItem;
import app.common.LockThemeManager;
import app.common.UnlockItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnlockEntryAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<UnlockItem> items;
    /**
     * 0 selects the entrance page, and any other value selects the theme page.
     */
    private int pageType;
    /**
     * Kept so unregisterUnlockListener can remove the same instance that was registered.
     */
    private UnlockManager.UnlockListener unlockListener;

    public UnlockEntryAdapter(Activity activity, int pageType) {
        this.activity = activity;
        this.pageType = pageType;
        // Only the entrance page logs a show event here. refreshItems logs one for both page
        // types.
        if (pageType == 0) {
            this.items = buildEntranceItems();
            StatisticsManager.getInstance().logEvent("unlock_entrance_page_show", "show");
        } else {
            this.items = buildThemeItems();
        }
        registerUnlockListener();
    }

    // Clears the ad lock of the card whose feature has just been unlocked.
    private void registerUnlockListener() {
        // Acts only when the lock item for the key exists and reports unlocked, and a card with
        // that key is in the list. The card with that key is cleared, wherever it stands.
        this.unlockListener = new UnlockManager.UnlockListener() {
            @Override
            public void onUnlocked(String unlockKey) {
                // Only the five keys checked below are acted on. A matching card with any other
                // key keeps its ad lock.
                LockThemeItem lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                if (lockThemeItem != null && lockThemeItem.isUnlocked()) {
                    Iterator it = UnlockEntryAdapter.this.items.iterator();
                    while (it.hasNext()) {
                        UnlockItem unlockItem = (UnlockItem) it.next();
                        if (unlockKey.equalsIgnoreCase(unlockItem.getKey())) {
                            if ("lock_dawn_theme".equalsIgnoreCase(unlockKey)) {
                                lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                                if (lockThemeItem != null && lockThemeItem.isUnlocked() && UnlockEntryAdapter.this.items != null && unlockItem != null) {
                                    // Only the ad lock is cleared here. The full redraw then sends
                                    // this card through bindActions instead of bindAdUnlock.
                                    unlockItem.setAdLocked(false);
                                    UnlockEntryAdapter.this.notifyDataSetChanged();
                                }
                            } else if ("lock_summer_theme".equalsIgnoreCase(unlockKey)) {
                                lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                                if (lockThemeItem != null && lockThemeItem.isUnlocked() && UnlockEntryAdapter.this.items != null && unlockItem != null) {
                                    unlockItem.setAdLocked(false);
                                    UnlockEntryAdapter.this.notifyDataSetChanged();
                                }
                            } else if ("lock_theme".equalsIgnoreCase(unlockKey)) {
                                lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                                if (lockThemeItem != null && lockThemeItem.isUnlocked() && UnlockEntryAdapter.this.items != null && unlockItem != null) {
                                    unlockItem.setAdLocked(false);
                                    UnlockEntryAdapter.this.notifyDataSetChanged();
                                }
                            } else if ("lock_SMB2".equalsIgnoreCase(unlockKey)) {
                                lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                                if (lockThemeItem != null && lockThemeItem.isUnlocked() && UnlockEntryAdapter.this.items != null && unlockItem != null) {
                                    unlockItem.setAdLocked(false);
                                    UnlockEntryAdapter.this.notifyDataSetChanged();
                                }
                            } else if ("lock_nomedia".equalsIgnoreCase(unlockKey)) {
                                lockThemeItem = LockThemeManager.getInstance().getItem(unlockKey);
                                if (lockThemeItem != null && lockThemeItem.isUnlocked() && UnlockEntryAdapter.this.items != null && unlockItem != null) {
                                    unlockItem.setAdLocked(false);
                                    UnlockEntryAdapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
        UnlockManager.getInstance().addListener(this.unlockListener);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every card uses this layout. It is inflated with the
        // parent for layout params but not attached to it.
        return new UnlockViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.item_unlock_entry_card, parent, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        UnlockViewHolder unLockHolder = (UnlockViewHolder) baseHolder;
        if (this.items != null && position <= this.items.size()) {
            // The badges and text are bound on every pass, because a recycled holder still shows
            // the previous card's state.
            bindRedBadge(position, unLockHolder);
            applyTextColors(unLockHolder);
            bindHotBadge(position, unLockHolder);
            bindText(position, unLockHolder);
            // Ad-locked cards get unlock handlers; unlocked cards get the per-key controls and the
            // success dialog.
            if (((UnlockItem) this.items.get(position)).isAdLocked()) {
                unLockHolder.bindAdUnlock(unLockHolder, ((UnlockItem) this.items.get(position)).getKey(), position);
            } else {
                bindActions(position, unLockHolder);
            }
        }
    }

    private void bindRedBadge(int position, UnlockViewHolder unLockHolder) {
        if (this.items == null || this.items.isEmpty()) {
            return;
        }
        // The red "new" badge shows only on the dawn theme card.
        unLockHolder.itemView.findViewById(R.id.tv_red_new).setVisibility("lock_dawn_theme".equals(this.items.get(position).getKey()) ? View.VISIBLE : View.GONE);
    }

    private void bindText(int position, UnlockViewHolder unLockHolder) {
        unLockHolder.titleView.setText(this.items.get(position).title);
        unLockHolder.descView.setText(this.items.get(position).msg);
        unLockHolder.icon.setImageResource(this.items.get(position).iconRes);
    }

    private void bindHotBadge(int position, UnlockViewHolder unLockHolder) {
        // The badge is hidden once the per-key flag has been stored as true or once the card is no
        // longer ad-locked. The flag is written by the click callback in bindAdUnlock.
        if (AppSettings2.getInstance().getBoolean(totalAdUnlockKey(((UnlockItem) this.items.get(position)).getKey()), false) || !((UnlockItem) this.items.get(position)).isAdLocked()) {
            unLockHolder.hotBadge.setVisibility(View.GONE);
        } else {
            unLockHolder.hotBadge.setVisibility(View.VISIBLE);
        }
    }

    private void applyTextColors(UnlockViewHolder unLockHolder) {
        unLockHolder.titleView.setTextColor(ThemeManager.getInstance().getColor(R.color.left_navi_txt_color_bcc));
        unLockHolder.descView.setTextColor(ThemeManager.getInstance().getColor(R.color.left_navi_txt_color_b99));
        unLockHolder.textView.setTextColor(ThemeManager.getInstance().getColor(R.color.left_navi_txt_color_b99));
    }

    /**
     * Theme keys show the button that opens the theme screen. SMB2 shows only the success text,
     * and nomedia shows the realtime monitor switch.
     */
    private void bindActions(final int position, UnlockViewHolder holder) {
        if ("lock_theme" == this.items.get(position).getKey()) {
            bindAdButton(holder);
        }
        if ("lock_summer_theme" == this.items.get(position).getKey()) {
            bindAdButton(holder);
        }
        if ("lock_dawn_theme" == this.items.get(position).getKey()) {
            bindAdButton(holder);
        }
        if ("lock_SMB2" == this.items.get(position).getKey()) {
            holder.actionButton.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(R.string.ad_unlock_success);
        }
        if ("lock_nomedia" == this.items.get(position).getKey()) {
            bindRealtimeSwitch(holder);
        }
        final String key = this.items.get(position).getKey();
        // Any unlocked card, whatever its key, opens the success dialog for that key when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (UnlockEntryAdapter.this.activity != null) {
                    new UnlockSuccessDialog(UnlockEntryAdapter.this.activity, key).show();
                }
            }
        });
    }

    private void bindRealtimeSwitch(UnlockViewHolder holder) {
        holder.actionButton.setVisibility(View.GONE);
        holder.switchView.setVisibility(View.VISIBLE);
        holder.textView.setVisibility(View.GONE);
        final AppSettings appSettings = AppSettings.getInstance();
        final boolean isRunning = appSettings.isRealtimeMonitorEnabled();
        // The checkbox is set before the new listener is attached, so that listener does not write
        // this starting state back.
        holder.switchView.setChecked(isRunning);
        holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on is refused when realtime monitoring is supported but not
                // available. setChecked(false) then fires this listener again with isChecked
                // false, which stores the monitor as disabled.
                if (isChecked && FexApplication.getInstance().realtimeSupported && !appSettings.isRealtimeMonitorAvailable()) {
                    if (UnlockEntryAdapter.this.activity != null) {
                        Toast.makeText(UnlockEntryAdapter.this.activity, R.string.enable_real_time_monitor_first, Toast.LENGTH_SHORT).show();
                    }
                    buttonView.setChecked(false);
                } else {
                    appSettings.setRealtimeMonitorEnabled(isChecked);
                }
            }
        });
    }

    private void bindAdButton(UnlockViewHolder holder) {
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setText(this.activity.getString(R.string.charging_screen_ad_enter));
        holder.switchView.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);
        holder.actionButton.setBackgroundResource(R.drawable.btn_60_01_selector);
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isUserAMonkey is true while the UI is driven by the monkey test tool, and this
                // skips opening the screen.
                if (UnlockEntryAdapter.this.activity != null && !ActivityManager.isUserAMonkey()) {
                    // The request code comes back with the result in the activity's
                    // onActivityResult.
                    UnlockEntryAdapter.this.activity.startActivityForResult(new Intent(UnlockEntryAdapter.this.activity, ThemeActivity.class), 4128);
                }
            }
        });
        holder.actionButton.setTextColor(ThemeManager.getInstance().getColor(R.color.left_navi_txt_color_b99));
    }

    public int getItemCount() {
        // Returns 0 while no list has been built.
        return this.items == null ? 0 : this.items.size();
    }

    public void setPageType(int pageType) {
        // Takes effect only at the next refreshItems.
        this.pageType = pageType;
    }

    public ArrayList<UnlockItem> buildEntranceItems() {
        ArrayList<UnlockItem> cards = new ArrayList();
        List<LockThemeItem> themeItems = LockThemeManager.getInstance().getAllItems();
        // The copy keeps the removal below from changing the manager's own list.
        List<LockThemeItem> lockItems = new ArrayList();
        lockItems.addAll(themeItems);
        LockThemeItem item = LockThemeManager.getInstance().getItem("lock_realtimemonitor");
        // If the manager has no realtime monitor item, nothing is removed.
        lockItems.remove(item);
        if (lockItems.size() != 0) {
            for (LockThemeItem themeItem : lockItems) {
                UnlockItem unlockThemeItem = new UnlockItem(themeItem.getKey());
                // Every key must have card info, since its fields are read without a null check.
                InfoUnlockCard infoUnlockCard = UnlockInfoProvider.getInfo(themeItem.getKey());
                unlockThemeItem.setHighlighted(themeItem.isHighlighted());
                unlockThemeItem.setUnlocked(themeItem.isUnlocked());
                unlockThemeItem.setAdLocked(themeItem.isAdLocked());
                unlockThemeItem.title = infoUnlockCard.title;
                unlockThemeItem.msg = infoUnlockCard.msg;
                unlockThemeItem.buttonText = this.activity.getResources().getString(R.string.ad_unlock_btn_text);
                unlockThemeItem.iconRes = infoUnlockCard.iconId;
                cards.add(unlockThemeItem);
            }
        }
        // reorderItems needs at least five cards and keeps only those five.
        return reorderItems(cards);
    }

    // Puts the first five entrance cards into display order.
    private ArrayList<UnlockItem> reorderItems(ArrayList<UnlockItem> cards) {
        // Fewer than five cards makes get throw IndexOutOfBoundsException. With cards A, B, C, D,
        // E the result is E, D, B, C, A; any sixth or later card is dropped by clear.
        UnlockItem item1 = cards.get(0);
        UnlockItem item2 = cards.get(1);
        UnlockItem item3 = cards.get(2);
        UnlockItem item4 = cards.get(3);
        UnlockItem item5 = cards.get(4);
        cards.clear();
        cards.add(item5);
        cards.add(item4);
        cards.add(item2);
        cards.add(item3);
        cards.add(item1);
        return cards;
    }

    /**
     * Fixed order dawn, summer, theme. Each of the three keys must resolve to an item, since
     * getKey is called on every entry.
     */
    public ArrayList<UnlockItem> buildThemeItems() {
        ArrayList<UnlockItem> cards = new ArrayList();
        ArrayList<LockThemeItem> themeItems = new ArrayList();
        LockThemeItem lockThemeItem = LockThemeManager.getInstance().getItem("lock_theme");
        LockThemeItem summerItem = LockThemeManager.getInstance().getItem("lock_summer_theme");
        themeItems.add(LockThemeManager.getInstance().getItem("lock_dawn_theme"));
        themeItems.add(summerItem);
        themeItems.add(lockThemeItem);
        if (themeItems.size() != 0) {
            for (LockThemeItem themeItem : themeItems) {
                UnlockItem unlockThemeItem = new UnlockItem(themeItem.getKey());
                InfoUnlockCard infoUnlockCard = UnlockInfoProvider.getInfo(themeItem.getKey());
                unlockThemeItem.setHighlighted(themeItem.isHighlighted());
                unlockThemeItem.setUnlocked(themeItem.isUnlocked());
                unlockThemeItem.setAdLocked(themeItem.isAdLocked());
                unlockThemeItem.title = infoUnlockCard.title;
                unlockThemeItem.msg = infoUnlockCard.msg;
                unlockThemeItem.buttonText = this.activity.getResources().getString(R.string.ad_unlock_btn_text);
                unlockThemeItem.iconRes = infoUnlockCard.iconId;
                cards.add(unlockThemeItem);
            }
        }
        return cards;
    }

    public void refreshItems() {
        // Rebuilds every card from the manager's current flags, so locks cleared by the listener
        // are reread rather than kept.
        if (this.pageType == 0) {
            this.items = buildEntranceItems();
            StatisticsManager.getInstance().logEvent("unlock_entrance_page_show", "show");
        } else {
            this.items = buildThemeItems();
            StatisticsManager.getInstance().logEvent("unlock_entrance_theme_page_show", "show");
        }
        notifyDataSetChanged();
    }

    public void unregisterUnlockListener() {
        // Without this call the singleton keeps the listener, and through it this adapter and its
        // activity.
        if (this.unlockListener != null) {
            UnlockManager.getInstance().removeListener(this.unlockListener);
        }
    }

    private static String totalAdUnlockKey(String key) {
        // For example, lock_theme becomes lock_theme_TotalAdUnlock, the AppSettings2 flag read by
        // bindHotBadge.
        return key + "_TotalAdUnlock";
    }

    /**
     * Shows the image, title and message for one unlocked key. An unknown key leaves the layout's
     * own content.
     */
    public class UnlockSuccessDialog extends Dialog {
        private Context context;

        public UnlockSuccessDialog(Context context, String key) {
            super(context, R.style.common_alert_dialog);
            this.context = context;
            initDialog(key);
        }

        private void initDialog(String key) {
            bindContent(key);
            // Back can cancel the dialog, but a touch outside it does not.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        private void bindContent(final String key) {
            View contentView = ThemedInflater.from(this.context).inflate(R.layout.dialog_unlock_success, null);
            super.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView closeIcon = contentView.findViewById(R.id.dialog_ad_adunlock_img_close);
            Button actionButton = contentView.findViewById(R.id.dialog_adunlock_card_btn);
            ImageView adunlockSuccessImg = contentView.findViewById(R.id.adunlock_success_img);
            TextView msg = contentView.findViewById(R.id.unlock_dialog_txt_msg);
            TextView title = contentView.findViewById(R.id.unlock_dialog_txt_title);
            switch (key) {
                case "lock_theme":
                    adunlockSuccessImg.setImageResource(R.drawable.unlock_theme_dialog_img);
                    title.setText(R.string.scene_unlock_theme_card_title);
                    msg.setText(R.string.scene_unlock_theme_card_msg);
                    break;
                case "lock_SMB2":
                    adunlockSuccessImg.setImageResource(R.drawable.image_dialog_smb2);
                    title.setText(R.string.scene_unlock_smb2_card_title);
                    msg.setText(R.string.scene_unlock_smb2_card_msg);
                    break;
                case "lock_nomedia":
                    adunlockSuccessImg.setImageResource(R.drawable.unlock_nomedia_dialog_img);
                    title.setText(R.string.scene_unlock_nomedia_card_title);
                    msg.setText(R.string.scene_unlock_nomedia_card_msg);
                    break;
                case "lock_summer_theme":
                    adunlockSuccessImg.setImageResource(R.drawable.unlock_summer_theme_dialog_img);
                    title.setText(R.string.scene_unlock_summer_theme_card_title);
                    msg.setText(R.string.scene_unlock_summer_theme_card_msg);
                    break;
                case "lock_dawn_theme":
                    adunlockSuccessImg.setImageResource(R.drawable.unlock_dawn_theme_dialog_img);
                    title.setText(R.string.scene_unlock_dawn_theme_card_title);
                    msg.setText(R.string.scene_unlock_dawn_theme_card_msg);
                    break;
                default:
                    break;
            }
            closeIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    UnlockSuccessDialog.this.dismiss();
                }
            });
            // Both buttons dismiss the dialog. For SMB2, the action button then opens the Mac
            // instructions dialog.
            actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    UnlockSuccessDialog.this.dismiss();
                    // SMB2 is unlocked: how to connect from a Mac comes next.
                    if ("lock_SMB2".equals(key)) {
                        new MacUseInstructionDialog(context, "unlock_card").show();
                    }
                }
            });
        }
    }

    class UnlockViewHolder extends RecyclerView.ViewHolder {
        public Button actionButton;
        public ImageView hotBadge;
        public ImageView icon;
        public LinearLayout mainBg;
        public TextView textView;
        public TextView titleView;
        public CheckBox switchView;
        public TextView descView;

        public UnlockViewHolder(View view) {
            super(view);
            this.mainBg = view.findViewById(R.id.adunlock_main_bg);
            this.icon = view.findViewById(R.id.unlock_card_img_icon);
            this.titleView = view.findViewById(R.id.unlock_card_txt_title);
            this.descView = view.findViewById(R.id.unlock_card_txt_desc);
            this.textView = view.findViewById(R.id.unlock_card_txt);
            this.switchView = view.findViewById(R.id.ad_unlock_switchWidget);
            this.actionButton = view.findViewById(R.id.unlock_card_btn);
            this.hotBadge = view.findViewById(R.id.theme_ad_unlock_hot_img);
        }

        /**
         * Called from onBindViewHolder with the holder itself, so holder and this are the same
         * object.
         */
        public void bindAdUnlock(UnlockViewHolder holder, final String key, final int position) {
            final UnlockViewHolder unlockHolder = holder;
            unlockHolder.actionButton.setVisibility(View.VISIBLE);
            unlockHolder.actionButton.setText(((UnlockItem) UnlockEntryAdapter.this.items.get(position)).buttonText);
            unlockHolder.textView.setVisibility(View.GONE);
            unlockHolder.switchView.setVisibility(View.GONE);
            // A recycled holder must not keep the handlers of the card it showed before.
            itemView.setOnClickListener(null);
            actionButton.setOnClickListener(null);
            // With no activity, or when UnlockChecker reports no unlock available, the card keeps
            // no click handlers.
            if (UnlockEntryAdapter.this.activity == null) {
                return;
            }
            if (UnlockChecker.isUnlockAvailable(key, true)) {
                UnlockManager.Builder builder = new UnlockManager.Builder<>();
                // The callback logs a click event for four keys; dawn theme takes the default
                // branch and logs none. It then stores the per-key flag and redraws, so
                // bindHotBadge hides the badge.
                builder.setContext(UnlockEntryAdapter.this.activity).setKey(key).setTrace(TraceRoute.create("ADUnlock", key)).setAction("unlock_all").setListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        switch (key) {
                            case "lock_theme":
                                StatisticsManager.getInstance().logEvent("unlock_entrance_theme_card_click", "click");
                                break;
                            case "lock_SMB2":
                                StatisticsManager.getInstance().logEvent("unlock_entrance_SMB2_card_click", "click");
                                break;
                            case "lock_nomedia":
                                StatisticsManager.getInstance().logEvent("unlock_entrance_nomedia_card_click", "click");
                                break;
                            case "lock_summer_theme":
                                StatisticsManager.getInstance().logEvent("ulc_etrc_stheme_card_click", "click");
                                break;
                            default:
                                break;
                        }
                        AppSettings2.getInstance().putBoolean(UnlockEntryAdapter.totalAdUnlockKey(key), true);
                        UnlockEntryAdapter.this.notifyDataSetChanged();
                    }
                });
                builder.setShowAd(true);
                // build is called once for the card and once for its button, so each gets its own
                // handler from the same builder.
                itemView.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().build(builder));
                actionButton.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().build(builder));
            }
        }
    }
}
