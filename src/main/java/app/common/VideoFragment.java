/*
 * Fragment that lists video entries for the chosen device through VideoAdapter and shows a video
 * placeholder image when the list is empty.
 */
package app.common;

import android.app.Activity;

import com.file.es.explorer.cleaner.manager.R;

public class VideoFragment extends BaseMediaFragment {

    @Override
    public FileListBaseAdapter createAdapter(Activity activity, DlnaDevice device, FileSelectFragment.UiHandler uiHandler) {
        return new VideoAdapter(getActivity(), uiHandler, this.device);
    }

    @Override
    protected int getEmptyImage() {
        return R.drawable.none_video;
    }
}
