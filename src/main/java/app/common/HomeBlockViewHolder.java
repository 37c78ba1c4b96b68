/*
 * Holds the home block row and lets a HomeStorageList fill it. The controller is attached to the
 * container once, then asked to show on every bind.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.file.es.explorer.cleaner.manager.R;

/**
 * The home row that holds the storage tiles and the analysis tile.
 */
public class HomeBlockViewHolder extends InflatedViewHolder {

    private LinearLayout container;
    private HomeStorageList blockController;
    private boolean attached;

    public HomeBlockViewHolder(Context context) {
        super(context, R.layout.home_block_view);
    }

    @Override
    protected void bindView(View layout) {
        container = layout.findViewById(R.id.home_block_container);
    }

    public void setBlockController(HomeStorageList blockController) {
        this.blockController = blockController;
    }

    /**
     * setBlockController must be called first. The data argument is not read, and the attached
     * flag keeps the controller from being attached to the same container twice.
     */
    public void bindData(Object data) {
        if (!attached) {
            attached = true;
            blockController.attachTo(container);
        }
        blockController.show();
    }
}
