/*
 * Shows a dialog listing what changed in the app, as expandable groups that are forced to stay
 * open. The constructor inflates the layout, fills the list, and registers an unlock listener that
 * refreshes the list when one theme unlocks; the dismiss listener removes it again. showIfNeeded
 * records the version as shown before showing, and show() then sizes the window to a fraction of
 * the screen height.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;

import app.common.LockThemeItem;
import app.common.LockThemeManager;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.pop.view.AppVersion;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.ExpandableGroupAdapter;
import com.pelvorix.android.ui.adapter.GroupItem;
import com.pelvorix.android.util.DeviceChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhatsNewDialog extends Dialog {
   private ImageView closeImage;
   private Button doneButton;
   private Context context;
   private ExpandableListView listView;
   private ExpandableGroupAdapter adapter;
   private UnlockManager.UnlockListener themeListener;

   public WhatsNewDialog(Context context) {
      super(context, R.style.common_alert_dialog);
      this.context = context;
      this.initDialog();
   }

   /**
    * The dismiss listener set here is the only place the unlock listener is unregistered. A caller
    * that replaces it with setOnDismissListener leaves the unlock listener registered with
    * UnlockManager.
    */
   private void initDialog() {
      this.setupViews();
      this.setCanceledOnTouchOutside(false);
      this.setCancelable(true);
      this.registerThemeListener();
      this.setOnDismissListener(new DialogInterface.OnDismissListener() {
         public void onDismiss(DialogInterface dialogInterface) {
            WhatsNewDialog.this.unregisterThemeListener();
         }
      });
   }

   private void registerThemeListener() {
      // The null check keeps repeat calls from registering a second listener.
      if (this.themeListener == null) {
         this.themeListener = new UnlockManager.UnlockListener() {
            public void onUnlocked(String key) {
               // Only the "lock_summer_theme" key is handled. The list is redrawn just when that
               // item exists, is unlocked, and the adapter has been built.
               if ("lock_summer_theme".equalsIgnoreCase(key)) {
                  LockThemeItem theme = LockThemeManager.getInstance().getItem(key);
                  if (theme != null && theme.isUnlocked() && WhatsNewDialog.this.adapter != null) {
                     WhatsNewDialog.this.adapter.notifyDataSetChanged();
                  }
               }

            }
         };
         UnlockManager.getInstance().addListener(this.themeListener);
      }

   }

   private void unregisterThemeListener() {
      if (this.themeListener != null) {
         UnlockManager.getInstance().removeListener(this.themeListener);
      }

   }

   private void setupViews() {
      View root = ThemedInflater.from(this.context).inflate(R.layout.dialog_update_msg, null);
      // The content view is added with WRAP_CONTENT sizes, and adjustHeight later overrides the
      // window height.
      super.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      this.closeImage = (ImageView)root.findViewById(R.id.dialog_update_msg_img_close);
      this.doneButton = (Button)root.findViewById(R.id.dialog_update_msg_btn_done);
      this.listView = (ExpandableListView)root.findViewById(R.id.dialog_update_msg_listview);
      this.closeImage.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            WhatsNewDialog.this.dismiss();
         }
      });
      this.doneButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            WhatsNewDialog.this.dismiss();
         }
      });
      this.populateList();
   }

   /**
    * Does nothing for a null context or when DeviceChecks rules out showing a dialog. Otherwise
    * the version and current version code are saved before showing, so the dialog counts as shown
    * even if it is closed at once.
    */
   public void showIfNeeded(Context context, String version) {
      if (context == null) {
         return;
      }

      if (DeviceChecks.canShowDialog(context)) {
         AppSettings2.getInstance().setWhatsNewShown(version);
         AppSettings2.getInstance().setLastVersionCode(AppVersion.getVersionCode());
         this.show();
         StatisticsManager.getInstance().logEvent("whatsnew_show", "show");
      }

   }

   public void show() {
      super.show();
      // The window is sized after super.show(), because adjustHeight does nothing unless the
      // dialog is showing.
      this.adjustHeight();
   }

   public void adjustHeight() {
      if (this.isShowing()) {
         Window window = this.getWindow();
         Display display = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         WindowManager.LayoutParams attributes = window.getAttributes();
         boolean landscape = DpUtil.isLandscape(this.context);
         // Tablets use 40% of the display height in landscape and 60% in portrait, and phones use
         // 70%. For example, a phone display 1920 pixels tall gives a height of 1344.
         if (DpUtil.isTablet(this.context)) {
            if (landscape) {
               attributes.height = (int)(display.getHeight() * 0.4);
            } else {
               attributes.height = (int)(display.getHeight() * 0.6);
            }
         } else {
            attributes.height = (int)(display.getHeight() * 0.7);
         }

         window.setAttributes(attributes);
      }

   }

   private void populateList() {
      GroupItem themeGroup = new GroupItem(R.string.what_is_new_first_group, R.drawable.what_is_new_icon_theme);
      GroupItem featureGroup = new GroupItem(R.string.what_is_new_second_group, R.drawable.what_is_new_feature);
      GroupItem bugFixGroup = new GroupItem(R.string.what_is_new_third_group, R.drawable.what_is_new_bug_fix);
      // The groups are added in display order (theme, features, bug fixes). The two child lists
      // come from the feature and bug-fix strings and are handed to the adapter with them.
      ArrayList groups = new ArrayList();
      ArrayList children = new ArrayList();
      List featureLines = this.getLines(R.string.what_is_new_second_group_child);
      List bugFixLines = this.getLines(R.string.what_is_new_third_group_child);
      groups.add(themeGroup);
      groups.add(featureGroup);
      groups.add(bugFixGroup);
      children.add(featureLines);
      children.add(bugFixLines);
      this.adapter = new ExpandableGroupAdapter(this.context, true, groups, children);
      this.listView.setAdapter(this.adapter);
      int group = 0;

      // Every group is expanded as soon as the adapter is attached.
      for(int groupCount = this.adapter.getGroupCount(); group < groupCount; ++group) {
         this.listView.expandGroup(group);
      }

      // groups stay expanded
      this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         public boolean onGroupClick(ExpandableListView parent, View clicked, int groupPosition, long id) {
            return true;
         }
      });
   }

   private List<String> getLines(int resId) {
      // Each line of the resource string becomes one child. Java's split drops trailing empty
      // strings, so "a\nb\n" gives ["a", "b"], and Arrays.asList returns a fixed-size list.
      return Arrays.asList(this.context.getString(resId).split("\n"));
   }
}
