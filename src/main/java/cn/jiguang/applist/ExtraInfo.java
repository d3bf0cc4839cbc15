/*
 * Gathers up to three string facts into a new map on each call; a missing value leaves its key
 * out, except os_version, which is always set.
 */
package cn.jiguang.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/** Extra facts that a crash report carries: the app's version and the device's model and system. */
public final class ExtraInfo
{
	private ExtraInfo()
	{
	}

	public static Map<String, String> collect(Context context)
	{
		Map<String, String> info = new HashMap<String, String>();
		try
		{
			// Any lookup failure only leaves out app_version.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (pi.versionName != null)
			{
				info.put("app_version", pi.versionName);
			}
		}
		catch (Exception ignored)
		{
		}
		if (Build.MODEL != null)
		{
			info.put("model", Build.MODEL);
		}
		// Release and API level joined by a slash, e.g. "11/30".
		info.put("os_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
		return info;
	}
}
