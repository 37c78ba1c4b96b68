/*
 * Builds the music tab's list with a MusicAdapter on its default source, the same adapter the
 * video tab reuses.
 */
package app.common;

/**
 * The tab of the music on the storage.
 */
public class MusicFileFragment extends FileSelectFragment {

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new MusicAdapter(getActivity(), handler);
    }
}
