/*
 * Looks up a system property through reflection, turning every failure and every empty value into
 * the caller's default.
 */
package cn.jiguang.device;

import android.content.Context;

import java.lang.reflect.Method;

/** Reads the system properties (android.os.SystemProperties, through reflection since it is hidden). */
public final class ConfigReader {
	private ConfigReader() {
	}

	public static String get(Context context, String key) {
		return get(context, key, "");
	}

	/** The property's value, or def when it is unset or can't be read. */
	public static String get(Context context, String key, String def) {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class, String.class);
			String value = (String) get.invoke(null, key, def);
			// A null or empty result is treated as unset.
			return value == null || value.length() == 0 ? def : value;
		} catch (Throwable t) {
			return def;
		}
	}
}
