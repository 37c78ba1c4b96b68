/*
 * Shows a full-screen tip over an activity, only when feature support, a settings flag, a device
 * exclusion check and a tablet check all allow it. showPopup runs these checks at once, then posts
 * the inflating and showing of the popup to the activity's decor view. After showing, it records
 * in AppSettings that the tip was shown. The single popupWindow field is shared by showPopup, the
 * dismiss override and dismissPopup, and is set back to null when the popup is dismissed.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.DpUtil;
import com.pelvorix.android.pop.utils.FeatureChecks;
import com.pelvorix.android.util.DeviceChecks;

public class ActivityTipPopup {
    private PopupWindow popupWindow;

    public void showPopup(final Activity activity) {
        if (!shouldShow(activity)) {
            return;
        }

        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_activity_tip, null);
                // The dismiss override clears the field however the popup closes, by a tap or
                // through dismissPopup, so isPopupShowing then sees null.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
                    @Override
                    public void dismiss() {
                        super.dismiss();
                        popupWindow = null;
                    }
                };
                // The content fills the whole window, so a tap anywhere closes the tip.
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                // Marked only after showAtLocation, so a call stopped by shouldShow leaves the tip
                // eligible to show later.
                AppSettings.getInstance().markActivityTipShown();
            }
        });
    }

    /**
     * The first failing check returns false and skips the rest; true means all four passed.
     */
    private boolean shouldShow(Context context) {
        if (!FeatureChecks.isTipSupported(context)) {
            return false;
        }

        if (!AppSettings.getInstance().isActivityTipEnabled()) {
            return false;
        }

        if (DeviceChecks.isExcluded()) {
            return false;
        }

        if (DpUtil.isTablet(context)) {
            return false;
        }

        return true;
    }

    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Returns true only when a visible popup was dismissed; false when none exists or it is not
     * showing.
     */
    public boolean dismissPopup() {
        if (!isPopupShowing()) {
            return false;
        }

        popupWindow.dismiss();
        popupWindow = null;

        return true;
    }
}
