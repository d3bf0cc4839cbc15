/*
 * Keeps the alarm chain going: every delivery schedules the next alarm, so the chain lasts only as
 * long as deliveries keep arriving here.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.device.DeviceUtils;

/** Receives the one-shot alarm that DeviceUtils.scheduleAlarm sets, and sets the next one. */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceUtils.scheduleAlarm(context);
    }
}
