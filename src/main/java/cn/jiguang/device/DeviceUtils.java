/*
 * Gathers device, network and package facts for a push client, derives and persists a device
 * identifier, and checks that the app declares the services, receivers and permissions push needs.
 * It also manages a wake lock, a wake-up alarm and an ongoing notification. Every piece of text it
 * uses comes from a table decoded once when the class loads, and methods look entries up by
 * position. resolveDeviceId tries stored preferences, then a system setting, then a file on
 * external storage, and only then hashes fresh device readings; whatever it finds or makes is
 * written back to the other stores. checkDeviceChange compares a saved identity with current
 * readings and calls resetState to clear those stores when they differ. acquireWakeLock and
 * releaseWakeLock share the lock kept in WakeLockHolder and the wakeLockStartTime field, while
 * pushReceiver holds the single runtime-registered receiver between registerPushReceiver and
 * unregisterPushReceiver.
 */
package cn.jiguang.device;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.jiguang.core.AppHolder;
import cn.jiguang.core.component.ComponentSwitch;
import cn.jiguang.register.DeviceSession;
import cn.jiguang.store.DataStore;
import cn.jiguang.core.store.DeviceIdentity;
import cn.jiguang.store.PreferenceHelper;
import cn.jiguang.thread.DeviceInfo;
import cn.jiguang.core.thread.WakeLockHolder;
import cn.jiguang.log.Logger;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the fields below are shared by all callers in the process, and
 * methods that touch them from different threads share that state without locking.
 */
public final class DeviceUtils {
	/**
	 * Receiver registered at runtime when the manifest does not declare one; non-null means it is
	 * registered, and it goes back to null only after unregisterReceiver succeeds.
	 */
	private static PushReceiver pushReceiver;

	/**
	 * Decoded text table read everywhere by fixed index, so inserting or removing an entry in the
	 * encoded array shifts the meaning of every later index.
	 */
	private static final String[] strings;

	/**
	 * Public and mutable: resolveDeviceId overwrites it with a SourceType constant minus one to
	 * record which store supplied the last identifier; it holds 1 until that first runs.
	 */
	public static int sourceType;

	/**
	 * An identifier that equals any entry or starts with any entry is rejected by isValidDeviceId.
	 */
	private static List<String> blockedPrefixes;
	/**
	 * Milliseconds at the last successful acquire; releaseWakeLock subtracts it to log how long
	 * the lock was held and then sets it back to zero.
	 */
	private static long wakeLockStartTime;
	/**
	 * Each entry is checked with hasPermission in checkPushRequirements and a single missing one
	 * makes that check fail; checkPushRequirements also appends the app's custom permission here,
	 * at most once.
	 */
	private static final ArrayList<String> requiredActions;
	/**
	 * Missing entries from this list are only logged as warnings by checkPushRequirements and do
	 * not fail it.
	 */
	private static final ArrayList<String> requiredPermissions;
	/**
	 * Also only warned about when missing; the last entry is strings[14], the same permission
	 * getWifiMac and getInterfaceMac require before reading the Wi-Fi service.
	 */
	private static final ArrayList<String> optionalPermissions;

	static {
		// The array has 166 entries and the highest index used anywhere in the class is 165, so it
		// cannot be shortened without breaking lookups.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "" };
		// Decoding runs once, in order, at class load, so every later static method sees the fully
		// built table.
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}

		// Default source before resolveDeviceId has run; callers reading this field earlier get
		// this value.
		sourceType = 1;

		blockedPrefixes = new ArrayList<String>();
		blockedPrefixes.add(decode(""));
		blockedPrefixes.add(decode(""));
		blockedPrefixes.add(decode(""));
		blockedPrefixes.add(decode(""));

		wakeLockStartTime = 0L;

		requiredActions = new ArrayList<String>();
		requiredPermissions = new ArrayList<String>();
		requiredActions.add(decode(""));
		requiredActions.add(decode(""));
		requiredActions.add(decode(""));
		requiredPermissions.add(decode(""));
		requiredPermissions.add(decode(""));

