/*
 * A started, unbound service that owns one MelonClientWrapper and one CayirClientWrapper: onCreate
 * builds both, and each start request calls onStart on both. onCreate always runs before the first
 * onStartCommand, so the wrappers are set by then. START_STICKY asks the system to recreate the
 * service after it is killed and call onStartCommand again, possibly with a null intent.
 */
package com.lanvelor.texasdatingsite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WSService extends Service {

    private MelonClientWrapper mMelonClientWrapper = null;
    private CayirClientWrapper mCayirClientWrapper = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mMelonClientWrapper.onStart();
        mCayirClientWrapper.onStart();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMelonClientWrapper = new MelonClientWrapper(this);
        mCayirClientWrapper = new CayirClientWrapper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
