/*
 * Singleton slot for one wake lock, so the code that acquires it and the code that releases it
 * share the same object.
 */
package cn.jiguang.core.thread;

import android.os.PowerManager;

/** Holds the wake lock that DeviceUtils.acquireWakeLock took, for releaseWakeLock. */
public final class WakeLockHolder {
	private static final WakeLockHolder INSTANCE = new WakeLockHolder();
	/**
	 * volatile so that a lock set on one thread is seen on another.
	 */
	private volatile PowerManager.WakeLock wakeLock;

	private WakeLockHolder() {
	}

	public static WakeLockHolder getInstance() {
		return INSTANCE;
	}

	public PowerManager.WakeLock getWakeLock() {
		return wakeLock;
	}

	public void setWakeLock(PowerManager.WakeLock wakeLock) {
		this.wakeLock = wakeLock;
	}
}
