/*
 * A task object for TaskDispatcher: a() gives the label that is logged, and b() does the work. The
 * public fields are filled in by the caller after construction.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.service.G_2;

/**
 * Reports the device's information; its action records the report time in prefs.
 */
public final class InfoReportTask extends com.xiaomi.push.service.p_2 {
    public Context context;
    public SharedPreferences prefs;
    public G_2 config;

    public InfoReportTask() {
        super(0);
    }

    @Override
    public String a() {
        return "report info";
    }

    @Override
    public void b() {
        // The stamp is System.currentTimeMillis(); prefs must be set before b runs, or it throws
        // NullPointerException.
        prefs.edit().putLong("last_info_report", System.currentTimeMillis()).apply();
    }
}
