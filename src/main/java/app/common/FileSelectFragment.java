package app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the file picker: a list to tick files in. Its activity, a SelectionListener, hears of
 * each tick and each new listing.
 */
public abstract class FileSelectFragment extends Fragment {

    public interface SelectionListener {
        void onSelectionChanged(int count);

        void onListChanged();
    }

    /** Runs the adapter's listings on the main thread and brings its taps to the fragment. */
    public static class UiHandler extends Handler implements FileListBaseAdapter.OnItemClickListener {
        private final FileSelectFragment fragment;

        public UiHandler(FileSelectFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
            fragment.onItemClick(view, position);
        }
    }

    protected FileListBaseAdapter adapter;
    protected RecyclerView recyclerView;

    protected abstract FileListBaseAdapter createAdapter(UiHandler handler);

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(createLayoutManager());
        if (adapter == null) {
            adapter = createAdapter(new UiHandler(this));
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    onListLoaded();
                }
            });
        }
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** A new listing is shown. */
    protected void onListLoaded() {
        if (getActivity() instanceof SelectionListener) {
            ((SelectionListener) getActivity()).onListChanged();
        }
    }

    public void onItemClick(View view, int position) {
        if (getActivity() instanceof SelectionListener) {
            ((SelectionListener) getActivity()).onSelectionChanged(getSelectedCount());
        }
    }

    /** The adapter, which lists the tab; null before the tab is first shown. */
    public FileListBaseAdapter getLoader() {
        return adapter;
    }

    /** Goes back inside the tab, such as up a folder; false when there is nothing to go back to. */
    public boolean handleBackPressed() {
        return false;
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    public void selectInterval() {
        if (adapter != null) {
            adapter.selectInterval();
        }
    }

    public boolean canSelectInterval() {
        return adapter != null && adapter.canSelectInterval();
    }

    public List<FileEntry> getSelectedFiles() {
        return adapter == null ? new ArrayList<FileEntry>() : adapter.getSelectedFiles();
    }

    public int getSelectedCount() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
