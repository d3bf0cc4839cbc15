/*
 * Tracks how long each activity or named page stays in the foreground and groups those stays into
 * sessions. Resume calls stamp startTime and mark a page open. Pause calls stamp endTime, append a
 * PageRecord of whole seconds and hand a task to one background executor. processSessionStart
 * compares the gap between the last end and the new start with sessionTimeout to decide whether a
 * new session begins, then reports the new session info together with the cached previous one.
 * processSessionEnd persists the end time and folds the page records into a JSON cache. Changes to
 * pageRecords and the cache happen inside synchronized(lock).
 */
package cn.jiguang.sdk.session;

import android.app.Application;
import android.content.Context;

import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.register.ReportCache;
import cn.jiguang.sdk.prefs.SessionPrefs;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.PreferenceHelper;
import cn.jiguang.thread.UuidHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {
    // String table, XOR-decoded with a five-value rolling key when the class loads.
    static final String[] strings;

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                // The key value depends only on position % 5, so it repeats every five characters;
                // position 7, for example, gives 7 % 5 = 2 and mask 67. Applying the same XOR
                // twice restores a character.
                switch (position % 5) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 67;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[position] = (char) (mask ^ chars[position]);
                position++;
            }
            // Interning makes equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    private static volatile SessionTracker instance = null;
    /**
     * A single-thread executor runs the submitted tasks one at a time in the order the callbacks
     * submit them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String currentPage = null;
    String sessionId = null;
    ArrayList<PageRecord> pageRecords = new ArrayList<>();
    /**
     * Measured in seconds; it is multiplied by 1000 wherever it is compared with the millisecond
     * timestamps below.
     */
    long sessionTimeout = 30L;
    /**
     * Both timestamps are milliseconds from System.currentTimeMillis, set by the resume and pause
     * callbacks.
     */
    long startTime = 0L;
    long endTime = 0L;
    boolean newSession = false;
    /**
     * While true, the next session-start check compares against the end time persisted in
     * preferences rather than the in-memory endTime.
     */
    boolean firstRun = true;
    /**
     * While true, the next session end first merges page durations already saved in the cache.
     */
    boolean firstLoad = true;
    /**
     * Prevents a second resume without a pause, or a second pause without a resume, from recording
     * anything.
     */
    private boolean pageOpen = false;
    /**
     * When false, checkContext rejects every activity callback.
     */
    private boolean sdkEnabled = true;
    /**
     * Start of the last activity stay. processSessionEnd uses it as the session start when no
     * start is stored.
     */
    long savedStartTime = 0L;
    public static boolean started = false;
    public static boolean stopped = false;
    private WeakReference<JSONObject> cachedSessionRef = null;
    /**
     * In-memory copy of the cached session JSON. loadCache fills it from ReportCache, and
     * processSessionStart clears it after reporting.
     */
    JSONObject sessionCache = null;
    final Object lock = new Object();

    private SessionTracker() {
    }

    /**
     * Creates the shared tracker on the first call and returns the same instance afterwards.
     */
    public static SessionTracker getInstance() {
        if (null == instance) {
            synchronized (SessionTracker.class) {
                instance = new SessionTracker();
            }
        }

        return instance;
    }

    /**
     * Stores startTime as the session start, then builds the id input from the configured value,
     * the device id and savedTime, skipping empty parts. For "ab", "cd" and 5000 the digest input
     * is "abcd5000". The id is persisted before the session check, so it changes even when null is
     * returned.
     */
    private JSONObject buildSessionInfo(Context context, long savedTime) {
        SessionPrefs.getInstance().putLong(context, strings[7], this.startTime);
        StringBuilder sb = new StringBuilder();
        String appKey = DeviceUtils.resolveConfiguredValue(context);
        if(!StringUtils.isEmpty(appKey)) {
            sb.append(appKey);
        }

        String deviceId = DeviceUtils.resolveDeviceId(context);
        if(!StringUtils.isEmpty(deviceId)) {
            sb.append(deviceId);
        }

        sb.append(savedTime);
        this.sessionId = DeviceUtils.digestHex(sb.toString());
        SessionPrefs.getInstance().putString(context, strings[5], this.sessionId);
        JSONObject sessionInfoObj = new JSONObject();

        try {
            // Returns null when DataStore has no session or a JSON put fails, and
            // processSessionStart then reports without this entry.
            if(!DataStore.hasSession(context)) {
                Logger.info(strings[2], strings[22]);
                return null;
            } else {
                putDeviceIds(sessionInfoObj);
                sessionInfoObj.put(strings[0], DataStore.getUid(context));
                sessionInfoObj.put(strings[5], this.sessionId);
                sessionInfoObj.put(strings[21], strings[23]);
                return sessionInfoObj;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    // Decides whether a new session starts; if so, reports the new session together with the cached previous one.
    static void processSessionStart(SessionTracker tracker, Context context) {
        // Without a DataStore session nothing is decided, so newSession and sessionId keep their
        // previous values.
        boolean isNewSession = false;
        if (!DataStore.hasSession(context)) {
            Logger.info(strings[2], strings[26]);
        } else {
            if (tracker.firstRun) {
                tracker.firstRun = false;
                Logger.debug(strings[2], strings[28]);
                // The -1 default means no end time was ever stored, which always counts as a new
                // session.
                long lastEndTime = SessionPrefs.getInstance().getLong(context, strings[6], -1L);
                long elapsed = tracker.startTime - lastEndTime;
                // With the timeout at 30, the limit is 30000 ms. A start at 100000 after a stored
                // end at 60000 gives 40000 > 30000, so a new session begins.
                if (lastEndTime == -1L || elapsed > tracker.sessionTimeout * 1000L) {
                    isNewSession = true;
                }
            } else if (tracker.startTime - tracker.endTime > tracker.sessionTimeout * 1000L) {
                isNewSession = true;
            }
            tracker.newSession = isNewSession;
            if (tracker.newSession) {
                Logger.debug(strings[2], strings[27]);
                JSONArray reports = new JSONArray();
                JSONObject sessionInfo = tracker.buildSessionInfo(context, tracker.startTime);
                if (sessionInfo != null) {
                    reports.put(sessionInfo);
                }
                JSONObject cachedSession;
                // Holding lock keeps processSessionEnd from rewriting the cache while the previous
                // session is taken out of it.
                synchronized (tracker.lock) {
                    cachedSession = tracker.loadCache(context);
                    if (cachedSession != null && cachedSession.length() > 0) {
                        try {
                            // Tags the previous session with the strings[29] type and the current
                            // uid before it is reported.
                            cachedSession.put(strings[21], strings[29]);
                            cachedSession.put(strings[0], DataStore.getUid(context));
                        } catch (Exception e) {
                        }
                        // Clears the stored cache, the in-memory copy and the page list, so the
                        // previous session's pages are not reported again with the next one.
                        ReportCache.writeCache(context, strings[8], null);
                        tracker.sessionCache = null;
                        tracker.pageRecords = new ArrayList<>();
                    }
                }
                if (cachedSession != null && cachedSession.length() > 0) {
                    reports.put(cachedSession);
                }
                // The new session info comes first in the array, followed by the previous session
                // if one was cached.
                ReportCache.reportData(context, reports);
            } else {
                // A continuing session reuses the id persisted by the last buildSessionInfo.
                tracker.sessionId = SessionPrefs.getInstance().getString(context, strings[5], null);
            }
        }
    }

    /**
     * Stores pieces 0 and 1 of the UuidHelper string, split on an empty pattern, under keys
     * strings[24] and strings[25]. The JSONException from put is passed to the caller.
     */
    private static void putDeviceIds(JSONObject jo) throws JSONException {
        String uuidString = UuidHelper.getUuid();
        String mostSigBits = uuidString.split("")[0];
        String leastSigBits = uuidString.split("")[1];
        jo.put(strings[24], mostSigBits);
        jo.put(strings[25], leastSigBits);
    }

    // Stores the end time and merges the recorded page durations into the cached session.
    static void processSessionEnd(SessionTracker tracker, Context context) {
        // With a null context nothing is stored or cached.
        if (context != null) {
            synchronized (tracker.lock) {
                // Key strings[6] is the end time that processSessionStart reads on its first run.
                SessionPrefs.getInstance().putLong(context, strings[6], tracker.endTime);
                SessionPrefs.getInstance().putLong(context, strings[1], tracker.endTime);
                // Only on the first end after loading, and only for a continuing session, are the
                // page durations from the saved cache restored.
                if (tracker.firstLoad) {
                    tracker.firstLoad = false;
                    if (!tracker.newSession && tracker.loadCache(context) != null) {
                        JSONArray savedPages = tracker.loadCache(context).optJSONArray(strings[4]);
                        if (savedPages != null) {
                            ArrayList<PageRecord> restoredRecords = new ArrayList<>();
                            for (int index = 0; index < savedPages.length(); index++) {
                                try {
                                    JSONObject savedPage = savedPages.optJSONObject(index);
                                    if (savedPage != null) {
                                        // Each saved page is an object whose first key is the page
                                        // name and whose value is its seconds. An entry that
                                        // cannot be read is logged and skipped.
                                        Iterator<String> keys = savedPage.keys();
                                        if (keys.hasNext()) {
                                            String pageName = keys.next();
                                            long stayTime = savedPage.getLong(pageName);
                                            restoredRecords.add(new PageRecord(pageName, stayTime));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(strings[2], e.getMessage());
                                }
                            }
                            // Restored pages come before the pages recorded in memory, keeping
                            // their chronological order in the rebuilt list.
                            restoredRecords.addAll(tracker.pageRecords);
                            tracker.pageRecords = new ArrayList<>();
                            tracker.pageRecords.addAll(restoredRecords);
                        }
                    }
                }
                JSONObject cache = tracker.loadCache(context);
                if (cache == null) {
                    cache = new JSONObject();
                }
                // Every record becomes a one-key object, so (A,12) and (B,3) give
                // [{"A":12},{"B":3}].
                JSONArray pages = new JSONArray();
                for (int index = 0; index < tracker.pageRecords.size(); index++) {
                    PageRecord pageRecord = tracker.pageRecords.get(index);
                    JSONObject page = new JSONObject();
                    try {
                        page.put(pageRecord.pageName, pageRecord.stayTime);
                        pages.put(page);
                    } catch (JSONException e) {
                    }
                }
                // With no records, any pages array already in the cache is left as it was.
                if (pages.length() > 0) {
                    try {
                        cache.put(strings[4], pages);
                    } catch (JSONException e) {
                    }
                }
                if (cache.length() > 0) {
                    try {
                        long sessionStart = SessionPrefs.getInstance().getLong(context, strings[7], 0L);
                        // The 10-second default applies only when no start is stored and the
                        // elapsed time is not positive.
                        long duration = 10L;
                        if (sessionStart == 0L) {
                            // With no stored start, endTime 50000 and savedStartTime 20000 give 30
                            // seconds, and 20000 becomes the stored start. With a stored start of
                            // 20000 and endTime 95000, the else branch gives 75.
                            long elapsed = tracker.endTime - tracker.savedStartTime;
                            if (elapsed > 0L) {
                                duration = elapsed / 1000L;
                            }
                            SessionPrefs.getInstance().putLong(context, strings[7], tracker.savedStartTime);
                        } else {
                            duration = (tracker.endTime - sessionStart) / 1000L;
                        }
                        cache.put(strings[9], duration);
                        cache.put(strings[0], DataStore.getUid(context));
                        cache.put(strings[5], tracker.sessionId);
                        putDeviceIds(cache);
                    } catch (Exception e) {
                    }
                    // Keeping the merged object in memory lets later loadCache calls skip reading
                    // ReportCache.
                    tracker.sessionCache = cache;
                    if (tracker.sessionCache != null) {
                        try {
                            // Passes the byte length of the JSON, encoded with the charset named
                            // by strings[3], to trimCache before the cache is written.
                            ReportCache.trimCache(context, tracker.sessionCache.toString().getBytes(strings[3]).length);
                        } catch (UnsupportedEncodingException e) {
                        } catch (Exception e) {
                            Logger.error(strings[2], e.getMessage());
                        }
                    }
                    ReportCache.writeCache(context, strings[8], cache);
                }
            }
        }
    }

    /**
     * Rejects the call when the tracker is disabled, the context is null, or it is an Application.
     * The activity callbacks use the context's class name as the page name, and fromFunction is
     * added to the public warning.
     */
    private boolean checkContext(Context context, String fromFunction) {
        if(!this.sdkEnabled) {
            Logger.warn(strings[2], strings[16]);
            return false;
        } else if(context == null) {
            Logger.warn(strings[2], strings[17]);
            return false;
        } else if(context instanceof Application) {
            Logger.warnPublic(strings[2], new StringBuilder(strings[18]).append(fromFunction).toString());
            return false;
        } else {
            return true;
        }
    }

    /**
     * When ReportCache has nothing, the field stays null and the next call reads again. In this
     * class, callers hold lock while calling it.
     */
    final JSONObject loadCache(Context context) {
        if (this.sessionCache == null) {
            this.sessionCache = ReportCache.readCache(context, strings[8]);
        }

        return this.sessionCache;
    }

    /**
     * Uses the activity's class name as the page name. An exception thrown by execute, such as a
     * rejected task, is discarded, and the page then stays marked open.
     */
    public final void onActivityResume(Context context) {
        if(this.checkContext(context, strings[19])) {
            started = true;

            if(this.pageOpen) {
                Logger.debug(strings[2], strings[20]);
            } else {
                this.pageOpen = true;
                this.startTime = System.currentTimeMillis();
                this.currentPage = context.getClass().getName();
                try {
                    this.executor.execute(new AutoStartTask(this, context));
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Unlike the activity callbacks, this skips checkContext, so the caller's pageName is used as
     * given and the context is not checked.
     */
    public final void onPageResume(Context context, String pageName) {
        if(this.pageOpen) {
            Logger.debug(strings[2], strings[12]);
        } else {
            this.pageOpen = true;
            this.currentPage = pageName;
            this.startTime = System.currentTimeMillis();

            try {
                this.executor.execute(new StartPageTask(this, context));
            } catch (Exception e) {
            }
        }

    }

    /**
     * pageOpen is cleared even when the paused activity is not the recorded page. In that case
     * only a warning is logged and no duration is kept.
     */
    public final void onActivityPause(Context context) {
        if(this.checkContext(context, strings[14])) {
            stopped = true;

            if(!this.pageOpen) {
                Logger.debug(strings[2], strings[15]);
            } else {
                this.pageOpen = false;
                if(this.currentPage != null && this.currentPage.equals(context.getClass().getName())) {
                    this.endTime = System.currentTimeMillis();
                    // Integer division drops the partial second, so 4500 ms gives 4.
                    long stayTime = (this.endTime - this.startTime) / 1000L;
                    PageRecord pageRecord = new PageRecord(this.currentPage, stayTime);
                    synchronized (this.lock) {
                        this.pageRecords.add(pageRecord);
                    }
                    // Copied so that processSessionEnd can fall back to this start when no session
                    // start is stored.
                    this.savedStartTime = this.startTime;

                    try {
                        this.executor.execute(new StopSessionTask(this, context));
                    } catch (Exception e) {
                    }

                } else {
                    Logger.warn(strings[2], strings[13]);
                }
            }
        }
    }

    /**
     * Matches the pause by pageName and does not update savedStartTime, unlike onActivityPause.
     */
    public final void onPagePause(Context context, String pageName) {
        if(!this.pageOpen) {
            Logger.debug(strings[2], strings[11]);
        } else {
            this.pageOpen = false;
            if(this.currentPage != null && this.currentPage.equals(pageName)) {
                this.endTime = System.currentTimeMillis();
                long stayTime = (this.endTime - this.startTime) / 1000L;
                PageRecord pageRecord = new PageRecord(this.currentPage, stayTime);
                synchronized (this.lock) {
                    this.pageRecords.add(pageRecord);
                }

                try {
                    this.executor.execute(new StopPageTask(this, context));
                } catch (Exception e) {
                }
            } else {
                Logger.warnPublic(strings[2], strings[10]);
            }
        }

    }

    /**
     * Records the open page's duration up to now and submits a save task while pageOpen stays
     * true. Any exception, including one from execute, is discarded.
     */
    public final void saveSession(Context ctx) {
        try {
            if(this.currentPage != null && this.pageOpen) {
                this.endTime = System.currentTimeMillis();
                long stayTime = (this.endTime - this.startTime) / 1000L;
                PageRecord pageRecord = new PageRecord(this.currentPage, stayTime);
                synchronized (this.lock) {
                    this.pageRecords.add(pageRecord);
                }
                this.executor.execute(new SaveSessionTask(this, ctx));
            }
        } catch (Exception e) {
        }
    }

}
