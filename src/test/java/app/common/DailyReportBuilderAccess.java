/*
 * Test helper in the builder's package that exposes previousDay and runs generateReport until it
 * finishes, driving the main looper while it polls for the result.
 */
package app.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Calendar;

/** Lets tests reach the report builder's day range and wait for its report. */
public class DailyReportBuilderAccess {

    public static long[] previousDay(Calendar c) {
        return DailyReportBuilder.previousDay(c);
    }

    public static DailyReportResult build() {
        // A one-slot array lets the anonymous callback hand back the result that build returns.
        final DailyReportResult[] out = new DailyReportResult[1];
        new DailyReportBuilder().generateReport(new DailyReportBuilder.ReportCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(DailyReportResult result) {
                out[0] = result;
            }
        });
        // Up to 100 rounds of idling plus a 20 ms sleep, about two seconds, give other threads
        // time to finish; null comes back on timeout or interrupt.
        for (int i = 0; i < 100 && out[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return out[0];
    }
}
