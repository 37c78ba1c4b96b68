/*
 * Binds the daily report notification to a view: it sets its own layout, logs a show event after
 * the base show behaviour runs, and on click logs a click event and opens the report through
 * DailyReportManager.
 */
package app.common;

import android.content.Context;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.statistics.StatisticsManager;
import com.file.es.explorer.cleaner.manager.R;

public class DailyAdView extends BaseAdView {

    public DailyAdView(Context context, InfoShowSceneNotification info) {
        super(context, info);
        layoutId = R.layout.newfile_daily_ad_view;
    }


    @Override
    public void onClick() {
        StatisticsManager.getInstance().onEvent("storagedailyrepory_noti_click");
        DailyReportManager.getInstance().showReport(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        StatisticsManager.getInstance().onEvent("storagedailyrepory_noti_show");
    }
}
