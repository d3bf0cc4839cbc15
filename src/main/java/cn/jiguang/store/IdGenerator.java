/*
 * Hands out small sequence ids kept in SharedPreferences. init opens the preference file named
 * keys[1], and each nextId call reads the last id under keys[0], advances it and writes it back.
 * When no id is stored or init has not run, the sequence starts from a random seed. Without
 * preferences nothing is saved between calls, so ids can repeat.
 */
package cn.jiguang.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public final class IdGenerator {
    private static final String[] keys;
    /**
     * Stays null until init; until then nextId returns an unsaved random-based id on every call.
     */
    private static SharedPreferences prefs;

    static {
        // Fills slot 0 through the default branch and slot 1 through case 0, then stops.
        String[] enc = new String[2];
        int slot = 0;
        String v = "";
        int cur = -1;
        // Decodes the obfuscated preference keys into the string table.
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
                        local[pos] = (char) (c ^
                                (off % 5 == 0 ? 0x43 :
                                        (off % 5 == 1 ? 0x4C :
                                                (off % 5 == 2 ? 0x40 :
                                                        (off % 5 == 3 ? 0x6D : 0x4A)))));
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
        keys = enc;
    }

    /**
     * synchronized turns the read, advance and commit into one step within the process, so two
     * threads cannot get the same successor. -1 marks that nothing is stored; advance never
     * returns it because its results lie in 0..32766.
     */
    public static synchronized long nextId() {
        long id;
        if (prefs == null) {
            id = -1;
        } else {
            id = prefs.getLong(keys[0], -1);
            if (id != -1) {
                id = advance(id);
                // commit writes synchronously, so the new id is saved before it is returned.
                prefs.edit().putLong(keys[0], id).commit();
            }
        }
        if (id == -1) {
            Random rnd = new Random();
            // The seed is 0..32766 from nextInt(32767), and advance turns it into the first id.
            id = advance(Math.abs(rnd.nextInt(32767)));
            if (prefs != null) {
                prefs.edit().putLong(keys[0], id).commit();
            }
        }
        return id;
    }

    private static long advance(long id) {
        // Even ids step by 1 and odd ids by 2, so results stay odd except when the sum reaches
        // 32767 and wraps to 0, which then steps to 1. Examples: 4 gives 5, 5 gives 7, and 32765
        // gives 0.
        id = id % 2L == 0L ? 1L + id : id + 2L;
        return id % 32767L;
    }

    public static void init(Context ctx) {
        // Only the first call opens the preferences; the Context of later calls is ignored.
        if (prefs == null)
            prefs = ctx.getSharedPreferences(keys[1], Context.MODE_PRIVATE);
    }
}
