package app.common;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.UnlockActivity;

/**
 * Entries to the premium and unlock pages.
 */
public class PremiumHelper {

    /** Opens the ad-unlock page with every lockable feature. */
    public static void showUnlockDialog() {
        Context context = FexApplication.getInstance();
        context.startActivity(new Intent(context, UnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
