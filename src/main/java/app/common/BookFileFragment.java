package app.common;

/**
 * The tab of the documents on the storage.
 */
public class BookFileFragment extends FileSelectFragment {

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new MusicAdapter(getActivity(), handler, "book://");
    }
}
