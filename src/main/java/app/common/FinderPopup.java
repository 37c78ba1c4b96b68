/*
 * Hosts the finder filter panel in a full-screen, focusable PopupWindow: a RecyclerView of filter
 * groups, cancel, reset and OK buttons, and a floating button. The constructor inflates the views
 * and builds the popup, then sets up the adapter with this object as the group-change listener.
 * setGroups feeds the data and show displays it. Taps and the back key are forwarded to the
 * FloatingButtonManager singleton. Among these handlers only OK and back dismiss the popup, and OK
 * also opens the finder path in the hosting explorer activity.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ViewUtils;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

public class FinderPopup implements View.OnClickListener, View.OnKeyListener, FinderGroupAdapter.OnGroupChangedListener {
    private PopupWindow popupWindow;

    private View contentView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FinderGroupAdapter groupAdapter;
    private TextView cancelButton, resetButton, okButton;
    private FloatingActionButton floatingButton;
    private Context context;


    /**
     * Order matters: setupRecycler uses recyclerView, which initViews looks up.
     */
    public FinderPopup(Context context) {
        this.context = context;

        initViews();
        setupRecycler();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.finder_popview, null);
        recyclerView = (RecyclerView) ViewUtils.findView(contentView, R.id.finder_popview_recycler_view);
        cancelButton = (TextView) ViewUtils.findView(contentView, R.id.finder_bottom_cancel_tv);
        resetButton = (TextView) ViewUtils.findView(contentView, R.id.finder_bottom_reset_tv);
        okButton = (TextView) ViewUtils.findView(contentView, R.id.finder_bottom_ok_tv);
        floatingButton = (FloatingActionButton) ViewUtils.findView(contentView, R.id.finder_popview_floating_button);

        // The content view must take focus, even in touch mode, to receive key events; that is how
        // the back key reaches onKey.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        floatingButton.setOnClickListener(this);

        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(contentView);
        // A focusable popup takes key focus from the activity, so the back key arrives at the
        // content view's listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public void setAnimated(boolean animated) {
        if (animated) {
            popupWindow.setAnimationStyle(R.style.finder_popup_window_anim_style);
        } else {
            // -1 selects the platform's default popup animation, not no animation.
            popupWindow.setAnimationStyle(-1);
        }
    }

    /**
     * Called on every show, so the button texts are reloaded from resources each time the popup
     * opens.
     */
    private void updateButtonTexts() {
        cancelButton.setText(context.getString(R.string.confirm_cancel));
        resetButton.setText(context.getString(R.string.confirm_reset));
        okButton.setText(context.getString(R.string.confirm_ok));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Taps on the floating button or on the content background
        // fall to the final branch, and both cancel without closing the popup.
        if (v == cancelButton) {
            FloatingButtonManager.getInstance().cancel();
        } else if (v == resetButton) {
            FloatingButtonManager.getInstance().reset();
        } else if (v == okButton) {
            // Confirm runs before the popup closes and the finder page opens.
            FloatingButtonManager.getInstance().confirm();
            popupWindow.dismiss();
            openFinderPage();
        } else {
            if (v == floatingButton) {
                FloatingButtonManager.getInstance().cancel();
            } else if (v == contentView) {
                FloatingButtonManager.getInstance().cancel();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of BACK is consumed; its key-up and all other keys return false and
        // are passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            FloatingButtonManager.getInstance().cancel();
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    public void show(View v) {
        // The context is expected to be an Activity; nothing is shown over one that is finishing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        if (popupWindow == null ) {
            return;
        }

        updateButtonTexts();
        // A full-size popup at 0,0 with NO_GRAVITY covers the window that v belongs to.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
    }

    public void setGroups(List<FinderGroupData> groups) {
        groupAdapter.setGroups(groups);
        groupAdapter.notifyDataSetChanged();
    }

    private void setupRecycler() {
        groupAdapter = new FinderGroupAdapter(context);
        layoutManager = new WrapContentLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();

        // The popup receives each group change through onGroupChanged.
        groupAdapter.setListener(this);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Always redraws the changed row. For an Additional group it also tells the manager, and the
     * Type row the adapter remembered is redrawn too.
     */
    @Override
    public void onGroupChanged(FinderGroupData group, int groupPosition) {
        groupAdapter.notifyItemChanged(groupPosition);
        if (group.type == FinderGroupData.GroupType.Additional) {
            FloatingButtonManager.getInstance().onAdditionalGroupChanged();
            groupAdapter.notifySelectedChanged();
        }
    }

    private void openFinderPage() {
        if (context instanceof FileExplorerActivity) {
            ((FileExplorerActivity)context).openPath("finder://");
        }
    }
}
