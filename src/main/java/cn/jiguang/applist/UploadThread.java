/*
 * Sends the stored crash report from its own thread while CrashHandler waits a bounded time. run
 * builds the report and passes it to ReportCache.sendSync with this thread as the callback, and
 * onResult deletes the stored file only on result 0.
 */
package cn.jiguang.applist;

import cn.jiguang.log.Logger;
import cn.jiguang.register.ReportCache;
import cn.jiguang.register.ReportCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class UploadThread extends Thread implements ReportCallback
{
	// Encoded string table, decoded once when the class is loaded
	private static final String[] STRINGS;

	static
	{
		String[] encoded = new String[] { "", "", "" };
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			STRINGS[i] = decode(encoded[i]);
		}
	}

	private static final String TAG = $(0);

	final CrashHandler owner;

	UploadThread(CrashHandler ch)
	{
		owner = ch;
	}

	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 89;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 67;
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
	 * Result 0 clears the file, so records stay stored for a later attempt whenever the result is
	 * nonzero.
	 */
	@Override
	public final void onResult(int what)
	{
		Logger.warn(TAG, $(1) + what);
		if (what == 0)
		{
			CrashHandler.clearCache(owner.context);
		}
	}

	@Override
	public final void run()
	{
		if (owner.context == null)
		{
			Logger.warn(TAG, $(2));
			return;
		}
		JSONObject report = CrashHandler.buildReport(owner.context);
		// A null report means no records are stored, so nothing is sent.
		if (report != null)
		{
			JSONArray arr = new JSONArray();
			arr.put(report);
			ReportCache.sendSync(owner.context, arr, this);
		}
	}
}
