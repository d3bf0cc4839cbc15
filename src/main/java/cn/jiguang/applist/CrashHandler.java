/*
 * Persists each uncaught exception as a JSON record in a private file, then tries to upload the
 * stored records before the process ends. install makes the singleton the default handler, and
 * uncaughtException loads the stored records, merges the new crash through addCrashRecord,
 * rewrites the file and starts an UploadThread that sends the result of buildReport. handleAction
 * sends the same report on request and deletes the file afterwards. Recording depends on the
 * enabled flag, which is mirrored in DataStore, and on the context field, which install, enable or
 * disable must set first.
 */
package cn.jiguang.applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.register.ReportCache;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Records uncaught exceptions in a local file and reports them
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	// Encoded string table, decoded once when the class is loaded
	private static final String[] STRINGS;

	/**
	 * Runs before TAG is initialised, because TAG reads this table through $.
	 */
	static
	{
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", ""
		};
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			STRINGS[i] = decode(encoded[i]);
		}
	}

	private static final String TAG = $(1);

	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	Context context;

	/**
	 * XORs each character with a key that repeats every five positions, so position 7 uses key 45
	 * because 7 % 5 = 2; interning lets equal results share one instance.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 22;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 53;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static String $(int index)
	{
		return STRINGS[index];
	}
	
	/**
	 * Appends the exception text to the given prefix, splits it, and scans the pieces from last to
	 * first for one ending in either table suffix. Without such a piece, or if splitting throws,
	 * the whole joined text is returned.
	 */
	private static String getErrorSummary(Throwable e, String result)
	{
		result += e.toString();
		try
		{
			String[] codeStack = result.split("");
			if (codeStack.length > 1)
			{
				int i = codeStack.length - 1;
				for (;;)
				{
					if (i < 0)
					{
						break;
					}
					if ((codeStack[i].endsWith($(12))) || (codeStack[i].endsWith($(11))))
					{
						result = codeStack[i];
						break;
					}
					i--;
				}
			}
		}
		catch (NullPointerException e1)
		{
		}
		catch (PatternSyntaxException e2)
		{
		}
		return result;
	}

	public boolean enabled = true;

	private CrashHandler()
	{
		// Overrides the field default with the persisted flag when the singleton is created.
		enabled = DataStore.getFlag();
	}

	public static CrashHandler getInstance()
	{
		return instance;
	}

	/**
	 * Merges a crash into the records using the full printed stack trace as its identity. A
	 * repeated trace only updates the count and time, while a new trace gets count 1, a summary,
	 * the network type and app version details.
	 */
	private JSONArray addCrashRecord(Context ctx, JSONArray jsonArray, Throwable ex, String type)
	{
		StringWriter buff = new StringWriter();
		ex.printStackTrace(new PrintWriter(buff));
		String stacktrace = buff.toString();
		if (jsonArray == null)
		{
			jsonArray = new JSONArray();
		}
		try
		{
			int i;
			JSONObject item = null;
			// This offset is added to every stored timestamp.
			long disableTime = PreferenceHelper.getTimeOffset();
			for (i = 0; i < jsonArray.length(); i++)
			{
				item = jsonArray.optJSONObject(i);
				if (item != null && stacktrace.equals(item.getString($(19))))
				{
					int crashNum = item.getInt($(18));
					crashNum++;
					item.put($(18), crashNum);
					item.put($(24), System.currentTimeMillis() + disableTime);
					break;
				}
				// Reset so that a non-null item after the loop means a match was found at index i.
				item = null;
			}
			// With records A, B, C and a match on B, the array is rebuilt as A, C and B is
			// appended, giving A, C, B.
			if (item != null)
			{
				// move the repeated crash to the end of the list
				jsonArray = removeRecordAt(jsonArray, i);
				jsonArray.put(item);
			}
			else
			{
				item = new JSONObject();
				item.put($(24), System.currentTimeMillis() + disableTime);
				item.put($(19), stacktrace);
				item.put($(22), getErrorSummary(ex, type));
				item.put($(18), 1);
				// Records the network type when either context is available.
				if (ctx != null || context != null)
				{
					String network = DeviceUtils.getNetworkType(ctx);
					item.put($(21), network);
				}
				if (context != null)
				{
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
					if (info != null)
					{
						String versionName = info.versionName;
						if (versionName == null)
						{
							versionName = $(20);
						}
						String versionCode = "" + info.versionCode;
						item.put($(25), versionName);
						item.put($(23), versionCode);
					}
				}
				jsonArray.put(item);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		catch (JSONException e)
		{
		}
		return jsonArray;
	}

	/**
	 * Returns a new array without the entry at skip, or null for null input; an out-of-range skip
	 * copies every entry.
	 */
	private static JSONArray removeRecordAt(JSONArray records, int skip)
	{
		JSONArray copy = null;
		if (records != null)
		{
			copy = new JSONArray();
			for (int i = 0; i < records.length(); i++)
			{
				if (i != skip)
				{
					try
					{
						copy.put(records.get(i));
					}
					catch (JSONException e)
					{
					}
				}
			}
		}
		return copy;
	}

	/**
	 * Acts only for one type name and only when a session exists, reporting and then deleting the
	 * stored records.
	 */
	public static void handleAction(Context context, String typeName, String action)
	{
		Logger.debug(TAG, new StringBuilder($(6)).append(typeName).append($(10)).append(action).toString());
		if (StringUtils.isEmpty(typeName))
		{
			Logger.debug(TAG, $(9));
			return;
		}
		if (typeName.equals($(5)))
		{
			if (context == null)
			{
				Logger.warn(TAG, $(7));
				return;
			}
			if (!DataStore.hasSession(context))
			{
				return;
			}
			JSONObject result = buildReport(context);
			if (result != null)
			{
				ReportCache.reportObject(context, result);
				clearCache(context);
			}
		}
		else
		{
			Logger.warn(TAG, $(8));
			return;
		}
	}

	/**
	 * MODE_PRIVATE replaces any previous contents, so the file always holds the whole array; write
	 * errors are ignored.
	 */
	private static void saveRecords(Context context, JSONArray records)
	{
		String content = records.toString();
		if (content != null && content.length() > 0 && context != null)
		{
			try (FileOutputStream fos = context.openFileOutput($(3), Context.MODE_PRIVATE))
			{
				fos.write(content.getBytes());
				fos.flush();
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
		}
	}

	public final void install(Context ctx)
	{
		context = ctx;
		// Captures the previous handler only on the first call, so a repeated install never stores
		// this instance as its own fallback.
		if (defaultHandler == null)
		{
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * The flag is written to DataStore only when it changes.
	 */
	public final void enable(Context ctx)
	{
		context = ctx;
		if (!enabled)
		{
			enabled = true;
			DataStore.setFlag(ctx, true);
		}
	}
	
	public final void disable(Context ctx)
	{
		context = ctx;
		if (enabled)
		{
			enabled = false;
			DataStore.setFlag(ctx, false);
		}
	}
	
	public static void clearCache(Context context)
	{
		if (context == null)
		{
			Logger.warn(TAG, $(4));
			return;
		}
		File file = new File(context.getFilesDir(), $(3));
		if (file.exists())
		{
			file.delete();
		}
	}

	/**
	 * Returns null when the file is missing, empty or not valid JSON. ctx must be non-null,
	 * because getFilesDir is called on it.
	 */
	private static JSONArray loadRecords(Context ctx)
	{
		JSONArray records = null;
		File fileCache = new File(ctx.getFilesDir(), $(3));
		if (!fileCache.exists())
		{
			fileCache = null;
		}
		if (fileCache != null)
		{
			FileInputStream fis = null;
			try
			{
				fis = ctx.openFileInput($(3));
				byte[] buf = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (;;)
				{
					int readNum = fis.read(buf);
					if (readNum == -1)
					{
						break;
					}
					bytes.write(buf, 0, readNum);
				}
				if (bytes.toString().length() > 0)
				{
					records = new JSONArray(bytes.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return records;
	}

	/**
	 * Returns null only when there are no stored records. If adding a field throws, the partly
	 * filled report is still returned.
	 */
	public static JSONObject buildReport(Context ctx)
	{
		JSONArray arr = loadRecords(ctx);
		if (arr == null)
		{
			return null;
		}
		JSONObject report = new JSONObject();
		try
		{
			report.put($(17), arr);
			report.put($(15), DataStore.getUid(ctx));
			report.put($(14), $(5));
			String network = DeviceUtils.getNetworkType(ctx);
			report.put($(13), network);

			Map<String, String> extra = ExtraInfo.collect(ctx);
			JSONObject jo = new JSONObject(extra);
			// Extra info is attached only when it has at least one entry.
			if (jo.length() > 0) {
				report.put($(16), jo);
			}
		}
		catch (JSONException e)
		{
		}
		catch (Exception e)
		{
		}
		return report;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex)
	{
		if (enabled)
		{
			Logger.debug(TAG, $(0));
			JSONArray arrRecords = loadRecords(context);
			arrRecords = addCrashRecord(context, arrRecords, ex, "");
			// The old file is deleted before the merged array is written, so the file holds only
			// the current merged list.
			clearCache(context);
			saveRecords(context, arrRecords);
			// The thread reads the file that was just saved.
			UploadThread upload = new UploadThread(this);
			upload.start();
			try
			{
				// give the upload up to two seconds before the process dies
				upload.join(2000L);
			}
			catch (InterruptedException e)
			{
			}
		}
		else
		{
			Logger.debug(TAG, $(2));
		}
		// Passes the crash on to the earlier handler unless it is this instance, which avoids
		// recursion.
		if (defaultHandler != null && defaultHandler != this)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
		// Rethrows the crash wrapped, so the crashing thread still ends abnormally even after
		// every handler has run.
		throw new RuntimeException(ex);
	}
}
