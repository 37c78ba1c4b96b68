/*
 * Backs a popup list with CategoryItem path-and-label pairs and draws each as one line of text, in
 * the primary color when its path matches the one given to setCurrentPath. The public constructor
 * builds the analysis list: every storage root from PathUtils first, then the fixed categories.
 * Subclasses pass their own list through the protected constructor. Positions double as item ids.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of paths by their labels, the current one highlighted. By default the paths that
 * can be analysed: each storage, then the file categories and the apps.
 */
public class PopupCategoryAdapter extends BaseAdapter {

    public static class CategoryItem {
        public final String path;
        public final String label;

        public CategoryItem(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }

    /**
     * Runs parallel to LABELS: entry i of one pairs with entry i of the other, so both arrays must
     * keep the same length and order.
     */
    private static final String[] CATEGORIES = {"pic://", "music://", "video://", "book://", "app://user"};
    private static final int[] LABELS = {R.string.analysis_photos, R.string.analysis_music, R.string.analysis_video,
            R.string.analysis_document, R.string.analysis_app};

    protected final Context context;
    private final List<? extends CategoryItem> items;
    /**
     * Stays null until setCurrentPath is called, and is read only when rows are drawn.
     */
    private String currentPath;

    public PopupCategoryAdapter(Context context) {
        this(context, analysisItems(context));
    }

    protected PopupCategoryAdapter(Context context, List<? extends CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    private static List<CategoryItem> analysisItems(Context context) {
        List<CategoryItem> items = new ArrayList<>();
        // With two storages, positions 0 and 1 are the storages and positions 2 to 6 are the five
        // categories, photos first.
        for (String root : PathUtils.getStoragePaths()) {
            items.add(new CategoryItem(root, AppConfig.getStorageName(root)));
        }
        for (int i = 0; i < CATEGORIES.length; i++) {
            items.add(new CategoryItem(CATEGORIES[i], context.getString(LABELS[i])));
        }
        return items;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
        // Redraws the rows so the highlight moves to the new path.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast holds because simple_list_item_1's
        // root is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : ThemedInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        CategoryItem item = items.get(position);
        view.setText(item.label);
        // Paths are compared with PathUtils.isSamePath rather than equals.
        boolean current = PathUtils.isSamePath(item.path, currentPath);
        view.setTextColor(context.getResources().getColor(current ? R.color.colorPrimary : R.color.window_txt_color_bcc));
        return view;
    }
}
