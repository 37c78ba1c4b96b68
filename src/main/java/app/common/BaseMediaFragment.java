/*
 * Fills the inherited file list with an adapter that a subclass builds for one DLNA device, and
 * adds a themed divider between rows. setDevice has to run before initList, because the device
 * field is handed to the adapter when it is built. A listener is registered with the shared DLNA
 * core in initList and removed in onDestroyView. While it is registered, any change reported for
 * this same device redraws the whole list.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.recycler.RecyclerDivider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.dlna.core.DlnaCore;
import com.file.es.explorer.cleaner.manager.R;

public abstract class BaseMediaFragment extends FileSelectFragment{

    /**
     * Kept as a field so onDestroyView can unregister the same instance that initList added.
     */
    private DlnaListener dlnaListener;

    /**
     * Null until setDevice is called; subclasses read it directly when they create their adapter.
     */
    protected DlnaDevice device;
    public void setDevice(DlnaDevice device){
        this.device = device;
    }

    @Override
    protected void initList(Bundle savedInstanceState, FileSelectFragment.UiHandler uiHandler) {
        // The adapter is built from the current device field, so a later setDevice does not reach
        // an adapter that already exists.
        adapter = createAdapter(getActivity(), device, uiHandler);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        addDecoration();

        dlnaListener = new DlnaListener() {
            @Override
            public void onDeviceChanged(DlnaDevice dlnaDevice) {
                // Reports for other devices are ignored; equality comes from DlnaDevice.equals.
                // The null check covers a callback that arrives before an adapter is set.
                if (adapter != null && dlnaDevice.equals(device)) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDeviceAdded(DlnaDevice dlnaDevice) {
            }
        };

        // Registered on every initList call; each registration is balanced by the removal in
        // onDestroyView.
        DlnaCore.getInstance().addListener(dlnaListener);
    }

    protected void addDecoration() {
        RecyclerDivider divider = new RecyclerDivider(getActivity());
        divider.setOrientation(LinearLayoutManager.VERTICAL);
        divider.setDrawable(ThemeManager.getInstance().getDrawable(R.drawable.list_divider));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops device callbacks from calling notifyDataSetChanged on an adapter whose view is
        // gone.
        DlnaCore.getInstance().removeListener(dlnaListener);
    }

    /**
     * Subclasses receive the device as a parameter and also through the protected field; both hold
     * the same value when called from initList.
     */
    public abstract FileListBaseAdapter createAdapter(Activity activity, DlnaDevice device, FileSelectFragment.UiHandler uiHandler);

    /**
     * Rows are left to handle their own taps, so item clicks do nothing at the fragment level.
     */
    @Override
    public void onItemClick(View view, int position) {
    }
}
