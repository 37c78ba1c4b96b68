/*
 * Creates the holder for scene type 55, and on first use, when no user setting is stored yet, sets
 * the daily report switch from the configured state.
 */
package app.common;

import android.text.format.DateUtils;

import com.pelvorix.android.pop.app.analysis.daily.DailyReportManager;
import com.pelvorix.android.pop.utils.FeatureChecks;

public class DailyReportSceneFactory implements SceneFactory {
    @Override
    public SceneHolder createScene(boolean enabled, SceneConfigBase configBase) {
        if (null == configBase) {
            return null;
        }
        // Apply the configured default only when no setting has been stored yet
        if (!DailyReportManager.getInstance().hasUserSetting()) {
            DailyReportState state;
            // Chooses the new-user or old-user state through FeatureChecks.isNewUser with
            // newUserDays converted to milliseconds, so a newUserDays of 3 passes three days'
            // worth of milliseconds; a switchValue of 1 enables the report and any other value
            // disables it.
            if (FeatureChecks.isNewUser(configBase.sceneInfo.newUserDays * DateUtils.DAY_IN_MILLIS)) {
                state = (DailyReportState) configBase.newUserState;
            } else {
                state = (DailyReportState) configBase.oldUserState;
            }
            DailyReportManager.getInstance().setEnabled(state.switchValue == 1);
        }
        SceneHolder holder = new SceneHolder();
        // A holder is returned even when disabled, with scene left null but showType still set to
        // 7.
        if (enabled) {
            holder.scene = new DailyReportScene(configBase.sceneType, configBase.priority);
        }
        holder.showType = 7;
        return holder;
    }

    @Override
    public boolean isSupportedType(int type) {
        return type == 55;
    }
}
