package com.lanvelor.texasdatingsite;

import android.app.Application;
import android.util.Log;

// Stand-in for the analytics service, which is not rebuilt here: each screen's path goes to the log.
public class AnalyticsApplication extends Application {

    public void sendAnalytics(String path) {
        Log.i("analytics", path);
    }
}
