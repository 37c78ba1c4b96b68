/*
 * Base for a self-drawn card shown in an ad slot, built for the scene data in info. Subclasses set
 * layoutId before getView is first called. getView then inflates that layout once, caches it, and
 * forwards taps to onClick.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * A card of the app's own in an ad slot, built from layoutId; a tap calls onClick.
 */
public abstract class BaseAdView {
    protected final Context context;
    protected final InfoShowSceneNotification info;
    protected int layoutId;
    private View view;

    public BaseAdView(Context context, InfoShowSceneNotification info) {
        this.context = context;
        this.info = info;
    }

    public View getView() {
        if (view == null) {
            // Inflated without a parent, so the root's layout params in layoutId only take effect
            // once the caller adds the view to a container.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseAdView.this.onClick();
                }
            });
        }
        return view;
    }

    public abstract void onClick();

    /** The card was put on screen. */
    public void onShow() {
    }
}
