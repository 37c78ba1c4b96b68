package app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.file.es.explorer.cleaner.manager.R;

/**
 * A page that lists files to pick from; the subclass sets up the list in initList. A picture
 * shows while the list is empty.
 */
public abstract class FileSelectFragment extends Fragment implements FileListBaseAdapter.OnItemClickListener {

    /** Runs the list's updates on the main thread. */
    public static class UiHandler extends Handler {
        public UiHandler() {
            super(Looper.getMainLooper());
        }
    }

    protected FileListBaseAdapter adapter;
    protected RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_select, container, false);
        recyclerView = view.findViewById(R.id.file_select_list);
        final ImageView empty = view.findViewById(R.id.file_select_empty);
        empty.setImageResource(getEmptyImage());
        initList(savedInstanceState, new UiHandler());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }

    protected abstract void initList(Bundle savedInstanceState, UiHandler uiHandler);

    protected int getEmptyImage() {
        return 0;
    }
}
