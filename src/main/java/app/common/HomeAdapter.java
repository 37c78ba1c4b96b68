/*
 * Merges fixed header rows and a separately supplied content adapter into one RecyclerView list.
 * The headers are the storage block, the top-classify row, a DLNA row and the log header, all held
 * in items. Positions after them go to the content adapter, with view types shifted by a fixed
 * offset so they never clash with header types. Refreshes come in through resume and refreshItem,
 * premium changes rebuild the top-classify views, and the log header's hide icon toggles the home
 * log through a confirm dialog and the registered toggle listener.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dlna.DlnaViewHolder;
import com.pelvorix.android.ui.topclassify.TopClassifyManager;
import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    首页适配器
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mirrors the header count after each insert; the starting value of 2 is replaced as soon as
     * the constructor adds its headers.
     */
    public static int itemCount = 2;
    /**
     * Added to content view types in getItemViewType and subtracted in onCreateViewHolder; for
     * example, content type 3 becomes 53 and is created again as type 3.
     */
    private static int typeOffset = 50;

    private Context context;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> contentAdapter;
    private StorageSwitchView topClassifyHolder;

    /**
     * Guards items, positionByType and itemsByKey during inserts.
     */
    private final Object lock = new Object();
    private List<HomeItem> items;
    private Map<Integer, Integer> positionByType;
    private Map<LockThemeItem,HomeItem> itemsByKey;
    private TopClassifyManager topClassify;
    /**
     * Counts requested refreshes of the top-classify row; each bind of that row uses up one
     * request.
     */
    private int pendingRefresh;
    private LogHeader.ToggleListener listener;
    private HomeStorageList blockController;

    public HomeAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.items = new ArrayList<>();
        this.positionByType = new HashMap<>();
        this.itemsByKey = new HashMap<>();
        topClassify = new TopClassifyManager("home", context,this);
        // Header order is block (0), classify (1), player (8), then log header (5), which must be
        // last because later inserts go above it.
        addItem(new HomeItem(0));
        blockController = new HomeStorageList((FileExplorerActivity) context,this);
        addItem(new HomeItem(1));
        addItem(new HomeItem(8));
        addItem(new HomeItem(5));

        PremiumFeatureManager.getInstance().addListener(premiumListener);
    }

    /**
     * Does nothing until onCreateViewHolder has created the top-classify holder.
     */
    private PremiumListener premiumListener = new PremiumListener() {
        @Override
        public void onPremiumChanged(boolean isPremium, boolean change) {
            if (topClassifyHolder == null) {
                return;
            }
            topClassifyHolder.setupViews(topClassify.getViews());
        }
    };

    public void setContentAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.contentAdapter = adapter;
    }

    public void startBlock(){
         if(blockController != null){
             blockController.reload();
         }
    }

    /**
     * Call this when the page is destroyed; it undoes the listener registration made in the
     * constructor.
     */
    public void release() {
        if (topClassify != null) {
            topClassify.destroy();
        }
        PremiumFeatureManager.getInstance().removeListener(premiumListener);
    }


    public void resume() {
        if(blockController != null){
            blockController.refresh();
        }
        if (topClassify != null) {
            topClassify.refresh();
        }
    }

    public void addItem(HomeItem item) {
        insertItem(item, items.size());
    }

    /**
     *   item保存进布局
     */
    public void insertItem(HomeItem item, int insertPos) {
        synchronized (lock) {
            // items are kept above the log header (type 5)
            if (positionByType.containsKey(5)) {
                insertPos = positionByType.get(5);
                positionByType.put(5, insertPos + 1);
            }

            items.add(insertPos, item);
            // Keyed by type, so a second item of the same type overwrites the earlier position.
            positionByType.put(item.type, insertPos);
            if (item.content instanceof LockThemeItem) {
                itemsByKey.put((LockThemeItem) item.content,item);
            }
            itemCount = items.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new block holder is made for each request, while the top-classify holder below is
        // created once and then reused.
        if (viewType == 0) {
            HomeBlockViewHolder homeBlockViewHolder = new HomeBlockViewHolder(context);
            homeBlockViewHolder.setBlockController(blockController);
            return homeBlockViewHolder;
        }

        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            if(topClassifyHolder == null){
                topClassifyHolder = new StorageSwitchView(context,topClassify.getViews());
            }
            viewHolder = topClassifyHolder;
        }else if(viewType == 5){
            viewHolder = new LogHeader(context);
        }else if(viewType == 8){
            viewHolder = new DlnaViewHolder(context);
        }else {
            // Any other type is a shifted content type, so the offset is removed before the call
            // is passed on.
            viewHolder = contentAdapter.onCreateViewHolder(parent, viewType - typeOffset);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            HomeBlockViewHolder homeBlockViewHolder = (HomeBlockViewHolder)holder;
            homeBlockViewHolder.bindData(null);
        } else if (getItemViewType(position) == 1) {
            // Rebuilds the classify views only while refresh requests are pending, using up one
            // request per bind.
            if (pendingRefresh > 0) {
                ((StorageSwitchView)holder).setupViews(topClassify.getViews());
                pendingRefresh--;
            }
         } else if (getItemViewType(position) == 5) {
            LogHeader header = (LogHeader)holder;
            if (contentAdapter instanceof LogPageAdapter) {
                LogPageAdapter logadapter = (LogPageAdapter)contentAdapter;
                header.setItems(logadapter.getItems());
            }
            // The setting defaults to true, so the log list is shown until the user hides it.
            boolean showList = AppSettings.getInstance().getBoolean("show_home_log",true);
            header.bindData(showList);
             header.hiddenIcon.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     StatisticsManager.getInstance().onEvent("hplog","button");
                     boolean toShow = AppSettings.getInstance().getBoolean("show_home_log",true);
                     if(toShow){
                         showHideLogDialog(header);
                     }else{
                         header.bindData(true);
                         if(listener != null){
                             listener.onToggle(true);
                         }
                     }
                 }
             });
         } else if(getItemViewType(position) == 8){
            DlnaViewHolder dlnaHolder = (DlnaViewHolder)holder;
            dlnaHolder.bindData(null);
        } else {
            // Content positions start after the headers; for example, with 4 headers, list
            // position 6 binds content item 2.
            int pos = position - items.size();
            contentAdapter.onBindViewHolder(holder, pos);
        }
    }

    @Override
    public int getItemCount() {
        // Before setContentAdapter is called, only the headers are counted.
        if (contentAdapter == null) {
            return items.size();
        }
        return items.size() + contentAdapter.getItemCount();
    }


    /**
     *    viewType 用来确定item view
     */
    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position).type;
        }
        // Relies on a content adapter being set whenever a position lies past the headers, which
        // getItemCount ensures.
        return typeOffset + contentAdapter.getItemViewType(position - items.size());
    }

    public void setHomeListener(LogHeader.ToggleListener listener){
        this.listener = listener;
    }
    private void showHideLogDialog(final LogHeader header){
        new ButtonDialog.AlertDialogBuilder(context)
                .setTitle(null)
                .setMessage(context.getString(R.string.home_log_hide_dialog_notice))
                .setPositiveButton(context.getString(R.string.action_hide), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatisticsManager.getInstance().onEvent("hplog", "hide");

                        dialog.dismiss();
                        header.bindData(false);
                        if(listener != null){
                            listener.onToggle(false);
                        }
                    }})
                .setNegativeButton(context.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public void refreshItem(int type) {
        // A positive type is passed to notifyItemChanged as a position, while zero or less redraws
        // everything; in either case one pending classify refresh is added.
        pendingRefresh ++;
        if (type > 0) {
            notifyItemChanged(type);
        } else {
            notifyDataSetChanged();
        }
    }
}
