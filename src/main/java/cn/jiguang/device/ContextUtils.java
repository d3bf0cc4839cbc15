/*
 * Holds one static mapping from a TelephonyManager network type to a generation label.
 */
package cn.jiguang.device;

import android.content.Context;

/** Context-based helpers of the device package. */
public final class ContextUtils {
	private ContextUtils() {
	}

	/** The generation ("2G" … "5G", else "unknown") of a TelephonyManager network type. */
	public static String getNetworkClass(Context context, int networkType) {
		// For example 13 gives "4G"; 0, or any code not listed, gives "unknown".
		switch (networkType) {
		case 1: case 2: case 4: case 7: case 11: case 16:
			return "2G";
		case 3: case 5: case 6: case 8: case 9: case 10: case 12: case 14: case 15: case 17:
			return "3G";
		case 13: case 18: case 19:
			return "4G";
		case 20:
			return "5G";
		default:
			return "unknown";
		}
	}
}
