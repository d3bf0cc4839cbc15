/*
 * Keeps a JSON cache of report entries in a private app file, merges new entries into it, and
 * posts it to a report server in size-limited batches. Public entry points such as reportData,
 * reportObject and sendAsync queue a ReportTask on a single-thread executor, so queued tasks run
 * one after another. sendWithCache loads the cache file when the static cache field is null,
 * appends the new data, and either saves it while offline or splits it with splitJsonArray and
 * posts each batch through HttpReporter. After each response, dropSentBatch, restoreCache or
 * clearCache rewrite both the cache field and the file so the two stay in step. sendSync posts one
 * payload directly and never touches the cache; the remaining methods build URLs, signatures and
 * encodings.
 */
package cn.jiguang.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.AppHolder;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.PreferenceHelper;
import cn.jiguang.log.Logger;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCache {

	/**
	 * Masked literals looked up by index throughout the class; each is unmasked once during class
	 * initialisation, so the positions must not be reordered.
	 */
	static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("") };

	static final String TAG = ReportCache.class.getSimpleName();

	/**
	 * Resolved report URL; an empty value means it has not been loaded yet, and getUrl then fills
	 * it from DataStore.
	 */
	private static String address = "";

	private static String domainSuffix = decode("");

	private static String postfix = decode("");

	private static final String fullHost = STRINGS[1] + domainSuffix;

	/**
	 * One worker thread, so queued report tasks run one at a time in the order they were
	 * submitted.
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	/**
	 * In-memory copy of the cache file; null means it has not been loaded or has been cleared, and
	 * sendWithCache reloads it from the file in that case.
	 */
	public static JSONObject cache = null;

	/**
	 * Shared by writeCache so that only one file write runs at a time.
	 */
	private static Object lock = new Object();

	// Strings are kept XOR-masked with a repeating five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
			// mask 84. Because XOR undoes itself, the same routine both masks and unmasks.
			switch (i % 5) {
			case 0:
				mask = 5;
				break;
			case 1:
				mask = 4;
				break;
			case 2:
				mask = 84;
				break;
			case 3:
				mask = 50;
				break;
			default:
				mask = 23;
				break;
			}
			chars[i] = (char) (mask ^ chars[i]);
		}
		return new String(chars).intern();
	}

	public static String getUniqueId() {
		String id = null;

		// A uid of 0 means there is no registration yet, and the method returns null.
		long uid = DataStore.getUid(null);
		if (uid == 0) {
			Logger.debug(TAG, STRINGS[15]);
		} else {
			// The id is the uid followed by the hex digest of the uid joined with the token's
			// digest; it stays null when the digest comes back empty.
			String digest = DeviceUtils.digestHex(uid
					+ DeviceUtils.digestHex(DataStore.getToken(null)));
			if (!StringUtils.isEmpty(digest)) {
				id = uid + "" + digest;
			}
		}

		return id;
	}

	public static String buildUrl(int type) {
		try {
			// If the host does not resolve through DNS, the stored URL from getUrl is used instead
			// of building one.
			InetAddress.getByName(STRINGS[1]);
		} catch (Exception e) {
			Logger.debug(TAG, STRINGS[2], e);
			return getUrl();
		}

		StringBuilder sb = new StringBuilder(STRINGS[3]);
		sb.append(STRINGS[1]);
		sb.append(postfix);
		return sb.toString();
	}

	public static String setUrl(String url) {
		// An empty input returns "" and leaves address as it was; only a non-empty URL is stored.
		if (StringUtils.isEmpty(url)) {
			Logger.warn(TAG, STRINGS[11]);
			url = "";
		} else {
			// Normalises the URL so that it carries the STRINGS[9] prefix and ends with postfix,
			// adding each only when it is missing.
			if (!url.startsWith(STRINGS[9])) {
				url = STRINGS[9] + url;
			}
			if (!url.endsWith(postfix)) {
				url = url + postfix;
			}
			address = url;
			Logger.verbose(TAG, STRINGS[10] + address);
		}

		return url;
	}

	public static String getSignedString(String content, int type) {
		String signedString = null;
		if (StringUtils.isEmpty(content)) {
			Logger.debug(TAG, STRINGS[59]);
			return null;
		}
		// The content is gzipped and encoded before signing. The signature is the uid followed by
		// the digest of the uid, the token's digest and that encoded text.
		String tosign = gzipEncode(content);

		long uid = DataStore.getUid(null);
		if (uid == 0) {
			Logger.debug(TAG, STRINGS[58]);
			return null;
		}
		String signed = DeviceUtils
				.digestHex(uid + DeviceUtils.digestHex(DataStore.getToken(null)) + tosign);

		if (!StringUtils.isEmpty(signed)) {
			signedString = uid + "" + signed;
		}

		return signedString;
	}

	// Walks from the newest entry back, cutting batches of at most 40 KB and
	// stopping once 200 KB in total have been taken.
	private static ArrayList<JSONArray> splitJsonArray(JSONArray jArray, int type) {

		// Because the walk runs newest first, batches and the entries inside them come out in
		// reverse order of the source array.
		ArrayList<JSONArray> arrCache = new ArrayList<JSONArray>();
		JSONArray split = new JSONArray();
		int size = 0, eachsize = 0, splitSize = 0;
		if (jArray != null && jArray.length() > 0) {
			int arrSize = jArray.length();
			int k = arrSize - 1;
			for (int i = k; i >= 0; i--) {
				JSONObject jObj = null;
				try {
					jObj = jArray.optJSONObject(i);
					if (jObj != null) {
						// Size is counted in encoded bytes of the entry's JSON text; entries that
						// are not JSON objects are skipped.
						eachsize = jObj.toString().getBytes(STRINGS[14]).length;
						size += eachsize;
						// The entry that pushes the total past 200 KB is still added to the open
						// batch before the loop stops, so that batch can grow past 40 KB.
						if (size > 200 * 1024) {
							split.put(jObj);
							break;
						}

						// If the very first entry alone exceeds 40 KB, an empty batch is added to
						// the list first; sendWithCache skips such empty batches.
						if (splitSize + eachsize > 40 * 1024) {
							arrCache.add(split);
							split = new JSONArray();
							splitSize = eachsize;
							split.put(jObj);
						} else {
							splitSize += eachsize;
							split.put(jObj);
						}
					}
				} catch (Exception e) {
					// An entry that fails to encode is logged and left out of every batch.
					Logger.error(TAG, e.getMessage());
				}
			}

			if (split.length() > 0) {
				arrCache.add(split);
			}
		}

		return arrCache;
	}

	public static JSONObject readCache(Context context, String filename) {
		if ((filename == null) || (filename.length() <= 0)) {
			Logger.debug(TAG, STRINGS[19]);
			return null;
		}

		// The label is used only in log messages.
		String logName = getFileName(filename);

		if (context == null) {
			Logger.debug(TAG, STRINGS[24] + logName);
			return null;
		}
		FileInputStream in = null;

		try {
			in = context.openFileInput(filename);
			// The file is read in a single call into a buffer sized from available(). Every
			// failure path below returns null.
			byte[] content = new byte[in.available() + 1];
			in.read(content);

			String ret = new String(content, STRINGS[14]);
			if (StringUtils.isEmpty(ret)) {
				Logger.debug(TAG, logName + STRINGS[16]);
				return null;
			} else {
				return new JSONObject(ret);
			}
		} catch (FileNotFoundException e) {
			Logger.debug(TAG, STRINGS[23] + logName
					+ STRINGS[22] + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Logger.debug(TAG, STRINGS[18] + logName
					+ STRINGS[17] + e.getMessage());
		} catch (IOException e) {
			Logger.debug(TAG, STRINGS[21] + logName
					+ STRINGS[17] + e.getMessage());
		} catch (JSONException e) {
			Logger.debug(TAG, STRINGS[20]
					+ logName + STRINGS[25] + e.getMessage());
		} finally {
			closeQuietly(in);
		}

		return null;
	}

	public static void clear(Context context) {
		// Empties the STRINGS[26] file and the cache file, and drops the in-memory cache.
		Logger.debug(TAG, STRINGS[27]);
		writeCache(context, STRINGS[26], null);
		clearCache(context);
		writeCache(context, STRINGS[0], null);
	}

	public static void trimCache(Context context, int size) {
		// Nothing is trimmed when no cache is loaded, even for a large incoming size.
		if (cache == null) {
			return;
		}

		JSONObject tempCache = cache;
		// size is the byte count about to be added; if it alone reaches 200 KB, the whole cache is
		// discarded.
		if (size >= 200 * 1024) {
			clearCache(context);
			return;
		}

		int cacheSize = 0;
		try {
			// If encoding fails, cacheSize stays 0.
			cacheSize = tempCache.toString().getBytes(STRINGS[4]).length;
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		// The excess is the number of bytes by which the total would pass 200 KB. For example, a
		// 190 KB cache plus 20 KB gives a 10 KB excess.
		if (cacheSize + size - 200 * 1024 > 0) {
			JSONArray arr = tempCache.optJSONArray(STRINGS[5]);
			if ((arr == null) || (arr.length() <= 0)) {
				return;
			}

			try {
				JSONArray splitArr = new JSONArray();
				int sizeBefore = 0;
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					if (json != null) {
						// Oldest entries are dropped from the front; an entry is kept once the
						// entries before it add up to at least the excess. If no entry is kept,
						// the cache becomes null and the file is emptied.
						if (sizeBefore >= cacheSize + size - 200 * 1024) {
							splitArr.put(json);
						}
						sizeBefore += json.toString().getBytes(STRINGS[4]).length;
					}
				}
				if (splitArr.length() > 0) {
					tempCache.put(STRINGS[5], splitArr);
				} else {
					tempCache = null;
				}
				cache = tempCache;
				writeCache(context, STRINGS[0], tempCache);
			} catch (JSONException localJSONException) {
			} catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
			}
		}
	}

	public static void reportData(Context context, JSONArray data) {
		sendAsync(context, data, "");
	}

	public static void sendSync(Context context, JSONArray data,
			ReportCallback callback) {
		// Runs on the calling thread. The callback receives 0 only for HTTP 200 and -1 for bad
		// input, missing uid or device id, or any other response.
		Logger.verbose(TAG, STRINGS[41]);
		JSONObject content = new JSONObject();
		int ret = -1;
		if ((context == null) || (data == null) || (data.length() <= 0)) {
			Logger.warn(TAG, STRINGS[43] + context + STRINGS[44] + data);
			if (callback != null) {
				callback.onResult(ret);
			}
			return;
		}
		try {
			int len = data.toString().getBytes(STRINGS[4]).length;
			Logger.debug(TAG, STRINGS[45] + len);
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		try {
			content.put(STRINGS[5], data);
		} catch (JSONException localJSONException1) {
			Logger.debug(TAG, STRINGS[42] + localJSONException1);
			if (callback != null) {
				callback.onResult(ret);
			}
			return;
		}
		try {
			if (!fillCommonFields(content, context)) {
				if (callback != null) {
					callback.onResult(ret);
				}
				return;
			}
		} catch (Exception e1) {
			Logger.debug(TAG, STRINGS[40] + e1);
			if (callback != null) {
				callback.onResult(ret);
			}
			return;
		}

		try {
			Logger.dump(TAG, STRINGS[39] + content.toString(1));
		} catch (JSONException e) {
			Logger.dump(TAG, STRINGS[39] + content.toString());
		}

		int responseCode = HttpReporter.send(context, content, true);
		if (responseCode == HttpURLConnection.HTTP_OK) {
			ret = 0;
		}
		if (callback != null) {
			callback.onResult(ret);
		}
		return;
	}

	public static void sendAsync(Context context, JSONArray dataCache,
			String url) {
		if (context == null) {
			Logger.debug(TAG, STRINGS[57]);
			return;
		}
		if ((dataCache != null) && (dataCache.length() > 0)) {
			// The url argument is passed unchanged to the task; null or empty data is logged and
			// dropped.
			executor.execute(new ReportTask(context, dataCache, url));
		} else {
			Logger.debug(TAG, STRINGS[56]);
		}
	}

	public static void reportObject(Context context, JSONObject jObj) {
		JSONArray dataCache = new JSONArray().put(jObj);
		sendAsync(context, dataCache, "");
	}

	public static void reportObjectWithTag(Context context, JSONObject jObj,
			String tag) {
		JSONArray dataCache = new JSONArray().put(jObj);
		// The tag travels in the url parameter of sendAsync.
		sendAsync(context, dataCache, tag);
	}

	private static void restoreCache(Context context, JSONObject json,
			ArrayList<JSONArray> dataArrList) {
		JSONArray array = new JSONArray();
		// With no batches left the cache is cleared, but the code below still writes json with an
		// empty entry array.
		if (dataArrList.size() <= 0) {
			clearCache(context);
		} else {
			// Remaining batches are flattened back into one array in batch order. json may already
			// hold the fields that fillCommonFields added, and they are saved along with it.
			for (int i = 0; i < dataArrList.size(); i++) {
				JSONArray arr = dataArrList.get(i);
				for (int j = 0; j < arr.length(); j++) {
					if (arr.optJSONObject(j) != null) {
						array.put(arr.optJSONObject(j));
					}
				}
			}
		}

		try {
			json.put(STRINGS[5], array);
		} catch (JSONException localJSONException) {
		}
		cache = json;
		writeCache(context, STRINGS[0], json);
	}

	static void dropSentBatch(Context context, JSONObject json, JSONArray sent,
			ArrayList<JSONArray> dataArrList) {
		// With a single batch in the list, the whole cache is cleared without checking that sent
		// is that batch. When sent is null and the list has several batches, nothing changes.
		if (dataArrList.size() == 1) {
			clearCache(context);
		} else if ((sent != null) && (dataArrList.size() > 1)) {
			// The sent batch is removed from the caller's list, so later outcomes in sendWithCache
			// work on the reduced list.
			dataArrList.remove(sent);

			JSONArray array = new JSONArray();
			for (int i = 0; i < dataArrList.size(); i++) {
				JSONArray arr = dataArrList.get(i);
				for (int j = 0; j < arr.length(); j++) {
					if (arr.optJSONObject(j) != null) {
						array.put(arr.optJSONObject(j));
					}
				}
			}

			try {
				json.put(STRINGS[5], array);
			} catch (JSONException localJSONException) {
			}
			cache = json;
			writeCache(context, STRINGS[0], json);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException localIOException) {
		}
	}

	public static boolean writeCache(Context context, String filename,
			JSONObject jsonCache) {
		boolean result = false;
		if (StringUtils.isEmpty(filename)) {
			Logger.debug(TAG, STRINGS[6]);
			return false;
		}

		String logName = getFileName(filename);

		if (context == null) {
			Logger.debug(TAG, STRINGS[53] + logName);
			return false;
		}

		FileOutputStream stream = null;
		synchronized (lock) {
			String logString = "";
			// A null jsonCache writes empty content, which leaves an empty file. Only the main
			// cache file is dumped to the verbose log.
			if (jsonCache != null) {
				logString = jsonCache.toString();
				if (filename.equals(STRINGS[0])) {
					try {
						Logger.verbose(TAG, STRINGS[50] + jsonCache.toString(1));
					} catch (Exception e) {
						Logger.debug(TAG, STRINGS[52], e);
					}
				}
			}
			try {
				// MODE_PRIVATE replaces the file's contents instead of appending. result becomes
				// true only after the write succeeds.
				stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				stream.write(logString.getBytes(STRINGS[14]));
				result = true;
			} catch (FileNotFoundException e) {
				Logger.debug(TAG, STRINGS[23] + logName
						+ STRINGS[48] + e.getMessage());
			} catch (UnsupportedEncodingException e) {
				Logger.debug(TAG, STRINGS[18] + logName
						+ STRINGS[46] + e.getMessage());
			} catch (IOException e) {
				Logger.debug(TAG, STRINGS[47] + logName
						+ STRINGS[46] + e.getMessage());
			} catch (NullPointerException e) {
				Logger.debug(TAG, STRINGS[51]
						+ logName + STRINGS[49] + e.getMessage());
			} finally {
				closeQuietly(stream);
			}
			return result;
		}
	}

	private static boolean fillCommonFields(JSONObject content, Context context)
			throws JSONException {
		// Returns false when uid is 0 or the device id is empty, and content keeps whatever fields
		// were already added.
		content.put(STRINGS[30], "");
		long uid = DataStore.getUid(context);
		if (uid == 0L) {
			Logger.error(TAG, STRINGS[31]);
			return false;
		}
		content.put(STRINGS[35], uid);
		String deviceId = DeviceUtils.resolveDeviceId(context);
		if (StringUtils.isEmpty(deviceId)) {
			Logger.error(TAG, STRINGS[29]);
			return false;
		}
		content.put(STRINGS[37], deviceId);
		// content goes to Encryptor after uid and device id are set; the fields below are added
		// after that call.
		Encryptor.getInstance().encrypt(content);
		content.put(STRINGS[36], STRINGS[33]);

		String userSign = PreferenceHelper.getUserSign("");
		// A missing user sign or app id is only logged and does not stop the send.
		if (!StringUtils.isEmpty(userSign)) {
			content.put(STRINGS[28], userSign);
		} else {
			Logger.notice(TAG, STRINGS[32]);
		}

		if (!StringUtils.isEmpty(AppHolder.appId)) {
			content.put(STRINGS[38], AppHolder.appId);
		} else {
			Logger.notice(TAG, STRINGS[34]);
		}

		return true;
	}

	private static String getUrl() {
		if (StringUtils.isEmpty(address)) {
			address = setUrl(DataStore.getReportUrl());
		}
		return address;
	}

	private static void clearCache(Context context) {
		cache = null;
		// If emptying the file fails, the code falls back to deleting it.
		boolean result = writeCache(context, STRINGS[0], null);
		if (!result) {
			try {
				boolean delete = context.deleteFile(getFileName(STRINGS[0]));
				if (delete)
					Logger.error(TAG, STRINGS[13] + getFileName(STRINGS[0]));
			} catch (IllegalArgumentException e) {
				Logger.error(TAG, STRINGS[12] + e.getMessage());
			} catch (Exception e) {
				Logger.error(TAG, STRINGS[12] + e.getMessage());
			}
		}
	}

	// Merges the new data into the local cache; when a connection is available
	// the cache is sent in batches and updated according to each response.
	static void sendWithCache(Context context, JSONArray data, String tag) {
		// When the cache is loaded, json is the same object as cache, so appending below changes
		// the in-memory cache directly.
		if (cache == null) {
			cache = readCache(context, STRINGS[0]);
		}
		JSONObject json = cache;
		if (json == null) {
			json = new JSONObject();
		}
		JSONArray cached = json.optJSONArray(STRINGS[5]);
		if (cached == null) {
			cached = new JSONArray();
		}
		try {
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					cached.put(data.get(i));
				}
			}
			// When offline, the merged entries are saved and nothing is sent. A JSONException in
			// this block falls through to the sending code.
			if (!DeviceUtils.isNetworkConnected(context)) {
				json.put(STRINGS[5], cached);
				writeCache(context, STRINGS[0], json);
				return;
			}
		} catch (JSONException localJSONException) {
		}

		if (cached.length() > 0) {
			// The 40960 argument is not read by splitJsonArray. remaining starts as a copy of
			// every batch and is reduced as batches are handled.
			ArrayList<JSONArray> batches = splitJsonArray(cached, 40960);
			ArrayList<JSONArray> remaining = new ArrayList<JSONArray>();
			remaining.addAll(batches);
			try {
				Logger.debug(TAG, STRINGS[45]
						+ cached.toString().getBytes(STRINGS[4]).length);
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			}
			Logger.debug(TAG, STRINGS[60] + batches.size() + STRINGS[61]);
			boolean stop = false;
			for (int i = 0; i < batches.size(); i++) {
				JSONArray batch = batches.get(i);
				// The stop flag set by a 401 response ends the loop at the start of the next
				// batch.
				if (stop) {
					return;
				}
				if (batch.length() <= 0) {
					remaining.remove(batch);
					continue;
				}
				try {
					// json is reused as the envelope for every batch: its entry array is replaced
					// each time, and the common fields from earlier batches stay.
					json.put(STRINGS[5], batch);
				} catch (JSONException e) {
					Logger.debug(TAG, STRINGS[42] + e);
					dropSentBatch(context, json, batch, remaining);
					continue;
				}
				try {
					if (!fillCommonFields(json, context)) {
						restoreCache(context, json, remaining);
						return;
					}
				} catch (Exception e) {
					Logger.debug(TAG, STRINGS[40] + e);
					restoreCache(context, json, remaining);
					return;
				}
				if (json != null) {
					try {
						Logger.dump(TAG, STRINGS[39] + json.toString(1));
					} catch (JSONException e) {
						Logger.dump(TAG, STRINGS[39] + json.toString());
					}
				}
				int responseCode = HttpReporter.send(context, json, true);
				if (!TextUtils.isEmpty(tag)
						&& tag.equals(SdkType.JANALYTICS.name())) {
					Logger.info(TAG, tag + STRINGS[63]
							+ (responseCode == HttpURLConnection.HTTP_OK ? STRINGS[64] : STRINGS[62]));
				}
				// Codes -2 to -5 and 200 drop the batch. Codes -1, 404, 429 and 500 save all
				// remaining batches but do not stop the loop, so later batches are still tried.
				// 401 discards the cache. Any other code leaves the batch in remaining without
				// rewriting the file.
				switch (responseCode) {
				case -5:
				case -4:
				case -3:
				case -2:
					dropSentBatch(context, json, batch, remaining);
					break;
				case -1:
				case HttpURLConnection.HTTP_NOT_FOUND:
				case 429:
				case HttpURLConnection.HTTP_INTERNAL_ERROR:
					restoreCache(context, json, remaining);
					break;
				case HttpURLConnection.HTTP_OK:
					dropSentBatch(context, json, batch, remaining);
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					clearCache(context);
					stop = true;
					break;
				default:
					break;
				}
			}
		}
	}

	public static boolean isSameUrl(String url) {
		// address is refreshed through getUrl first; an empty url or an empty address gives false.
		address = getUrl();
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		if (StringUtils.isEmpty(address)) {
			return false;
		}
		return url.equals(address);
	}

	public static String buildUrlWithPath(String path) {
		try {
			// Same as buildUrl, but it appends the given path instead of postfix and logs nothing
			// when the host fails to resolve.
			InetAddress.getByName(STRINGS[1]);
		} catch (Exception e) {
			return getUrl();
		}

		StringBuilder sb = new StringBuilder(STRINGS[3]);
		sb.append(STRINGS[1]);
		sb.append(path);
		return sb.toString();
	}

	public static String base64Encode(String value) {
		String result = null;
		try {
			// Uses the platform default charset and produces URL-safe output with no line breaks.
			// A null value is caught and gives null.
			result = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
		} catch (Exception localException) {
			Logger.error(STRINGS[55], STRINGS[54]);
		}

		return result;
	}

	private static String gzipEncode(String value) {
		String result = null;
		byte[] bResult = null;
		try {
			byte[] ret = value.getBytes(STRINGS[14]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream gzip = new GZIPOutputStream(baos);
			gzip.write(ret);
			// The gzip stream must be closed before the bytes are read so the compressed trailer
			// is written out; any failure returns null.
			gzip.close();
			bResult = baos.toByteArray();
			baos.close();
			result = DeviceUtils.encodeBytes(bResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getFileName(String filename) {
		String logName = null;
		// Maps a file name to a log label: the cache file gets STRINGS[8], any other file gets
		// STRINGS[7], and an empty name gives null.
		if (StringUtils.isEmpty(filename)) {
			Logger.debug(TAG, STRINGS[6]);
		} else if (filename.equals(STRINGS[0])) {
			logName = STRINGS[8];
		} else {
			logName = STRINGS[7];
		}

		return logName;
	}
}
