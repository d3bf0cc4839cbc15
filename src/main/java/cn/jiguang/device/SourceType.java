/*
 * Fixed codes 1 to 4; the private constructor keeps the class a constants holder.
 */
package cn.jiguang.device;

/** Where resolveDeviceId found the device id (DeviceUtils.sourceType holds the value minus one). */
public final class SourceType {
	public static final int STORED = 1;
	public static final int SETTINGS = 2;
	public static final int FILE = 3;
	public static final int GENERATED = 4;

	private SourceType() {
	}
}
