/*
 * Builds the privacy consent dialog in a fluent chain. with makes a builder for an activity, the
 * setters change cancelability, the page shown and the button bar's style, and setCallback builds,
 * wires and shows the dialog. Pressing a button stores the choice through AppSettings2 and reports
 * it, while cancelling reports false without storing anything. isAgreed reads the stored choice
 * unless the channel is exempt.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.util.ChannelUtils;

/**
 * The privacy consent dialog. setCallback shows it; agreeing is remembered in AppSettings2.
 */
public class PrivacyDialogBuilder {

    public interface PrivacyCallback {
        void onResult(boolean isAccepted);
    }

    private final Activity activity;
    private boolean cancelable = true;
    /**
     * Defaults to a page in the app's assets; setContentUrl can point the WebView elsewhere.
     */
    private String contentUrl = "file:///android_asset/es_privacy_content.html";
    /**
     * Defaults to 0, which applies no style resource to the button bar.
     */
    private int style;

    private PrivacyDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public static boolean isAgreed(Context context) {
        // An exempt channel counts as agreed, whatever was stored.
        return ChannelUtils.isPrivacyExempt() || AppSettings2.getInstance().isPrivacyAgreed();
    }

    public static PrivacyDialogBuilder with(Activity activity) {
        return new PrivacyDialogBuilder(activity);
    }

    public PrivacyDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PrivacyDialogBuilder setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return this;
    }

    /** The style of the dialog's button bar. */
    public PrivacyDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    /**
     * Each call builds and shows a new dialog.
     */
    public void setCallback(final PrivacyCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.privacy_title);
        dialog.setCancelable(cancelable);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(activity);
        webView.loadUrl(contentUrl);
        // A height of 0 with weight 1 lets the WebView take all the height the button bar leaves.
        content.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The four-argument constructor applies style as the bar's default style resource.
        LinearLayout buttonBar = new LinearLayout(activity, null, 0, style);
        final Button decline = new Button(activity);
        decline.setId(R.id.privacy_decline);
        decline.setText(R.string.privacy_decline);
        Button agree = new Button(activity);
        agree.setId(R.id.privacy_agree);
        agree.setText(R.string.privacy_agree);
        // Equal weights split the bar evenly between the two buttons.
        buttonBar.addView(decline, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(agree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttonBar);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than decline counts as agreement.
                boolean accepted = v != decline;
                // A decline is stored too, overwriting an earlier agreement.
                AppSettings2.getInstance().setPrivacyAgreed(accepted);
                // The cancel listener is removed first, so only the button's result goes to the
                // callback.
                dialog.setOnCancelListener(null);
                dialog.dismiss();
                callback.onResult(accepted);
            }
        };
        decline.setOnClickListener(listener);
        agree.setOnClickListener(listener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A cancel, possible only when the dialog is cancelable, reports a refusal but
                // stores nothing, so an earlier stored choice stays.
                callback.onResult(false);
            }
        });
        dialog.setContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
