/*
 * Turns the three listed components on or off together through PackageManager. Each one is
 * switched on its own, so a failure is logged and the others are still switched.
 */
package cn.jiguang.core.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jiguang.log.Logger;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

/** Enables or disables the library's manifest components (PushService, PushReceiver, AlarmReceiver). */
public final class ComponentSwitch {
	private static final String TAG = "ComponentSwitch";
	private static final Class<?>[] COMPONENTS = { PushService.class, PushReceiver.class, AlarmReceiver.class };

	private ComponentSwitch() {
	}

	public static void setEnabled(Context context, boolean enabled) {
		PackageManager pm = context.getPackageManager();
		// Enabling sets ENABLED explicitly rather than restoring the manifest default.
		int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		for (Class<?> component : COMPONENTS) {
			try {
				// DONT_KILL_APP keeps the app's process running while component state changes.
				pm.setComponentEnabledSetting(new ComponentName(context, component), state,
						PackageManager.DONT_KILL_APP);
			} catch (Exception e) {
				Logger.warn(TAG, "can't switch " + component.getName() + ": " + e.getMessage());
			}
		}
	}
}
