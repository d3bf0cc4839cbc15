/*
 * Receives signal strength updates for a CellMonitor, stores the strength on the monitor, runs its
 * legacy cell location collection and then unregisters itself, so one registration yields one
 * collection round.
 */
package cn.jiguang.cell.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import cn.jiguang.log.Logger;

import org.json.JSONArray;

final class SignalListener extends PhoneStateListener {
    private static final String[] STRINGS;
    /**
     * The monitor whose signalStrength field this listener writes and whose listener registration
     * it removes.
     */
    final CellMonitor owner;

    public SignalListener(CellMonitor monitor) {
        this.owner = monitor;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Stores the GSM signal value as reported, without conversion; collectFromCellLocation
        // uses it as the serving cell's signal.
        this.owner.signalStrength = signalStrength.getGsmSignalStrength();
        JSONArray jCells = new JSONArray();
        // A fresh array per update means each round caches only the cells read during that round.
        CellMonitor.collectFromCellLocation(this.owner, jCells);
        Logger.warn(STRINGS[1], STRINGS[0] + this.owner.signalStrength);
        // Unregistering after the first update keeps later signal changes from starting further
        // rounds; stopListening catches its own exceptions.
        this.owner.stopListening();
    }

    // Decodes the obfuscated string table.
    static {
        // Fills a two-entry table with the same per-character XOR scheme as CellMonitor, using
        // keys 100, 19, 115, 92 and 105 for indexes modulo 5; result and table refer to the same
        // array.
        String[] table = new String[2];
        String encoded = "";
        int step = -1;
        String[] result = table;
        int slot = 0;
        next: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int done;
            if (length == 1) {
                pos = 0;
                done = 0;
            } else {
                pos = 0;
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 100;
                                break;
                            case 1:
                                key = 19;
                                break;
                            case 2:
                                key = 115;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 105;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                if (length <= pos) {
                    String plain = new String(chars).intern();
                    // The first pass (step -1) fills slot 0, the second fills slot 1 and publishes
                    // the table, ending the loop.
                    switch (step) {
                        case 0:
                            table[slot] = plain;
                            STRINGS = result;
                            break next;
                        default:
                            table[slot] = plain;
                            encoded = "";
                            slot = 1;
                            table = result;
                            step = 0;
                            continue next;
                    }
                }
                done = 0;
            }
        }
    }
}
