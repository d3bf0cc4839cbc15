/*
 * Hands bound clients one ShareServiceStub per service instance. Reads and writes of values are
 * routed by provider name to BaseProvider, and readiness is answered from the connection's connect
 * time.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.android.ShareServiceStub;
import cn.jiguang.android.ShareValues;
import cn.jiguang.core.connection.ConnectContext;
import cn.jiguang.device.provider.BaseProvider;

/** The library's service: its binder is the share service over the registered providers. */
public class PushService extends Service {
    private static final int MODE_LOCAL = 2;

    private final ShareServiceStub binder = new ShareServiceStub() {
        @Override
        public IBinder queryBinder(String first, String second) {
            // This route never hands out a binder; both names are ignored.
            return null;
        }

        @Override
        public ShareValues fetchValues(String name, ShareValues values, int mode) {
            BaseProvider provider = BaseProvider.find(name);
            // The caller's mode is ignored and MODE_LOCAL is always passed; an unknown provider
            // name or null values give null.
            return provider == null || values == null ? null : provider.getValues(values, MODE_LOCAL);
        }

        /** Connected to the push server. */
        @Override
        public boolean isReady() {
            // Any nonzero connectTime counts as ready.
            return ConnectContext.connectTime.get() != 0L;
        }

        @Override
        public boolean storeValues(String name, ShareValues values, boolean commit, int mode) {
            BaseProvider provider = BaseProvider.find(name);
            // The commit flag and the mode are both ignored. An unknown name or null values give
            // false; otherwise the provider's own answer is returned.
            return provider != null && values != null && provider.putValues(values, MODE_LOCAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
