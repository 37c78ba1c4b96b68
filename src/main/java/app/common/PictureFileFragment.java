/*
 * Shows pictures in a grid from ImageGridAdapter and picks the number of columns from the
 * orientation and the screen's shape.
 */
package app.common;

import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.utils.DpUtil;

/**
 * The pictures tab: a grid of thumbnails, as many columns as ImageGridAdapter sizes its cells for.
 */
public class PictureFileFragment extends FileSelectFragment {

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new ImageGridAdapter(getActivity(), handler);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        int[] size = DpUtil.getScreenSize(getActivity());
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Portrait screens and tablets use 4 columns. A landscape phone scales 4 by the ratio of
        // long side to short side with integer division, so 1920 by 1080 gives 4*1920/1080 = 7.
        // max and min make the order of the size array irrelevant.
        int columns = portrait || DpUtil.isTablet(getActivity()) ? 4
                : 4 * Math.max(size[0], size[1]) / Math.min(size[0], size[1]);
        return new GridLayoutManager(getActivity(), columns);
    }
}
