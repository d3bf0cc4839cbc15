/*
 * Does nothing beyond logging the action of each broadcast it gets, and logs null when the intent
 * itself is null.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.log.Logger;

/** The library's receiver (declared in the manifest, or registered by DeviceUtils when the app lacks it). */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "received " + (intent == null ? null : intent.getAction()));
    }
}
