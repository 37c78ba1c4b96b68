package app.common;

/**
 * The tab of the videos on the storage.
 */
public class MovieFileFragment extends FileSelectFragment {

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new MusicAdapter(getActivity(), handler, "video://");
    }
}
