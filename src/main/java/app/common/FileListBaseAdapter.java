package app.common;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The files under a path (a folder, or a category such as music://), read off the UI thread; the
 * subclass makes the rows.
 */
public abstract class FileListBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context context;
    protected OnItemClickListener clickListener;
    private final Handler handler;
    private List<FileEntry> items = new ArrayList<>();

    public FileListBaseAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public FileEntry getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Lists a path in the background, then shows its files; hidden ones only when asked. */
    public void loadPath(final String path, final boolean showHidden) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                final List<FileEntry> files = new ArrayList<>();
                try {
                    for (FileEntry entry : FileSystemManager.getFileEntry(path).listFiles(null)) {
                        if (showHidden || !entry.isHidden()) {
                            files.add(entry);
                        }
                    }
                } catch (FileSystemException e) {
                    // Shown as an empty list.
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        items = files;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