		optionalPermissions = new ArrayList<String>();
		optionalPermissions.add(decode(""));
		optionalPermissions.add(decode(""));
		optionalPermissions.add(decode(""));
		// Reuses the already decoded table entry instead of decoding a second copy of the same
		// permission text.
		optionalPermissions.add(strings[14]);
	}

	// strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		// Character i is XORed with the key chosen by i % 5, so index 7 uses the third key and
		// index 10 starts the cycle again; because XOR undoes itself, the same routine both
		// encodes and decodes. Interning makes equal decoded texts share one instance.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 73;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 32;
				break;
			case 3:
				key = 13;
				break;
			default:
				key = 38;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	/**
	 * Registers pushReceiver once for three filters and returns true, or returns true without
	 * doing anything if it is already registered; it returns false only when a registration call
	 * throws, in which case pushReceiver stays non-null.
	 */
	private static boolean registerPushReceiver(Context context) {
		boolean bool = true;
		Logger.info(strings[3], strings[153]);
		try {
			if (pushReceiver == null) {
				pushReceiver = new PushReceiver();

				context.registerReceiver(pushReceiver,
						new IntentFilter(strings[150]));

				context.registerReceiver(pushReceiver,
						new IntentFilter(strings[149]));

				IntentFilter localIntentFilter = new IntentFilter(
						strings[152]);
				// Top priority lets this receiver see the broadcast before lower-priority
				// receivers for the same action.
				localIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
				// Only broadcasts carrying this package name as a category match; sendNotification
				// and sendBroadcastWithExtras add exactly that category to the intents they send.
				localIntentFilter.addCategory(context.getPackageName());

				context.registerReceiver(pushReceiver, localIntentFilter);
			} else {
				Logger.debugAlways(strings[3], strings[151]);
			}
		} catch (Exception localException) {
			Logger.warnAlways(strings[3],
					strings[148] + localException.getMessage());

			bool = false;
		}
		return bool;
	}

	/** The bytes as Base64 text (no line breaks). */
	public static String encodeBytes(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Masks off sign extension so a byte reads as 0 to 255; for example (byte) -1 gives 255 and
	 * (byte) 127 stays 127.
	 */
	public static int toUnsigned(byte value) {
		return value & 0xFF;
	}

	/**
	 * Width and height in pixels from the resource display metrics, joined as text; when the
	 * metrics object is null the fixed table entry strings[155] is returned instead.
	 */
	public static String getScreenSize(Context context) {
		DisplayMetrics localDisplayMetrics = context.getResources()
				.getDisplayMetrics();

		return localDisplayMetrics == null ? strings[155]
				: localDisplayMetrics.widthPixels + ""
						+ localDisplayMetrics.heightPixels;
	}

	/**
	 * Builds one delimited record: OS release with SDK level, model, a configured property, device
	 * name, a stored value, the caller's text, a flag for where the APK lives, and the screen
	 * size. Each field but the last two is followed by the strings[100] separator. Blank model,
	 * property and device fields become a single space so the number of fields stays the same.
	 */
	public static String buildDeviceInfo(Context context, String paramString) {
		String str = Build.VERSION.RELEASE + "" + Integer.toString(Build.VERSION.SDK_INT);
		String model = Build.MODEL;
		if (TextUtils.isEmpty(model))
			model = " ";
		String property = ConfigReader.get(context, strings[95], strings[97]);
		if (TextUtils.isEmpty(property))
			property = " ";
		String device = Build.DEVICE;
		if (TextUtils.isEmpty(device))
			device = " ";
		String deviceId = PreferenceHelper.getStoredValue(" ");
		StringBuilder builder = new StringBuilder();
		builder.append(str).append(strings[100]).append(model).append(strings[100])
				.append(property).append(strings[100]).append(device).append(strings[100])
				.append(deviceId).append(strings[100]).append(paramString).append(strings[100]);

		// The flag is 1 only when the APK path starts with strings[96]; a path starting with
		// strings[99], any other path, and an empty path all give 0.
		String sourceDir = context.getApplicationInfo().sourceDir;
		int pathFlag;
		if (StringUtils.isEmpty(sourceDir)) {
			Logger.error(strings[3], strings[94]);
			pathFlag = 0;
		} else {
			Logger.debug(strings[3], strings[93] + sourceDir);
			if (sourceDir.startsWith(strings[96])) {
				pathFlag = 1;
			} else if (sourceDir.startsWith(strings[99])) {
				pathFlag = 0;
			} else {
				Logger.info(strings[3], strings[98]);
				pathFlag = 0;
			}
		}
		builder.append(pathFlag).append(strings[100]).append(getScreenSize(context));
		return builder.toString();
	}

	/**
	 * Hashes with the algorithm named by strings[13] and returns lowercase hex, or an empty result
	 * if the algorithm is unavailable. Each char is cast to a byte, keeping only its low eight
	 * bits, so U+0141 and U+0041 hash the same; digestHexWithCharset encodes through a charset
	 * instead.
	 */
	public static String digestHex(String text) {
		String str = null;
		try {
			MessageDigest localMessageDigest = MessageDigest
					.getInstance(strings[13]);

			char[] chars = text.toCharArray();
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++)
				bytes[i] = ((byte) chars[i]);
			byte[] digest = localMessageDigest.digest(bytes);
			StringBuffer localStringBuffer = new StringBuffer();
			for (int j = 0; j < digest.length; j++) {
				int k = digest[j] & 0xFF;
				if (k < 16)
					localStringBuffer.append("");
				localStringBuffer.append(Integer.toHexString(k));
			}
			str = localStringBuffer.toString();
		} catch (Exception localException) {
			Logger.debug(strings[3], strings[12]);
			str = "";
		}
		return str;
	}

	/**
	 * Same hashing and hex output as the String overload, but over raw bytes with no character
	 * conversion; the result stays empty when hashing throws.
	 */
	public static String digestHex(byte[] data) {
		String str = "";
		try {
			MessageDigest localMessageDigest = MessageDigest
					.getInstance(strings[13]);

			byte[] digest = localMessageDigest.digest(data);
			StringBuffer localStringBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				int j = digest[i] & 0xFF;
				if (j < 16)
					localStringBuffer.append("");
				localStringBuffer.append(Integer.toHexString(j));
			}
			str = localStringBuffer.toString();
		} catch (Exception localException) {
			Logger.debug(strings[3], strings[12]);
		}
		return str;
	}

	/**
	 * Lists the class names of broadcast receivers, in any installed package, that resolve the
	 * intent. When a permission is given, only receivers whose package holds it are kept. Entries
	 * with no activityInfo or an empty name are skipped, and an exception ends the scan and
	 * returns whatever was collected up to that point.
	 */
	private static List<String> queryReceivers(Context context, Intent intent,
			String permission) {
		ArrayList<String> localArrayList = new ArrayList<String>();
		try {
			List<ResolveInfo> localList = context.getPackageManager()
					.queryBroadcastReceivers(intent, 0);
			PackageManager localPackageManager = context.getPackageManager();

			Iterator<ResolveInfo> localIterator = localList.iterator();
			while (localIterator.hasNext()) {
				ResolveInfo localResolveInfo = localIterator.next();
				if (localResolveInfo.activityInfo != null) {
					String str = localResolveInfo.activityInfo.name;
					if ((!TextUtils.isEmpty(str))
							&& ((TextUtils.isEmpty(permission)) || (localPackageManager
									.checkPermission(permission,
											localResolveInfo.activityInfo.packageName) == PackageManager.PERMISSION_GRANTED)))
						localArrayList.add(str);
				}
			}
		} catch (Exception localException) {
		}
		return localArrayList;
	}

	/**
	 * Returns the permissions not granted to this app, in array order. Only indexes 0 to 3 are
	 * examined, so the array needs at least four elements or an ArrayIndexOutOfBoundsException
	 * escapes; entries past the fourth are ignored.
	 */
	public static List<String> filterMissingPermissions(Context context,
			String[] permissions) {
		ArrayList<String> localArrayList = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			if (hasPermission(context, permissions[i]))
				continue;
			localArrayList.add(permissions[i]);
		}
		return localArrayList;
	}

	/**
	 * Returns null for null or empty data. Otherwise it wraps the data, the type and a value from
	 * PreferenceHelper into one object under three table keys; if any put throws, the result is
	 * null rather than a partly filled object.
	 */
	public static JSONObject buildPayload(String type, String data) {
		if ((data == null) || (data.length() == 0))
			return null;
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put(strings[63], data);
			localJSONObject.put(strings[52], type);
			localJSONObject.put(strings[64], PreferenceHelper.getPayloadValue());
		} catch (Exception localException) {
			Logger.error(strings[3], localException.getMessage());
			localJSONObject = null;
		}
		return localJSONObject;
	}

	/**
	 * Same three-field wrapper as buildPayload, but for an array; a null or zero-length array
	 * gives null.
	 */
	public static JSONObject buildPayloadArray(String type,
			JSONArray data) {
		if ((data == null) || (data.length() == 0))
			return null;
		JSONObject localJSONObject = new JSONObject();
		try {

			localJSONObject.put(strings[63], data);
			localJSONObject.put(strings[52], type);
			localJSONObject.put(strings[64], PreferenceHelper.getPayloadValue());
		} catch (Exception localException) {
			Logger.error(strings[3], localException.getMessage());
			localJSONObject = null;
		}
		return localJSONObject;
	}

	/**
	 * Releases the shared lock only when it exists and is held; an unheld lock is just logged. A
	 * RuntimeException thrown by release itself is caught and logged, and any other exception is
	 * caught by the outer handlers, so this method never throws.
	 */
	public static void releaseWakeLock() {

		try {

			PowerManager.WakeLock localWakeLock = WakeLockHolder.getInstance().getWakeLock();
			if (localWakeLock != null) {
				if (localWakeLock.isHeld()) {

					try {
						localWakeLock.release();
						// Elapsed hold time for the log; zeroing the start time afterwards keeps a
						// later release from reporting this same interval again.
						long l = System.currentTimeMillis() - wakeLockStartTime;
						wakeLockStartTime = 0L;
						Logger.verbose(strings[3], strings[39]
								+ l);
					} catch (RuntimeException localRuntimeException) {
						Logger.debug(strings[3], strings[36],
								localRuntimeException);
					}

				} else {
					Logger.verbose(strings[3], strings[37]);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger.debug(strings[3], strings[38]);
		} catch (Exception localException) {
			localException.printStackTrace();
			Logger.debug(strings[3], strings[40]);
		}
	}

	/**
	 * Does nothing unless checkSignature accepts the app's signing certificate. If the manifest
	 * declares no PushReceiver, a MissingReceiverNotice is posted to the main thread; otherwise an
	 * ongoing, non-clearable notification is shown, and tapping it broadcasts back to
	 * PushReceiver.
	 */
	public static void sendNotification(Context context, String message, int paramInt) {
		if (!checkSignature(context)) {
			Logger.verbose(strings[3], strings[50]);
			return;
		}

		// Posting through a main-looper Handler lets this method be called from any thread while
		// the notice itself runs on the UI thread.
		if (!hasReceiver(context, PushReceiver.class)) {
			Handler localHandler = new Handler(Looper.getMainLooper());
			localHandler.post(new MissingReceiverNotice(context, message));
		} else {
			Logger.debug(strings[3], strings[54]);
			Intent localIntent = new Intent(context, PushReceiver.class);
			localIntent.setAction(strings[49]);
			localIntent.addCategory(context.getPackageName());
			localIntent.putExtra(strings[55], true);
			localIntent.putExtra(strings[46], message);
			localIntent.putExtra(strings[52], -1);

			PendingIntent localPendingIntent = PendingIntent
					.getBroadcast(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager localNotificationManager = (NotificationManager) context
					.getSystemService(strings[47]);
			Notification localNotification = null;
			int i = 0;
			try {
				i = context
						.getPackageManager()
						.getApplicationInfo(
								context.getApplicationContext()
										.getPackageName(), 0).icon;
			} catch (Exception localException) {
				Logger.infoAlways(strings[3], strings[51], localException);
				// Falls back to a stock platform icon when the app's own icon cannot be read, so
				// the notification can still be built.
				i = android.R.drawable.ic_menu_share;
			}
			String title = strings[53];
			String text = strings[48];
			long l = System.currentTimeMillis();
			// API 11 and later use the builder; both branches set the same ongoing and no-clear
			// flags so the user cannot swipe the notification away.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				localNotification = new Notification.Builder(
						context.getApplicationContext()).setContentTitle(title)
						.setContentText(text).setContentIntent(localPendingIntent)
						.setSmallIcon(i).setTicker(message).setWhen(l)
						.getNotification();

				localNotification.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
			} else {
				localNotification = new Notification(i, message, l);

				localNotification.flags = (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
				try {
					// Older platforms fill in title, text and tap intent through a method looked
					// up by name with a (Context, CharSequence, CharSequence, PendingIntent)
					// signature; if the lookup or call fails the error is only printed and the
					// notification is still posted with just its ticker.
					Class localClass = Class.forName(strings[57]);
					Method localMethod = localClass.getDeclaredMethod(strings[56], new Class[] { Context.class, CharSequence.class, CharSequence.class, PendingIntent.class });

					localMethod.invoke(localNotification, new Object[] { context, title, text, localPendingIntent });
				} catch (Exception localException2) {
					localException2.printStackTrace();
				}
			}
			if (localNotification != null) {
				// The message hash serves as the notification ID, so posting the same message
				// again replaces the existing notification instead of adding another one.
				localNotificationManager.notify(message.hashCode(), localNotification);
			}
		}
	}

	/**
	 * Adds the app key to the caller's bundle under strings[161], so the caller's Bundle is
	 * modified, and broadcasts it tagged with this package as a category. A null bundle is logged
	 * and nothing is sent. If sending throws, the same intent is retried through
	 * broadcastToReceivers with no permission.
	 */
	public static void sendBroadcastWithExtras(Context context, String action, Bundle extras) {
		if (extras == null) {
			Logger.errorAlways(strings[3], strings[160]);
			return;
		}
		Intent localIntent = new Intent(action);
		try {
			extras.putString(strings[161], DataStore.getAppKey(context));
			localIntent.putExtras(extras);
			localIntent.addCategory(context.getPackageName());
			context.sendBroadcast(localIntent);
		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[163]
					+ localThrowable.getMessage() + strings[162]
					+ action);

			broadcastToReceivers(context, localIntent, null);
		}
	}

	/**
	 * A null key still sends a broadcast, carrying only the app key that sendBroadcastWithExtras
	 * adds.
	 */
	public static void sendBroadcastWithValue(Context context, String action, String key, String value) {
		Bundle localBundle = new Bundle();
		if (key != null)
			localBundle.putString(key, value);
		sendBroadcastWithExtras(context, action, localBundle);
	}

	/**
	 * An explicit intent for the class resolves only if the manifest declares that receiver, so a
	 * non-empty result means it is declared; a query failure also gives false.
	 */
	private static boolean hasReceiver(Context context, Class<?> clazz) {
		boolean bool = false;
		try {
			List localList = context.getPackageManager()
					.queryBroadcastReceivers(new Intent(context, clazz), 0);

			if (!localList.isEmpty())
				bool = true;
			else
				bool = false;
		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[101]
					+ localThrowable.getMessage());

			bool = false;
		}
		return bool;
	}

	/**
	 * Searches only receivers in this package that handle the action and compares each class name
	 * exactly against the given name; any failure gives false.
	 */
	private static boolean hasReceiverForAction(Context context, String receiverName, String action) {
		try {
			PackageManager localPackageManager = context.getPackageManager();
			Intent localIntent = new Intent(action);
			localIntent.setPackage(context.getPackageName());
			List<ResolveInfo> localList = localPackageManager.queryBroadcastReceivers(
					localIntent, 0);
			Iterator<ResolveInfo> localIterator = localList.iterator();
			while (localIterator.hasNext()) {
				ResolveInfo localResolveInfo = localIterator.next();
				if ((localResolveInfo.activityInfo != null)
						&& (localResolveInfo.activityInfo.name
								.equals(receiverName)))
					return true;
			}
		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[123]
					+ localThrowable.getMessage());
		}
		return false;
	}

	/**
	 * The intent carries only an action, with no package, so a matching service in any installed
	 * app makes this true.
	 */
	private static boolean hasServiceForAction(Context context, String action, boolean paramBoolean) {
		boolean bool = false;
		try {
			List localList = context.getPackageManager().queryIntentServices(
					new Intent(action), 0);

			if (!localList.isEmpty())
				bool = true;
			else
				bool = false;

		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[65]
					+ localThrowable.getMessage());

			bool = false;
		}
		return bool;
	}

	/**
	 * When either of the last two values is empty, only the first two are compared, exactly.
	 * Otherwise both pairs must match, the second pair ignoring case. For example
	 * "a","a","AB:CD","ab:cd" gives true, while "a","b" gives false whatever the rest are.
	 * checkDeviceChange passes the secure setting pair first and the MAC pair second.
	 */
	private static boolean matchesDeviceState(String strA, String strB, String strC, String strD) {
		boolean bool = false;

		if ((StringUtils.isEmpty(strC)) || (StringUtils.isEmpty(strD))) {
			bool = strA.equals(strB);
		} else if ((strA.equals(strB)) && (strC.equalsIgnoreCase(strD))) {
			Logger.info(strings[3], strings[72]);
			bool = true;
		} else {
			Logger.info(strings[3], strings[73]);
			bool = false;
		}

		return bool;
	}

	/**
	 * Reads the file at strings[45] line by line and, for each line containing strings[44],
	 * appends the trimmed tail of that line; tails from several lines run together with no
	 * separator. A missing file gives an empty result, and an IOException returns whatever was
	 * gathered before it.
	 */
	public static String readFileValues() {
		StringBuffer localStringBuffer = new StringBuffer();
		if (new File(strings[45]).exists()) {
			BufferedReader localBufferedReader = null;
			String line = null;
			try {
				localBufferedReader = new BufferedReader(new FileReader(new File(strings[45])));
				while ((line = localBufferedReader.readLine()) != null)
					if (line.contains(strings[44])) {
						int i = line.indexOf("");
						if ((i >= 0) && (i < line.length() - 1))
							localStringBuffer.append(line.substring(i + 1).trim());
					}
				localBufferedReader.close();
			} catch (IOException localIOException) {
			}
		}
		return localStringBuffer.toString();
	}

	/**
	 * Encodes the text with the charset named by strings[59] before hashing, so non-ASCII
	 * characters keep all of their bytes; on any failure the result is empty.
	 */
	public static String digestHexWithCharset(String text) {
		String str = "";
		try {
			MessageDigest localMessageDigest = MessageDigest.getInstance(strings[13]);

			byte[] digest = localMessageDigest.digest(text.getBytes(strings[59]));
			StringBuffer localStringBuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				int j = digest[i] & 0xFF;
				if (j < 16)
					localStringBuffer.append("");
				localStringBuffer.append(Integer.toHexString(j));
			}
			str = localStringBuffer.toString();
		} catch (Exception localException) {
			Logger.debug(strings[3], strings[12]);
		}
		return str;
	}

	/**
	 * Acts only when the intent's action equals strings[142]; any other action returns silently.
	 * It sends one explicit copy of the intent to each matching receiver in this package, cloning
	 * first so the component set for one receiver does not carry over to the next. A failure on
	 * one receiver is logged and the loop continues.
	 */
	private static void broadcastToReceivers(Context context, Intent intent, String permission) {
		String action = intent.getAction();

		if (strings[142].equals(action)) {
			List<String> localList = queryReceivers(context, intent, null);
			if (localList.isEmpty()) {
				Logger.warnAlways(strings[3], strings[141]
						+ action);
				return;
			}
			Iterator<String> localIterator = localList.iterator();
			while (localIterator.hasNext()) {
				String receiverName = localIterator.next();
				try {
					Intent localIntent = (Intent) intent.clone();
					localIntent.setComponent(new ComponentName(context.getPackageName(), receiverName));

					if (TextUtils.isEmpty(permission))
						context.sendBroadcast(localIntent);
					else
						context.sendBroadcast(localIntent, permission);
				} catch (Exception localException) {
					Logger.warnAlways(strings[3], strings[140]
							+ localException.getMessage() + strings[143]
							+ action);
				}
			}
		}
	}

	/**
	 * True only when an active network exists and reports connected; a missing service, a null
	 * network or any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean bool = false;
		try {

			NetworkInfo localNetworkInfo = ((ConnectivityManager) context.getSystemService(strings[58])).getActiveNetworkInfo();
			if (localNetworkInfo != null && localNetworkInfo.isConnected())
				bool = true;
			else
				bool = false;

		} catch (Exception localException) {
			localException.printStackTrace();
			bool = false;
		}
		return bool;
	}

	/**
	 * Same manifest-declaration test as hasReceiver, but for a service class.
	 */
	private static boolean hasServiceClass(Context context, Class<?> clazz) {
		boolean bool = false;
		try {
			List localList = context.getPackageManager().queryIntentServices(
					new Intent(context, clazz), 0);

			if (!localList.isEmpty())
				bool = true;
			else
				bool = false;

		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[156]
					+ localThrowable.getMessage());

			bool = false;
		}
		return bool;
	}

	/**
	 * Checks whether this app's own package holds the permission. A null context or empty name
	 * throws an IllegalArgumentException inside the try, which is caught, so the caller just gets
	 * false.
	 */
	public static boolean hasPermission(Context context, String str) {
		boolean bool = false;
		try {
			if ((context != null) && (!TextUtils.isEmpty(str))) {
				PackageManager localPackageManager = context.getPackageManager();
				bool = localPackageManager.checkPermission(str,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
			} else {
				throw new IllegalArgumentException(strings[43]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}

	/**
	 * Packs a three-part dotted version into one int as first << 16, plus second << 8, plus third;
	 * parts 2, 1 and 5 give 131072 + 256 + 5 = 131333. Fewer than three parts throw
	 * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, both to
	 * the caller; a part above 255 spills into the next field.
	 */
	public static int parseVersionCode(String versionName) {
		String[] verDigit = versionName.split(strings[139]);
		return ((Integer.parseInt(verDigit[0]) << 16)
				+ (Integer.parseInt(verDigit[1]) << 8) + (Integer
				.parseInt(verDigit[2])));
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order; IPv6 addresses
	 * are skipped, and an empty result means none was found or enumeration failed.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> localEnumeration1 = NetworkInterface.getNetworkInterfaces();
			while (localEnumeration1.hasMoreElements()) {
				NetworkInterface localNetworkInterface = localEnumeration1.nextElement();
				Enumeration<InetAddress> localEnumeration2 = localNetworkInterface.getInetAddresses();
				while (localEnumeration2.hasMoreElements()) {
					InetAddress localInetAddress = localEnumeration2.nextElement();
					if (!localInetAddress.isLoopbackAddress()) {
						if (!(localInetAddress instanceof Inet4Address))
							continue;
						return localInetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception localException) {
			Logger.warn(strings[3], strings[71]);
			localException.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the active network's type name, with its subtype name appended when there is one; no
	 * active network, a null type name, or any exception gives the fallback entry strings[159].
	 */
	public static String getNetworkType(Context context) {
		String actualSsid;
		try {
			NetworkInfo localNetworkInfo = ((ConnectivityManager) context
					.getSystemService(strings[58]))
					.getActiveNetworkInfo();
			if (localNetworkInfo != null) {
				String typeName = localNetworkInfo.getTypeName();
				String subTypeName = localNetworkInfo.getSubtypeName();
				if (typeName == null)
					actualSsid = strings[159];
				else
					actualSsid = (StringUtils.isEmpty(subTypeName)) ? typeName : typeName + "" + subTypeName;
			} else {
				actualSsid = strings[159];
			}
		} catch (Exception localException) {
			localException.printStackTrace();
			actualSsid = strings[159];
		}
		return actualSsid;
	}

	/**
	 * Prefers the MAC from the Wi-Fi service, falls back to reading the network interface, and
	 * returns the default if neither result passes StringUtils.isValidMac.
	 */
	public static String getMacOrDefault(Context context, String defaultValue) {
		String val = getWifiMac(context);
		if (!StringUtils.isValidMac(val)) {
			val = getInterfaceMac(context);
		}
		if (!StringUtils.isValidMac(val)) {
			val = defaultValue;
		}
		return val;
	}

	/**
	 * Registering a null receiver only returns the last sticky broadcast for the filter without
	 * keeping a registration. The extra named strings[90] is returned only when the extra named
	 * strings[91] equals 2 or 5; every other status, a null context, or a failed lookup gives -1.
	 */
	public static int getStickyStatusValue(Context context) {
		if (context != null) {
			IntentFilter filter = new IntentFilter(strings[92]);
			Intent stickyIntent = null;
			try {
				stickyIntent = context.registerReceiver(null, filter);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stickyIntent != null) {
				int status = stickyIntent.getIntExtra(strings[91], -1);
				boolean matches = status == 2
						|| status == 5;
				if (matches) {
					return stickyIntent.getIntExtra(strings[90], -1);
				}
			}
		}
		return -1;
	}

	/**
	 * Reads the SIM serial only when the strings[147] permission is granted, otherwise returns the
	 * default unchanged; the telephony result is returned as is even when it is null.
	 */
	public static String getSimSerial(Context context, String defaultValue) {
		String serial = defaultValue;
		try {

			if (hasPermission(context, strings[147])) {
				TelephonyManager localTelephonyManager = (TelephonyManager) context
						.getSystemService(strings[35]);
				serial = localTelephonyManager.getSimSerialNumber();
			}

		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return serial;
	}

	/**
	 * True only when the external storage state equals strings[165]; any other state is logged and
	 * gives false.
	 */
	private static boolean isExternalStorageReady() {
		String str = Environment.getExternalStorageState();
		boolean bool = false;
		bool = str.equals(strings[165]);
		if (!bool) {
			Logger.debug(strings[3], strings[164]);
		}
		return bool;
	}

	/**
	 * An identifier must pass StringUtils.isValid, be at least 10 characters long, and neither
	 * equal nor start with any blocked entry. For example, a 9-character value fails on length
	 * alone whatever its content.
	 */
	private static boolean isValidDeviceId(String id) {
		boolean bool = false;
		if ((StringUtils.isValid(id)) && (id.length() >= 10)) {
			bool = true;
			for (int i = 0; i < blockedPrefixes.size(); i++) {
				if (id.equals(blockedPrefixes.get(i))) {
					bool = false;
					break;
				}
				if (!id.startsWith(blockedPrefixes.get(i)))
					continue;
				bool = false;
				break;
			}
		}
		return bool;
	}

	/**
	 * Appends strings[86] to the external storage root to form the ID directory; an empty or
	 * unavailable root gives null, which every caller checks before building a file path.
	 */
	private static String getStorageDir() {
		String str = null;
		try {
			str = Environment.getExternalStorageDirectory().getPath();
		} catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
			localArrayIndexOutOfBoundsException.printStackTrace();
		} catch (Exception localException) {
		}
		if (!StringUtils.isEmpty(str)) {
			str = str + strings[86];
		}
		return str;
	}

	/**
	 * Returns the cached identifier when it is valid. Otherwise it generates and caches a new one,
	 * even when generateDeviceId returns an empty value, so an empty value is regenerated on every
	 * later call because it never passes validation.
	 */
	public static String getOrCreateDeviceId(Context context) {
		String deviceId = PreferenceHelper.getDeviceId(context);
		if (!isValidDeviceId(deviceId)) {
			deviceId = generateDeviceId(context);
			PreferenceHelper.setDeviceId(context, deviceId);
		}

		return deviceId;
	}

	/**
	 * No permission check is made here; a SecurityException or any other failure is logged and,
	 * like an invalid result, makes the default come back.
	 */
	public static String getImei(Context context, String defaultValue) {
		String imei = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(strings[35]);
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Logger.error(strings[3], e.getMessage());
			imei = null;
		}
		if (!StringUtils.isValid(imei)) {
			return defaultValue;
		}
		return imei;
	}

	/**
	 * Writes the identifier to file strings[34] inside the storage directory and returns it, or
	 * returns null on any failure. The directory is created with mkdir, which makes only one
	 * level, and an existing file is deleted and recreated so nothing stale remains after the new
	 * content. The bytes use the platform default charset.
	 */
	private static String writeIdFile(String id) {
		String retVal = null;

		String storagePath = getStorageDir();
		if (StringUtils.isEmpty(storagePath)) {
			Logger.error(strings[3], strings[68]);
			retVal = null;
		} else {
			File directory = new File(storagePath);
			if (!directory.exists()) {
				try {
					directory.mkdir();
				} catch (Exception localException) {
					Logger.info(strings[3], strings[66], localException);
				}
			}
			// getIdFilePath rebuilds the same path from getStorageDir, so this guard repeats the
			// storage check just made above.
			if (!StringUtils.isEmpty(getIdFilePath())) {
				File outFile = new File(storagePath + strings[34]);
				FileOutputStream fos = null;
				if (outFile.exists()) {
					try {
						outFile.delete();
					} catch (SecurityException localSecurityException) {
						retVal = null;

						return retVal;
					}
				}

				try {
					outFile.createNewFile();
				} catch (IOException localIOException) {
					Logger.info(strings[3], strings[28], localIOException);
					retVal = null;

					return retVal;
				}

				try {
					fos = new FileOutputStream(outFile);
					fos.write(id.getBytes());
					fos.flush();
					Logger.info(strings[3], strings[69]);
				} catch (IOException ie) {
					Logger.info(strings[3], strings[67], ie);
					retVal = null;

					return retVal;
				} finally {
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
						}
				}
				retVal = id;
			} else {
				Logger.errorAlways(strings[3], strings[70]);
				retVal = null;
			}
		}
		return retVal;
	}

	/**
	 * Checks the patterns in order and the first match wins: strings[137] gives 0, strings[136]
	 * gives 1, strings[133] gives 2. An empty value or a value matching none of them also gives 0,
	 * which checkDeviceChange treats as unusable.
	 */
	private static int classifyDeviceId(String id) {
		int classification = 0;
		if (StringUtils.isEmpty(id)) {
			classification = 0;
			Logger.warn(strings[3], strings[138]);
		} else if (Pattern.matches(strings[137], id)) {
			classification = 0;
			Logger.info(strings[3], strings[135]);
		} else if (Pattern.matches(strings[136], id)) {
			classification = 1;
			Logger.info(strings[3], strings[134]);
		} else if (Pattern.matches(strings[133], id)) {
			classification = 2;
			Logger.info(strings[3], strings[132]);
		}
		return classification;
	}

	/**
	 * Path of the file that writeIdFile and readIdFile share; null when the storage directory is
	 * unavailable.
	 */
	private static String getIdFilePath() {
		String path = getStorageDir();
		return path == null ? null : path + strings[34];
	}

	/**
	 * Reads the Settings.Secure key strings[103]; a failure or a value that does not pass
	 * StringUtils.isValid gives an empty result, never null.
	 */
	public static String getSecureSetting(Context context) {
		String secureValue = "";
		try {
			secureValue = Settings.Secure.getString(context.getContentResolver(), strings[103]);
		} catch (SecurityException localSecurityException) {
		} catch (Exception localException) {
		}
		if (!StringUtils.isValid(secureValue)) {
			secureValue = "";
		}
		return secureValue;
	}

	/**
	 * The second argument doubles as the default: it is returned unchanged unless the strings[147]
	 * permission is granted and the subscriber lookup succeeds.
	 */
	public static String getImsi(Context context, String imsi) {
		try {

			if (hasPermission(context, strings[147])) {
				TelephonyManager localTelephonyManager = (TelephonyManager) context
						.getSystemService(strings[35]);
				imsi = localTelephonyManager.getSubscriberId();
			}

		} catch (Exception localException1) {
			localException1.printStackTrace();
		}
		return imsi;
	}

	/**
	 * Returns the first line of the ID file, or null when there is no storage path, the file is
	 * missing, it has no lines, or reading throws.
	 */
	private static String readIdFile() {
		String idPath = getIdFilePath();
		String str;
		if (StringUtils.isEmpty(idPath)) {
			Logger.errorAlways(strings[3], strings[70]);
			return null;
		}
		File f = new File(idPath);

		if (f.exists()) {
			ArrayList<String> lines = null;
			try {
				FileInputStream stream = new FileInputStream(f);
				lines = FileUtils.readLines(stream);
				if (lines.size() > 0) {
					str = lines.get(0);
					Logger.info(strings[3], strings[102]
							+ str);
					return str;
				}
			} catch (Exception localException) {
				return null;
			}
		}

		return null;
	}

	/**
	 * 获取设备唯一标识ID
	 */
	public static String resolveDeviceId(Context context) {
		// Sources are tried in this order: DataStore, Settings.System, then the external file. The
		// first valid value found is copied into the stores that came after it in this order, so
		// all of them converge on it. When none is valid, a new identifier is hashed from device
		// readings plus a random UUID and written to all three, and sourceType records which
		// branch ran.
		String did = null;
		String storedId = DataStore.getDeviceId(context);

		if (StringUtils.isValid(storedId)) {
			sourceType = SourceType.STORED - 1;
			did = storedId;
		} else {
			// The stored value is passed as the default, so without the settings permission the
			// same invalid value returns and the lookup moves on to the file.
			String settingsId = readIdFromSettings(context, storedId);
			if (StringUtils.isValid(settingsId)) {
				sourceType = SourceType.SETTINGS - 1;
				saveIdIfPermitted(context, settingsId);
				DataStore.setDeviceId(context, settingsId);
				did = settingsId;
			} else {

				if (!isExternalStorageReady()) {
					Logger.error(strings[3], strings[146]);
				} else if (hasPermission(context, strings[116])) {
					// Below API 23 the first permission alone is enough to read the file; from API
					// 23 both strings[116] and strings[144] must be granted.
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
							|| ((hasPermission(context, strings[116]))
									&& (hasPermission(context, strings[144])))) {
						did = readIdFile();
					}
				}
				if (StringUtils.isValid(did)) {
					sourceType = SourceType.FILE - 1;

					writeIdToSettings(context, did);
					DataStore.setDeviceId(context, did);
				} else {
					String imei = null;
					// From API 23 the IMEI is left out of the hash, so the new identifier rests on
					// the secure setting, the MAC and the random UUID.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						imei = getImei(context, did);
					} else {
						imei = "";
					}
					String secureValue = getSecureSetting(context);
					String wifiMAC = getMacOrDefault(context, "");
					String randomUUID = UUID.randomUUID().toString();
					did = digestHex(imei + secureValue + wifiMAC + randomUUID);
					// The hash comes back empty when the digest algorithm is unavailable; the raw
					// UUID then keeps the identifier non-empty.
					if (StringUtils.isEmpty(did)) {
						did = randomUUID;
					}
					DataStore.setDeviceId(context, did);
					sourceType = SourceType.GENERATED - 1;
					writeIdToSettings(context, did);
					saveIdIfPermitted(context, did);
				}
			}
		}

		return did;
	}

	/**
	 * Empty identifiers are ignored; otherwise the same value goes to the system setting, the
	 * external file (only where permitted) and DataStore.
	 */
	public static void saveDeviceId(Context context, String id) {
		if (!StringUtils.isEmpty(id)) {
			writeIdToSettings(context, id);
			saveIdIfPermitted(context, id);
			DataStore.setDeviceId(context, id);
		}
	}

	/**
	 * Converts the configured seconds to milliseconds, for example 290 s to 290000 ms, and sets a
	 * wake-up alarm that far ahead. From API 19 it sets a single exact alarm with a zero-width
	 * window, so something must call this again after each firing; older versions get an inexact
	 * repeating alarm at that interval.
	 */
	public static void scheduleAlarm(Context context) {
		Logger.debug(strings[3], strings[10]);

		long interval = PreferenceHelper.getAlarmIntervalSeconds() * 1000;

		long nextAlarmTime = System.currentTimeMillis() + interval;
		Logger.info(strings[3], strings[8] + interval
				+ strings[11]);
		Intent localIntent = new Intent(context, AlarmReceiver.class);
		// The intent and request code 0 match those in cancelAlarm, so cancelAlarm finds and
		// removes this alarm.
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context,
				0, localIntent, 0);
		AlarmManager localAlarmManager = (AlarmManager) context.getSystemService(strings[7]);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				localAlarmManager.setWindow(AlarmManager.RTC_WAKEUP, nextAlarmTime, 0L, localPendingIntent);
			} else {
				localAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextAlarmTime, interval, localPendingIntent);
			}
		} catch (Exception localException) {
			Logger.warnAlways(strings[3], strings[9]
					+ localException.getMessage());
		}
	}

	/**
	 * True when the permission is defined on the device, not whether it is granted. A null context
	 * or empty name throws IllegalArgumentException to the caller, because that check sits outside
	 * the try, unlike in hasPermission.
	 */
	private static boolean hasPermissionInfo(Context context, String permission) {
		if ((context == null) || (TextUtils.isEmpty(permission))) {
			throw new IllegalArgumentException(strings[43]);
		}
		boolean bool = false;
		try {
			PackageManager localPackageManager = context
					.getPackageManager();
			localPackageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
			bool = true;
		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[154]
					+ localThrowable.getMessage());

			bool = false;
		}
		return bool;
	}

	/**
	 * Rebuilds the same PendingIntent that scheduleAlarm used so AlarmManager can match and cancel
	 * it; any failure is only logged.
	 */
	public static void cancelAlarm(Context context) {
		Intent localIntent = new Intent(context, AlarmReceiver.class);
		PendingIntent localPendingIntent = PendingIntent.getBroadcast(context,
				0, localIntent, 0);
		try {
			AlarmManager localAlarmManager = (AlarmManager) context.getSystemService(strings[7]);
			localAlarmManager.cancel(localPendingIntent);
		} catch (Exception localException) {
			Logger.warn(strings[3], strings[158]);
		}
	}

	/**
	 * True when this package's manifest declares a receiver with the given class name;
	 * unregisterPushReceiver uses this to leave a declared receiver alone.
	 */
	private static boolean hasReceiverInfo(Context context, String className) {
		boolean bool = false;
		try {
			PackageManager localPackageManager = context.getPackageManager();
			ComponentName localComponentName = new ComponentName(context.getPackageName(), className);

			localPackageManager.getReceiverInfo(localComponentName,
					PackageManager.GET_META_DATA);

			bool = true;
		} catch (Throwable localThrowable) {
			Logger.warnAlways(strings[3], strings[89]
					+ localThrowable.getMessage());

			bool = false;
		}
		return bool;
	}

	/**
	 * Writes the identifier file only when external storage is ready and strings[116] is granted,
	 * and from API 23 strings[144] as well. It returns the written value, or null when not
	 * permitted or when the write fails.
	 */
	private static String saveIdIfPermitted(Context context, String id) {
		String str;
		if ((isExternalStorageReady()) && (hasPermission(context, strings[116]))) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				str = writeIdFile(id);
			} else {
				if ((hasPermission(context, strings[116]))
						&& (hasPermission(context, strings[144])))
					str = writeIdFile(id);
				else
					str = null;
			}
		} else {
			str = null;
		}
		return str;
	}

	/**
	 * Releases any previous lock first, so at most one lock is tracked in WakeLockHolder. The new
	 * partial wake lock keeps the CPU awake and is not reference counted, so one release frees it
	 * however many times it was acquired. It is acquired without a timeout, so it stays held until
	 * releaseWakeLock runs.
	 */
	public static void acquireWakeLock(Context context) {
		releaseWakeLock();

		try {

			PowerManager localPowerManager = (PowerManager) context.getSystemService(strings[6]);
			PowerManager.WakeLock localWakeLock = localPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AppHolder.wakeLockTag
					+ strings[0]);

			localWakeLock.setReferenceCounted(false);

			WakeLockHolder.getInstance().setWakeLock(localWakeLock);

			if (!WakeLockHolder.getInstance().getWakeLock().isHeld()) {
				WakeLockHolder.getInstance().getWakeLock().acquire();
				wakeLockStartTime = System.currentTimeMillis();
				Logger.verbose(strings[3], strings[4]);
			} else {
				Logger.verbose(strings[3], strings[5]);
			}
		} catch (IllegalStateException localIllegalStateException) {
			localIllegalStateException.printStackTrace();
			Logger.debug(strings[3], strings[1]);
		} catch (Exception localException1) {
			localException1.printStackTrace();
			Logger.debug(strings[3], strings[2]);
		}
	}

	/**
	 * Returns the app key from DataStore, or, when that is empty, the manifest meta-data value
	 * under strings[87]; the result can still be null when neither exists.
	 */
	public static String resolveConfiguredValue(Context context) {
		String configuredValue = DataStore.getAppKey(context);
		if (StringUtils.isEmpty(configuredValue)) {
			PackageManager localPackageManager = context.getPackageManager();
			try {
				ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

				if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null))
					configuredValue = localApplicationInfo.metaData.getString(strings[87]);
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			}
		}
		return configuredValue;
	}

	/**
	 * Reads the Settings.System key strings[61] only when the strings[62] permission is granted;
	 * otherwise, or on failure, it returns the value passed in.
	 */
	private static String readIdFromSettings(Context context, String did) {
		String val = did;
		if (hasPermission(context, strings[62])) {
			try {
				val = Settings.System.getString(context.getContentResolver(), strings[61]);

			} catch (Exception localException) {
				Logger.error(strings[3], strings[157]);
			}
		}
		return val;
	}

	/**
	 * Returns the value written when the platform reports success; no permission, a false result
	 * or an exception all give null.
	 */
	private static String writeIdToSettings(Context context, String did) {
		if (hasPermission(context, strings[62])) {
			try {
				if (Settings.System.putString(context.getContentResolver(), strings[61], did)) {
					return did;
				}

			} catch (Exception localException) {
				Logger.error(strings[3], strings[60]);
			}
		}
		return null;
	}

	/**
	 * Compares the saved IMEI, secure setting and MAC with current readings and calls resetState
	 * when they differ. When either IMEI is class 0, the secure setting and MAC pairs decide. A
	 * pair of classes 1 and 2, in either order, never counts as a change. With equal classes and
	 * equal IMEIs, only the secure setting decides; with equal classes and different IMEIs, the
	 * pairs decide. For example, saved and current class-1 IMEIs that match, with differing secure
	 * settings, trigger a reset.
	 */
	public static void checkDeviceChange(Context context) {
		DeviceIdentity identity = PreferenceHelper.getDeviceIdentity();

		boolean isChanged = false;

		if (identity.isEmpty()) {
			Logger.info(strings[3], strings[83]);
			return;
		}

		String id = identity.getImei();
		String deviceId = identity.getSecureSetting();
		String sId = identity.getMac();

		String cId = getImei(context, "");
		String cDeviceId = getSecureSetting(context);
		// Blank current values become a single space so matchesDeviceState compares them against
		// the saved values rather than skipping the pair.
		if (StringUtils.isEmpty(cDeviceId)) {
			cDeviceId = " ";
		}
		String cSId = getMacOrDefault(context, "");
		if (StringUtils.isEmpty(cSId)) {
			cSId = " ";
		}

		int idGen = classifyDeviceId(id);
		int cIdGen = classifyDeviceId(cId);

		if ((0 == idGen) || (0 == cIdGen)) {
			isChanged = !matchesDeviceState(cDeviceId, deviceId, cSId, sId);
		} else if ((!(1 == idGen) || !(2 == cIdGen)) && (!(2 == idGen) || !(1 == cIdGen))) {
			if (idGen == cIdGen) {
				if (cId.equals(id)) {
					// The IMEIs are already known to be equal here, so the outcome rests on the
					// secure setting alone.
					if ((!cId.equals(id)) || (!(cDeviceId.equals(deviceId)))) {
						isChanged = true;
						Logger.info(strings[3], strings[81]);
					} else {
						Logger.info(strings[3], strings[82]);
						isChanged = false;
					}
				} else {
					isChanged = !matchesDeviceState(cDeviceId, deviceId, cSId, sId);
				}
			} else {
				isChanged = true;
			}
		} else {
			// identifiers of the two different kinds 1 and 2 are not treated as a change
			isChanged = false;
		}

		if (isChanged) {
			resetState(context);
		}
	}

	/**
	 * Clears DataStore, overwrites the settings entry and the external file with an empty value
	 * (each only where permitted), then resets DeviceInfo, so the next resolveDeviceId call finds
	 * no stored identifier.
	 */
	public static void resetState(Context context) {
		Logger.debug(strings[3], strings[88]);

		DataStore.clear(context);
		writeIdToSettings(context, "");
		saveIdIfPermitted(context, "");
		DeviceInfo.getInstance().reset(context);
	}

	/**
	 * True when the service's declared process name contains the package name. An undeclared
	 * service gives false, and a null process name raises a NullPointerException that is caught,
	 * logged and also gives false.
	 */
	private static boolean isServiceInProcess(Context context, String className) {
		boolean bool = false;
		PackageManager localPackageManager = context.getPackageManager();

		ComponentName localComponentName = new ComponentName(context.getPackageName(), className);

		try {
			ServiceInfo localServiceInfo = localPackageManager.getServiceInfo(localComponentName, PackageManager.GET_META_DATA);

			Logger.verbose(strings[3],
					strings[85]
							+ localServiceInfo.processName);

			if (localServiceInfo.processName.contains(context.getPackageName() + "")) {
				bool = true;
			}

		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		} catch (NullPointerException localNullPointerException) {
			Logger.verbose(strings[3], strings[84]
					+ className);
		}

		return bool;
	}

	/**
	 * Returns false only when all three config values line up: the first equals strings[77], the
	 * second is non-empty, and the third starts with strings[75]. Any missing or different value
	 * leaves the result true.
	 */
	public static boolean isEnvironmentAllowed(Context context) {
		boolean isAllowed = true;

		String firstKey = strings[76];
		String firstValue = ConfigReader.get(context, firstKey);
		Logger.debug(strings[3], strings[74]
				+ firstValue);

		String secondKey = strings[79];
		String secondValue = ConfigReader.get(context, secondKey);
		if ((!TextUtils.isEmpty(firstValue))
				&& (strings[77].equals(firstValue))
				&& (!TextUtils.isEmpty(secondValue))) {

			String thirdKey = strings[78];
			String thirdValue = ConfigReader.get(context, thirdKey);

			if ((!TextUtils.isEmpty(thirdValue)) && (thirdValue.startsWith(strings[75])))
				isAllowed = false;
		}
		if (!isAllowed) {
			Logger.warn(strings[3], strings[80]);
		}

		return isAllowed;
	}

	/**
	 * Diagonal in inches is computed as sqrt((width / xdpi)^2 + (height / ydpi)^2). For an
	 * Activity the full display size in pixels is used; otherwise the resource display metrics
	 * are. For example, 1080 by 1920 pixels at 480 dpi gives sqrt(2.25^2 + 4^2), which is
	 * sqrt(21.0625), about 4.59.
	 */
	public static double getScreenSizeInches(Context context) {
		Point localPoint = new Point();
		if ((context instanceof Activity)) {
			Activity localActivity = (Activity) context;
			Display localDisplay = localActivity.getWindowManager()
					.getDefaultDisplay();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				localDisplay.getRealSize(localPoint);
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				localDisplay.getSize(localPoint);
			else {
				localPoint.x = localDisplay.getWidth();
				localPoint.y = localDisplay.getHeight();
			}
			Logger.debug(strings[3], strings[130]
					+ localPoint.x + strings[129]
					+ localPoint.y);
		}

		DisplayMetrics localDisplayMetrics = context.getResources()
				.getDisplayMetrics();

		Logger.debug(strings[3], strings[126]
				+ localDisplayMetrics.xdpi + strings[125]
				+ localDisplayMetrics.ydpi);

		double widthSquared = 0.0D;
		double heightSquared = 0.0D;
		if ((context instanceof Activity)) {
			// Integer pixels divided by the float dpi is floating-point division, so fractional
			// inches are kept.
			widthSquared = Math.pow(localPoint.x / localDisplayMetrics.xdpi, 2.0D);
			heightSquared = Math.pow(localPoint.y / localDisplayMetrics.ydpi, 2.0D);
		} else {
			Logger.debug(strings[3], strings[128]
					+ localDisplayMetrics.widthPixels + strings[131]
					+ localDisplayMetrics.heightPixels);

			widthSquared = Math.pow(localDisplayMetrics.widthPixels / localDisplayMetrics.xdpi, 2.0D);
			heightSquared = Math.pow(localDisplayMetrics.heightPixels / localDisplayMetrics.ydpi, 2.0D);
		}
		double inches = Math.sqrt(heightSquared + widthSquared);
		Logger.debug(strings[3], strings[127] + inches);

		return inches;
	}

	/**
	 * True when the manifest declares PushService.
	 */
	public static boolean isPushServiceRegistered(Context context) {
		return hasServiceClass(context, PushService.class);
	}

	/**
	 * When push is enabled, it first requires a declared PushService, records in AppHolder whether
	 * that service runs in a process named after the package, and requires some service to handle
	 * strings[105]. If DataStore is not enabled, it also requires AlarmReceiver and a
	 * PushReceiver, registering one at runtime when the manifest lacks it. The custom permission
	 * must be defined on the device. The mandatory permission list must then be fully granted.
	 * Warnings never change the true result.
	 */
	public static boolean checkPushRequirements(Context context) {
		Logger.debugAlways(strings[3], strings[120]);

		if (DeviceSession.getInstance().isPushEnabled()) {

			boolean isServiceRegistered = true;

			if (!hasServiceClass(context, PushService.class)) {
				Logger.errorAlways(strings[3],
						strings[112]
								+ PushService.class
										.getCanonicalName());

				isServiceRegistered = false;
			}

			if (!isServiceRegistered) {
				return false;
			}

			if (isServiceInProcess(context, PushService.class.getCanonicalName())) {
				Logger.verbose(strings[3], strings[115]);

				AppHolder.pushServiceRunning = true;
			} else {
				Logger.verbose(strings[3], strings[111]);
				AppHolder.pushServiceRunning = false;
			}

			if (!hasServiceForAction(context, strings[105], false)) {
				Logger.errorAlways(strings[3], strings[118]);
				return false;
			}

			if (!DataStore.isEnabled(context)) {
				ComponentSwitch.setEnabled(context, true);

				if (!hasReceiver(context, AlarmReceiver.class)) {
					Logger.errorAlways(strings[3],
							strings[104]
									+ AlarmReceiver.class.getCanonicalName());
					return false;
				}

				if (!hasReceiver(context, PushReceiver.class)) {
					Logger.errorAlways(strings[3],
							strings[104]
									+ PushReceiver.class
											.getCanonicalName());
					if (!registerPushReceiver(context)) {
						return false;
					}
				}

				// A PushReceiver that handles strings[109] is only warned about; the check still
				// passes.
				if (hasReceiverForAction(context, PushReceiver.class.getCanonicalName(), strings[109])) {
					Logger.warnAlways(strings[3], strings[108]);
				}

			}

			// Custom permission name is the package name followed by strings[110].
			String customPermission = context.getPackageName() + strings[110];
			if (!hasPermissionInfo(context, customPermission)) {
				Logger.errorAlways(strings[3],
						strings[117] + customPermission);

				return false;
			}

			// Since the list is static and this method can run many times, the contains check
			// keeps the custom permission from being added twice.
			if (!requiredActions.contains(customPermission)) {
				requiredActions.add(customPermission);
			}
		}

		for (String localObject : requiredActions) {
			if (!hasPermission(context.getApplicationContext(), localObject)) {
				Logger.errorAlways(strings[3], strings[107] + localObject);
				return false;
			}
		}

		// Below API 23 the storage and settings permissions are also mandatory; from API 23 they
		// are not checked here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (!hasPermission(context.getApplicationContext(), strings[116])) {
				Logger.errorAlways(strings[3], strings[119]);
				return false;
			}

			if (!hasPermission(context.getApplicationContext(),
					strings[62])) {
				Logger.errorAlways(strings[3], strings[113]);
				return false;
			}
		}

		for (String localObject : requiredPermissions) {
			if (!hasPermission(context.getApplicationContext(), localObject)) {
				Logger.warn(strings[3], strings[114]
						+ localObject);
			}
		}

		for (String localObject : optionalPermissions) {
			if (!hasPermission(context.getApplicationContext(), localObject)) {
				Logger.warn(strings[3], strings[114]
						+ localObject + strings[106]);
			}
		}

		return true;
	}

	/**
	 * Unregisters only the receiver this class registered at runtime, and only when the manifest
	 * does not declare PushReceiver; pushReceiver is cleared after success so a later
	 * registerPushReceiver can register again.
	 */
	public static void unregisterPushReceiver(Context context)
	{
		String receiverClassName = PushReceiver.class.getCanonicalName();

		if ((pushReceiver != null) && (!hasReceiverInfo(context, receiverClassName)))
			try {
				context.unregisterReceiver(pushReceiver);
				pushReceiver = null;
			} catch (Exception localException) {
				Logger.error(strings[3], localException.getMessage());
			}
	}

	/**
	 * Returns empty from API 23 onward or without the strings[14] permission; otherwise the
	 * platform's value is returned as is, which may be null.
	 */
	private static String getWifiMac(Context context){
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || (!hasPermission(context, strings[14]))) {
			return "";
		}
		String mac = "";
		try {
			WifiManager localWifiManager = (WifiManager) context.getSystemService(strings[15]);
			WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
			mac = localWifiInfo.getMacAddress();
			Logger.debug(strings[3], strings[122]
					+ mac);
		}catch (Exception localException) {
			Logger.debug(strings[3], strings[121], localException);
		}

		return mac;
	}

	/**
	 * 获取标准MAC地址
	 */
	private static String getInterfaceMac(Context context) {
		// The MAC of the interface named strings[21] is read when one exists. While Wi-Fi is
		// enabled that MAC is returned directly. Otherwise it is kept only if hashing its
		// lowercase form plus the model reproduces the stored device identifier, the same formula
		// getFallbackId uses, so only the MAC that produced the stored ID survives.
		String mac = "";
		boolean bool = false;
		if (hasPermission(context, strings[14])) {
			WifiManager localWifiManager = (WifiManager) context.getSystemService(strings[15]);

			bool = localWifiManager.isWifiEnabled();
		}

		try {
			Enumeration<NetworkInterface> localEnumeration = NetworkInterface
					.getNetworkInterfaces();

			NetworkInterface localNetworkInterface = null;
			while (localEnumeration.hasMoreElements()) {
				localNetworkInterface = localEnumeration.nextElement();
				if (strings[21].equalsIgnoreCase(localNetworkInterface.getName())) {

					byte[] arrayOfByte = localNetworkInterface.getHardwareAddress();
					if ((arrayOfByte != null)
							&& (arrayOfByte.length != 0)) {

						StringBuilder localStringBuilder = new StringBuilder();

						// Each byte is formatted with strings[20] and then the last character of
						// the joined text is removed, so the result has no trailing character
						// after the final byte.
						for (byte b1 : arrayOfByte) {
							localStringBuilder.append(String.format(
									Locale.ENGLISH, strings[20], b1));
						}
						if (localStringBuilder.length() > 0) {
							localStringBuilder.deleteCharAt(localStringBuilder.length() - 1);
						}
						mac = localStringBuilder.toString();
						Logger.debug(strings[3], strings[19] + mac);

						break;
					}
				}
			}
		} catch (Exception localException) {
			Logger.debug(strings[3], strings[17], localException);
		}

		if (bool) {
			return mac;
		}

		String storedId = PreferenceHelper.getDeviceId(context);
		String macDigest = "";
		if ((!TextUtils.isEmpty(storedId))
				&& (!TextUtils.isEmpty(mac))) {

			macDigest = digestHex(mac.toLowerCase() + Build.MODEL);
			if (storedId.equals(macDigest)) {
				Logger.debug(strings[3], strings[18]
						+ mac);
				return mac;
			}
		}
		Logger.debug(strings[3], strings[16] + mac);
		mac = "";
		return mac;
	}

	/**
	 * Hashes the lowercase MAC followed by the device model; no MAC, or any failure, gives null so
	 * generateDeviceId moves on to the next source.
	 */
	private static String getFallbackId(Context context) {
		String id = null;
		try {
			id = getMacOrDefault(context, "");
			if ((id != null) && (!id.equals("")) ) {
				Logger.info(strings[3], strings[124] + id);

				String macId = id.toLowerCase() + Build.MODEL;
				id = digestHex(macId);
			} else {
				id = null;
			}
		}catch (Exception localException) {
			id = null;
			Logger.info(strings[3], "", localException);
		}
		return id;
	}

	/**
	 * Accepts the app when any signing certificate's subject equals the principal built from
	 * strings[23], or when its subject name contains all three of strings[26], strings[25] and
	 * strings[22]. A missing package, an unparsable certificate or any other error gives false.
	 */
	private static boolean checkSignature(Context context) {
		int i = 0;
		String subjectName = null;
		boolean bool = false ;
		X509Certificate localX509Certificate = null;

		try {
			X500Principal localX500Principal = new X500Principal(strings[23]);
			String[] arrayOfString = { strings[26], strings[25], strings[22]};

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] arrayOfSignature = packageInfo.signatures;

			CertificateFactory localCertificateFactory = CertificateFactory.getInstance(strings[24]);
			i=0;
			while (i < arrayOfSignature.length) {
				localX509Certificate = (X509Certificate) localCertificateFactory
						.generateCertificate(new ByteArrayInputStream(
								arrayOfSignature[i].toByteArray()));
				bool = localX509Certificate.getSubjectX500Principal().equals(localX500Principal);
				if (bool) {
					return bool;
				}
				subjectName = null;
				try {
					subjectName = localX509Certificate.getSubjectX500Principal()
							.getName();
				} catch (Exception localException) {
				}
				if ((subjectName != null) && (subjectName.contains(arrayOfString[0]))
						&& (subjectName.contains(arrayOfString[1]))
						&& (subjectName.contains(arrayOfString[2])))
					return true;
				i++;
			}
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		} catch (Throwable localObject) {
		}
		return bool;
	}

	/**
	 * Tries, in order, the IMEI, the secure setting (also rejected when its lowercase form equals
	 * strings[27]), the MAC-based hash, and finally the persistent ID. Each candidate must pass
	 * isValidDeviceId. An empty result means none passed; an exception jumps straight to the
	 * persistent ID.
	 */
	private static String generateDeviceId(Context context) {
		String id;
		try {

			id = getImei(context, "");
			if (!isValidDeviceId(id)) {
				id = getSecureSetting(context);
				if ((!isValidDeviceId(id)) || (strings[27].equals(id.toLowerCase(Locale.getDefault())))) {
					id = getFallbackId(context);
					if (!isValidDeviceId(id)) {
						id = getPersistentId(context);
						if (id == null) {
							id = " ";
						}
					}
					if (!isValidDeviceId(id)) {
						id = "";
					}
				}
			}

		} catch (Exception localException1) {
			Logger.info(strings[3], "", localException1);
			id = getPersistentId(context);
			if (!isValidDeviceId(id))
				id = "";
		}

		return id;
	}

	/**
	 * Returns the UUID saved in preferences strings[42] under key strings[41] when present.
	 * Otherwise, without ready storage it creates that UUID. With storage ready it uses
	 * PreferenceHelper's fallback value, and if that is empty, either creates the preference UUID
	 * (API 23+ without both storage permissions) or reads or creates the external file.
	 */
	private static String getPersistentId(Context context) {
		Logger.debug(strings[3], strings[145]);

		SharedPreferences localSharedPreferences = context
				.getSharedPreferences(strings[42], Context.MODE_PRIVATE);
		String str = localSharedPreferences.getString(strings[41], null);

		if (StringUtils.isEmpty(str)){
			if (!isExternalStorageReady()) {
				str = getOrCreatePrefsId(context);
			} else {
				str = PreferenceHelper.getFallbackUuid(context);
				if (TextUtils.isEmpty(str))
					if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							&& ((!hasPermission(context, strings[116])) || (!hasPermission(context, strings[144])))) {
						str = getOrCreatePrefsId(context);
					} else {
						str = readOrCreateIdFile(context);
					}
			}
		}

		return str;
	}

	/**
	 * Reads the first line of file strings[29] in the storage directory and caches it in
	 * PreferenceHelper. When there is no such line, it derives a new value by hashing a name-based
	 * UUID built from the current time in milliseconds. That value is cached before the file is
	 * written, so it is returned even when creating or writing the file fails.
	 */
	private static String readOrCreateIdFile(Context context) {

		String idPath = null;
		String str;

		String storagePath = getStorageDir();
		if (storagePath == null) {
			idPath = null;
		} else {
			idPath = storagePath + strings[29];
		}
		File idFile = null;
		if (!StringUtils.isEmpty(idPath)) {
			idFile = new File(idPath);
		}

		ArrayList<String> lines = null;
		try {
			if (idFile != null) {
				if (idFile.exists()) {
					FileInputStream stream = new FileInputStream(idFile);
					lines = FileUtils.readLines(stream);

					if (lines.size() > 0) {
						str = lines.get(0);
						PreferenceHelper.setFallbackUuid(context, str);
						Logger.info(strings[3], strings[33] + str);
						return str;
					}
				}
			}
		} catch (Exception localException1) {
			localException1.printStackTrace();
		}

		// UUID.nameUUIDFromBytes gives the same UUID for the same input, so two calls in the same
		// millisecond produce the same value.
		String uuid = UUID.nameUUIDFromBytes(("" + System.currentTimeMillis()).getBytes()).toString();
		str = digestHex(uuid);

		PreferenceHelper.setFallbackUuid(context, str);

		FileOutputStream outStream = null;
		try {
			if (idFile == null) {
				Logger.error(strings[3], strings[32]);
				return str;
			} else {
				idFile.createNewFile();
				outStream = null;
			}
		} catch (IOException localIOException1) {
			Logger.info(strings[3], strings[28], localIOException1);
			return str;
		}

		try {
			outStream = new FileOutputStream(idFile);
			outStream.write(str.getBytes());
			outStream.flush();
			Logger.info(strings[3], strings[30]);
		} catch (IOException localIOException3) {
			Logger.info(strings[3], strings[31], localIOException3);
		} finally {

			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException localIOException4) {
				}
			}

		}
		return str;
	}

	/**
	 * Creates a random UUID the first time and commits it synchronously, so every later call, and
	 * the first lookup in getPersistentId, gets that same value back.
	 */
	private static String getOrCreatePrefsId(Context context) {
		SharedPreferences localSharedPreferences = context.getSharedPreferences(strings[42], Context.MODE_PRIVATE);

		String uuid = localSharedPreferences.getString(strings[41], null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			localEditor.putString(strings[41], uuid);
			localEditor.commit();
		}

		return uuid;
	}
}
