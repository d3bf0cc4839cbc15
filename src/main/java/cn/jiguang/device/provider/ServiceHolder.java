/*
 * Keeps one share-service interface for the process. bind starts a binding to PushService, the
 * connection stores the binder as an IShareService and clears it on disconnect, and get hands out
 * whatever is current: null before the connection or after a disconnect.
 */
package cn.jiguang.device.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jiguang.android.IShareService;
import cn.jiguang.android.ShareServiceStub;
import cn.jiguang.log.Logger;
import cn.jpush.android.service.PushService;

/** Holds the share service that binding to PushService gave; null until it is bound. */
public final class ServiceHolder {
    private static final String TAG = "ServiceHolder";
    /**
     * volatile because the connection callbacks set it on the main thread while other threads read
     * it.
     */
    private static volatile IShareService service;
    /** The application that PushService was bound from. */
    private static Context boundApp;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ShareServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private ServiceHolder() {
    }

    public static IShareService get() {
        return service;
    }

    /** Binds PushService once for the application; the connection hands its binder here. */
    static synchronized void bind(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        // Binding again for the same application is skipped; boundApp is set only when bindService
        // succeeds, so a failed attempt is retried on the next call.
        if (app == null || app == boundApp) {
            return;
        }
        try {
            // Cleared first, so a service from an earlier binding isn't handed out before this one
            // connects.
            service = null;
            if (app.bindService(new Intent(app, PushService.class), connection, Context.BIND_AUTO_CREATE)) {
                boundApp = app;
            }
        } catch (SecurityException e) {
            Logger.warn(TAG, "can't bind the share service", e);
        }
    }
}
