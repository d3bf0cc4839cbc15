/*
 * Shares one writable and one read-only SQLite connection among callers by counting references.
 * acquire opens the requested connection through getWritableDatabase or getReadableDatabase and
 * increments that side's count. release decrements the count and closes the connection when the
 * count reaches zero or the connection is already gone. The read side first opens the writable
 * connection so SQLiteOpenHelper can create or upgrade the file. It then opens the file again
 * read-only and checks the file's version. Each side has its own lock, and the read path takes
 * writeLock while it holds readLock.
 */
package cn.jiguang.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public abstract class CountedDbHelper extends SQLiteOpenHelper {
    /**
     * Message parts filled by the static initializer and joined into the version-mismatch
     * exception text in getReadableDatabase.
     */
    private static final String[] strings;
    private final Object readLock;
    private final Context appContext;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final String databaseName;
    /**
     * Count of outstanding acquire(false) calls; it is reset to 0 when the read-only connection is
     * reopened or closed.
     */
    private volatile int readRefs;
    /**
     * Count of outstanding acquire(true) calls; it is reset to 0 when the writable connection is
     * reopened or closed.
     */
    private volatile int writeRefs;
    private final Object writeLock;
    /**
     * A read-only connection opened directly on the database file, separate from the helper's own
     * connection held in writeDb.
     */
    private volatile SQLiteDatabase readDb;
    private volatile SQLiteDatabase writeDb;
    private final int version;

    static {
        // Fills slots 0, 1 and 2 in that order: cur starts at -1, so the default branch stores
        // slot 0, case 0 stores slot 1, and case 1 stores slot 2 and leaves the loop.
        String[] enc = new String[3];
        int slot = 0;
        String v = "";
        int cur = -1;
        // Decodes the obfuscated message parts into the string table.
        outer:
        while (true) {
            final char[] chars = v.toCharArray();
            int len = chars.length;
            int pos = 0;
            boolean cont = len != 1;
            while (true) {
                if (!cont) {
                    int off = pos;
                    char[] local = chars;
                    while (true) {
                        char c = local[pos];
                        // Each character is XORed with one of five constants chosen by its index
                        // modulo 5, so index 7 uses the constant for remainder 2. Every character
                        // is changed exactly once before len <= pos finishes the piece.
                        local[pos] = (char) (c ^
                                (off % 5 == 0 ? 0x1A :
                                        (off % 5 == 1 ? 0x54 :
                                                (off % 5 == 2 ? 0x06 :
                                                        (off % 5 == 3 ? 0x43 : 0x75)))));
                        pos = off + 1;
                        if (len != 0) {
                            break;
                        }
                        local = chars;
                        off = pos;
                        pos = len;
                    }
                    cont = true;
                    continue;
                }
                if (len <= pos) {
                    final String decoded = new String(chars).intern();
                    switch (cur) {
                        case 0:
                            enc[slot] = decoded;
                            cur = 1;
                            slot = 2;
                            v = "";
                            continue outer;
                        case 1:
                            enc[slot] = decoded;
                            break outer;
                        default:
                            enc[slot] = decoded;
                            cur = 0;
                            slot = 1;
                            v = "";
                            continue outer;
                    }
                }
                cont = false;
            }
        }

        strings = enc;
    }

    public CountedDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The same number goes to super and into version, and getReadableDatabase checks the
        // read-only file against it. Changing one without the other makes every read open throw.
        super(context, name, null, 1);
        this.readRefs = 0;
        this.writeRefs = 0;
        this.writeLock = new Object();
        this.readLock = new Object();
        this.appContext = context;
        this.databaseName = name;
        this.version = 1;
        this.cursorFactory = null;
    }

    /**
     * Returns false without counting when opening fails. On success the caller holds one reference
     * and must balance it with release(write). Holding the lock across the open and the increment
     * keeps a concurrent release from closing the connection in between.
     */
    public final boolean acquire(boolean write) {
        try {
            if (write) {
                synchronized (writeLock) {
                    getWritableDatabase();
                    writeRefs++;
                }
            } else {
                synchronized (readLock) {
                    getReadableDatabase();
                    readRefs++;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Closes the database once its last reference is released.
    public final void release(boolean write) {
        if (write) {
            synchronized (writeLock) {
                boolean inactive;
                // Because || stops at the first true test, the decrement runs only on an open
                // connection; a missing or closed connection is just cleared. Example: two
                // acquire(true) calls give 2, the first release leaves 1 and the connection open,
                // and the second reaches 0 and closes it.
                if (writeDb == null || !writeDb.isOpen() || --writeRefs <= 0) {
                    inactive = true;
                } else {
                    inactive = false;
                }
                if (inactive) {
                    writeRefs = 0;
                    if (writeDb != null) writeDb.close();
                    writeDb = null;
                }
            }
        } else {
            synchronized (readLock) {
                boolean inactive;
                if (readDb == null || !readDb.isOpen() || --readRefs <= 0) {
                    inactive = true;
                } else {
                    inactive = false;
                }
                if (inactive) {
                    readRefs = 0;
                    if (readDb != null) readDb.close();
                    readDb = null;
                }
            }
        }
    }

    /**
     * Does nothing, so closing the helper leaves both shared connections open; only release closes
     * them.
     */
    @Deprecated
    @Override
    public void close() {
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Double-checked: the unlocked test skips the lock once the connection is open, and the
        // repeat under readLock stops two threads from both opening it.
        if (readDb == null || !readDb.isOpen()) {
            synchronized (readLock) {
                if (readDb == null || !readDb.isOpen()) {
                    try {
                        // A read-only open cannot create or upgrade the file, so the writable
                        // connection is opened first. A failure here is ignored so the read-only
                        // open is still tried on an existing file.
                        getWritableDatabase();
                    } catch (SQLiteException ignored) {
                    }
                    String path = appContext.getDatabasePath(databaseName).getPath();
                    readDb = SQLiteDatabase.openDatabase(path, cursorFactory, SQLiteDatabase.OPEN_READONLY);
                    // A file at another version raises SQLiteException built from strings[2], the
                    // file's version, strings[0], the expected version, strings[1] and the path.
                    if (readDb.getVersion() != version) {
                        throw new SQLiteException(
                                strings[2] + readDb.getVersion()
                                        + strings[0] + version
                                        + strings[1] + path);
                    }
                    readRefs = 0;
                    // onOpen runs on this read-only connection as well as on the helper's own, so
                    // overrides must cope with a database they cannot write.
                    onOpen(readDb);
                }
            }
        }
        return readDb;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (writeDb == null || !writeDb.isOpen()) {
            synchronized (writeLock) {
                if (writeDb == null || !writeDb.isOpen()) {
                    // Drops any count left over from a connection that was closed elsewhere before
                    // reopening.
                    writeRefs = 0;
                    writeDb = super.getWritableDatabase();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Write-ahead logging lets the separate read-only connection read while
                        // this one writes. It exists only from API 11, hence the version check.
                        writeDb.enableWriteAheadLogging();
                    }
                }
            }
        }
        return writeDb;
    }
}
