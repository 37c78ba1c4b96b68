/*
 * Base of a picker tab. onCreateView inflates the list and asks the subclass for a layout manager
 * and, only once, for the adapter. It then registers an observer that shows or hides the empty
 * picture and tells the activity a new listing arrived. Taps reach onItemClick, directly or
 * through UiHandler, and report the adapter's selection count to the activity when the activity is
 * a SelectionListener. The selection methods forward to the adapter and give empty results before
 * it exists.
 */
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
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;

import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the file picker: a list to tick files in. Its activity, a SelectionListener, hears of
 * each tick and each new listing.
 */
public abstract class FileSelectFragment extends Fragment implements FileListBaseAdapter.OnItemClickListener {

    public interface SelectionListener {
        void onSelectionChanged(int count);

        void onListChanged();
    }

    /** Runs the adapter's listings on the main thread and brings its taps to the fragment. */
    public static class UiHandler extends Handler implements FileListBaseAdapter.OnItemClickListener {
        /**
         * Held strongly, so the handler keeps the fragment alive for as long as the handler itself
         * is referenced.
         */
        private final FileSelectFragment fragment;

        public UiHandler(FileSelectFragment fragment) {
            // Bound to the main looper whatever thread creates it.
            super(Looper.getMainLooper());
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {
            fragment.onItemClick(view, position);
        }
    }

    /**
     * Built on the first onCreateView and kept when the view is recreated, so a later view reuses
     * it and its selection.
     */
    protected FileListBaseAdapter adapter;
    protected RecyclerView recyclerView;

    /** The adapter that lists the tab; pages that build it in initList return none here. */
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return null;
    }

    /** Sets up the list; by default with createAdapter's adapter. */
    protected void initList(Bundle savedInstanceState, UiHandler uiHandler) {
        // A subclass must leave adapter non-null here, because onCreateView registers an observer
        // on it right after this call.
        adapter = createAdapter(uiHandler);
        recyclerView.setAdapter(adapter);
    }

    /** The picture shown while the list is empty; none by default. */
    protected int getEmptyImage() {
        // setImageResource receives this value, and 0 shows no picture.
        return 0;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_select, container, false);
        recyclerView = view.findViewById(R.id.file_select_list);
        recyclerView.setLayoutManager(createLayoutManager());
        final ImageView empty = view.findViewById(R.id.file_select_empty);
        empty.setImageResource(getEmptyImage());
        // The observer is registered once, together with the first view's empty picture. A
        // recreated view only gets the existing adapter set on its list.
        if (adapter == null) {
            initList(savedInstanceState, new UiHandler(this));
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // The picture shows only when there are no items. onChanged is called for
                    // whole-list notifyDataSetChanged calls, not for the item-range notifications.
                    empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    onListLoaded();
                }
            });
        } else {
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    /** A new listing is shown. */
    protected void onListLoaded() {
        // The instanceof check also covers a detached fragment, where getActivity() returns null.
        if (getActivity() instanceof SelectionListener) {
            ((SelectionListener) getActivity()).onListChanged();
        }
    }

    /**
     * Reports the count as the adapter holds it when this runs.
     */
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
        // Gives a new empty list before the adapter exists, so callers can always iterate the
        // result.
        return adapter == null ? new ArrayList<FileEntry>() : adapter.getSelectedFiles();
    }

    public int getSelectedCount() {
        return adapter == null ? 0 : adapter.getSelectedCount();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }
}
