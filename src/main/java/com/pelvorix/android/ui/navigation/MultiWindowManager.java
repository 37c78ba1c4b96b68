/*
 * Shows a dialog for switching between the activity's open windows, with a grid of cells above a
 * menu for opening a new window, closing all but one, or changing the default window setting. The
 * constructor inflates both parts and builds every grid cell once, sized to the orientation read
 * at that time. Each later show() call refreshes cell visibility and wraps the same two views in a
 * new dialog. Cell and menu clicks call back into FileExplorerActivity to switch, close or open
 * windows, and then refresh. Window state is read through the activity's WindowListManager on
 * every call and is never cached here.
 */
package com.pelvorix.android.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ButtonDialog;
import com.pelvorix.android.ui.dialog.NewWindowDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.view.PopMenuHelper;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.file.es.explorer.cleaner.manager.R;

import app.common.WindowListManager;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowManager {
    private FileExplorerActivity activity;
    private FrameLayout switcher;

    private ThemeManager themeManager;

    private Handler handler;

    private View rootView;

    /**
     * Cell i stands for window index i. The list gets MAX_WINDOWS cells once, in fillGrids, and
     * refreshWindows only changes their visibility.
     */
    private List<PopMultiWindowGrid> grids;

    /**
     * Read once in the constructor. fillGrids and refreshWindows both use it, so the column count
     * and the placeholder rule stay in step even if the device rotates later.
     */
    private boolean isPortrait;
    /**
     * portView holds the cell grid in windowContainer, and popView holds the menu buttons. show()
     * stacks the two in each dialog it builds.
     */
    private View portView;
    private FrameLayout windowContainer;
    private View popView;

    public MultiWindowManager(FileExplorerActivity activity, Handler handler) {
        this.activity = activity;
        themeManager = ThemeManager.getInstance();
        rootView = activity.getContentView();
        switcher = rootView.findViewById(R.id.switcher);
        popView = ThemedInflater.from(activity).inflate(R.layout.pop_multi_window, null);
        portView = ThemedInflater.from(activity).inflate(R.layout.port_multiwindow, null);
        windowContainer = portView.findViewById(R.id.container_window);

        TextView clearView = rootView.findViewById(R.id.clipboard_clear);
        TextView pasteView = rootView.findViewById(R.id.clipboard_paste);
        // Clear and paste share the PopMenuHelper click listener, which tells them apart by view.
        clearView.setOnClickListener(PopMenuHelper.getInstance(activity).getClickListener());
        pasteView.setOnClickListener(PopMenuHelper.getInstance(activity).getClickListener());
        View switcherView = PopMenuHelper.getInstance(activity).getSwitcherView();
        // The switcher view comes from a shared helper and may still hang in an older layout. A
        // View can have only one parent, so addView would throw if it were not detached first.
        ViewGroup parent = (ViewGroup) switcherView.getParent();
        if (parent != null) {
            parent.removeView(switcherView);
        }
        switcher.addView(switcherView);

        this.handler = handler;
        isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        grids = new ArrayList<PopMultiWindowGrid>();
        fillGrids();
        popView.findViewById(R.id.multiwindow_new).setOnClickListener(menuClickListener);
        popView.findViewById(R.id.multiwindow_closeall).setOnClickListener(menuClickListener);
        popView.findViewById(R.id.multiwindow_default).setOnClickListener(menuClickListener);
    }

    /** One grid for each window there can be, in rows of two (portrait) or four. */
    private void fillGrids() {
        // Reads the window index from the clicked cell's tag. It dismisses the dialog set by
        // show(), which is the only place these cells are shown.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.switchWindow((Integer) v.getTag());
            }
        };
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing right after the close hides the freed cell while the dialog stays
                // open.
                activity.closeWindow((Integer) v.getTag());
                refreshWindows();
            }
        };
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        int columns = isPortrait ? 2 : 4;
        for (int i = 0; i < WindowListManager.MAX_WINDOWS; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                rows.addView(row);
            }
            PopMultiWindowGrid grid = new PopMultiWindowGrid(activity, i, open, close);
            // Zero width with weight 1 gives every cell in a row the same width.
            row.addView(grid, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            grids.add(grid);
        }
        windowContainer.addView(rows);
    }

    private ButtonDialog dialog;

    /** Shows the windows and the switcher's menu. */
    public void show() {
        // Visibility is set before the views are attached, so the dialog opens with the current
        // window count.
        refreshWindows();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (View part : new View[]{portView, popView}) {
            // Each call wraps the same two views in a new container, so they are first taken out
            // of the previous dialog's layout.
            if (part.getParent() != null) {
                ((ViewGroup) part.getParent()).removeView(part);
            }
            content.addView(part);
        }
        // Replacing the field makes the cell and menu listeners dismiss the newest dialog.
        dialog = new ButtonDialog(activity);
        dialog.setTitle(R.string.window_switcher_title);
        dialog.setContentView(content);
        dialog.show();
    }

    public View getView() {
        return rootView;
    }

    public void refreshWindows() {
        try {
            // The window count can exceed the cells only if it passes MAX_WINDOWS. grids.get then
            // throws, and the catch below skips the rest of the refresh.
            int windowCount = getWindowStack().getCount();
            int currentIndex = getWindowStack().getCurrentIndex();

            for (int i = 0; i < windowCount; i++) {
                PopMultiWindowGrid grid = grids.get(i);
                grid.setVisibility(View.VISIBLE);
                grid.setCurrentIndex(currentIndex);
            }
            // Fill the rest of the last row with invisible placeholders.
            int targetCount = 0;
            // Worked case: portrait with 3 windows gives 3 + (2 - 1) - 1 = 3, so cell 3 becomes a
            // placeholder. Landscape with 5 windows gives 5 + 3 - 1 = 7, so cells 5 to 7 do. A
            // full last row keeps targetCount at 0.
            if (isPortrait) {
                if (windowCount % 2 > 0) {
                    targetCount = windowCount + (2 - (windowCount % 2)) - 1;
                }
            } else {
                if (windowCount % 4 > 0) {
                    targetCount = windowCount + (4 - (windowCount % 4)) - 1;
                }
            }
            for (int i = windowCount; i < grids.size(); i++) {
                // INVISIBLE cells keep their space, so a part-filled last row keeps the same cell
                // widths as full rows. GONE cells take no space, and rows made only of them
                // collapse.
                if (i <= targetCount) {
                    grids.get(i).setVisibility(View.INVISIBLE);
                } else {
                    grids.get(i).setVisibility(View.GONE);
                }
            }

            portView.setFocusable(true);
            portView.requestFocus();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.multiwindow_new:
                    dialog.dismiss();
                    // The dialog is dismissed before the limit check, so at the limit only the
                    // toast remains.
                    if (getWindowStack().getCount() >= WindowListManager.MAX_WINDOWS) {
                        ToastUtils.show(activity, R.string.toast_max_window_count, Toast.LENGTH_SHORT);
                        return;
                    }
                    new NewWindowDialog(activity).setListener(new NewWindowDialog.Listener() {
                        @Override
                        public void onWindowChosen(int index, String path) {
                            activity.openWindow(path);
                        }
                    }).show();
                    break;
                case R.id.multiwindow_closeall:
                    new ButtonDialog.AlertDialogBuilder(activity)
                            .setTitle(R.string.action_clear_all)
                            .setMessage(R.string.remove_all_windows_confirm)
                            .setNegativeButton(R.string.confirm_cancel, null)
                            .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Posting runs the closes after the confirm dialog has been
                                    // dismissed.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closing index 1 again and again removes every window
                                            // except the one at index 0.
                                            while (getWindowStack().getCount() > 1) {
                                                activity.closeWindow(1);
                                            }
                                            refreshWindows();
                                        }
                                    });
                                }
                            }).show();
                    break;
                case R.id.multiwindow_default:
                    dialog.dismiss();
                    Intent intent = new Intent(activity, DefaultWindowSetting.class);
                    activity.startActivity(intent);
                    break;
            }
        }
    };

    public void clearViews() {
        // This also detaches the shared switcher view, so another layout can add it later.
        switcher.removeAllViews();
    }

    /**
     * Fetched from the activity on each call, so it always reflects the activity's current list.
     */
    public WindowListManager getWindowStack() {
        return activity.getWindowListManager();
    }

}
