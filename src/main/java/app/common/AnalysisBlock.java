/*
 * Drives the home screen's storage-analysis card. attach supplies the inflated layout, bindView
 * finds the title, message and button views, and refresh later fills them depending on whether
 * storage is low. A tap on the button stores the current time as the last analysis time, sends
 * several click reports and then starts the analysis.
 */
package app.common;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Statistics;
import com.file.es.explorer.cleaner.manager.R;

import java.text.DecimalFormat;

public class AnalysisBlock extends HomeBlock {

    private final DecimalFormat percentFormat = new DecimalFormat(" 0%");
    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;

    public AnalysisBlock(FileExplorerActivity activity) {
        super(activity);
    }

    @Override
    protected void bindView(View v) {
        // These lookups run inside attach, so setTitle, setMessage and refresh find null views and
        // do nothing until a layout has been attached.
        titleView = v.findViewById(R.id.home_block_item_analysis_title_tv);
        messageView = v.findViewById(R.id.home_block_item_analysis_message_tv);
        actionButton = v.findViewById(R.id.home_block_item_analysis_btn);
        actionButton.setFocusable(true);
        actionButton.setText(resString(R.string.home_analysis_block_btn_text));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is saved in epoch milliseconds before the analysis is started.
                AppSettings2.getInstance().setLastAnalysisTime(System.currentTimeMillis());
                logClick("hp_click_analyze");
                Statistics.reportAnalysisClick(activity);
                AnalysisHelper.startAnalysis();

                EventTracker.getInstance().track("analysis_pos", "home", true);
            }
        });
    }


    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(resString(titleId));
        }
    }

    public void setMessage(int messageId) {
        if (messageView != null) {
            messageView.setText(resString(messageId));
        }
    }

    private String resString(int resId){
         return activity.getResources().getString(resId);
    }

    public void refresh() {
        // Only the title depends on free space; the message is the same in both cases, and the
        // message view is forced visible on every refresh.
        if (AnalysisHelper.isStorageInsufficient()) {
            setTitle(R.string.home_analysis_block_title_insufficient_space);
        } else {
            setTitle(R.string.home_analysis_block_title_default);
        }
        setMessage(R.string.home_analysis_block_title_usage_default);
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static, so no block instance is needed; every report sent from here passes false as the
     * first argument.
     */
    public static void logClick(String key) {
        AnalysisCtrl.getInstance().report(false, key);
    }



}
