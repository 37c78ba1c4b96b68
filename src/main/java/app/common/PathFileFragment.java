/*
 * Shows one storage's folders through a FileListAdapter rooted at the path given by setPath. It
 * restores each level's scroll when a list loads and lets back go up a level.
 */
package app.common;

/**
 * The tab of one storage: its folders, browsed level by level, each level back where it was
 * scrolled to.
 */
public class PathFileFragment extends FileSelectFragment {

    private String path;

    /**
     * Must be called before the adapter is created, since createAdapter reads path.
     */
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new FileListAdapter(getActivity(), handler, path);
    }

    @Override
    protected void onListLoaded() {
        // Runs after the base class has handled the new list, so the restored position applies to
        // the loaded items.
        super.onListLoaded();
        ((FileListAdapter) adapter).restoreScroll();
    }

    @Override
    public boolean handleBackPressed() {
        // False when there is no adapter yet or popPath has nothing to pop, which leaves the back
        // press to the caller.
        return adapter != null && ((FileListAdapter) adapter).popPath();
    }
}
