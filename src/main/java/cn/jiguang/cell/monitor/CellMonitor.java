/*
 * Gathers the device's serving and neighboring cell towers into a deduplicated JSON array and then
 * signals the registered callback, which can read the result through getCachedCells. collectCells
 * first fills the shared operator fields (mcc, mnc, type name, network class, operator name) that
 * buildCellJson copies into every cell object. When getAllCellInfo yields cells, they are
 * filtered, stored and reported at once. Otherwise a SignalListener is registered, and its first
 * signal update runs collectFromCellLocation, which reads the legacy cell location API and
 * reports. stopListening and clearCache undo the registration and the stored result.
 */
package cn.jiguang.cell.monitor;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.jiguang.device.ContextUtils;
import cn.jiguang.log.Logger;
import cn.jiguang.store.PreferenceHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellMonitor {
    /**
     * Text table filled once by the static initializer below; it holds the log tags, log messages,
     * JSON keys, network type names and the system service name that the methods look up by index.
     */
    private static final String[] STRINGS;
    /**
     * Stays null when the constructor's service lookup throws; collectCells and
     * collectFromCellLocation then fail inside their try blocks, and stopListening checks it
     * before use.
     */
    TelephonyManager telephonyManager;
    private Context context;
    private CellCallback callback;
    private SignalListener signalListener;
    private int mcc;
    private int mnc;
    private String networkTypeName;
    private String networkClass;
    private String operatorName;
    /**
     * Written by SignalListener from SignalStrength.getGsmSignalStrength and used as the signal
     * value of the serving cell in collectFromCellLocation; it is 0 until the first signal update
     * arrives.
     */
    int signalStrength;
    /**
     * Result of the last dedupCells run; null before any run and after clearCache, and replaced as
     * a whole on each successful run.
     */
    private JSONArray cachedCells;

    /**
     * Starts every operator field at its "unknown" value (-1 or an empty string) so that cells
     * built before collectCells fills them carry neutral values.
     */
    public CellMonitor(Context context, CellCallback callback) {
        this.mcc = -1;
        this.mnc = -1;
        this.networkTypeName = "";
        this.networkClass = "";
        this.operatorName = "";
        this.telephonyManager = null;
        this.signalStrength = 0;
        this.cachedCells = null;
        this.context = context;

        try {
            this.telephonyManager = (TelephonyManager) this.context.getSystemService(STRINGS[27]);
        } catch (Exception e) {
            Logger.debug(STRINGS[0], STRINGS[26], e);
            // Returning here skips the callback assignment, so a monitor without a telephony
            // service has a null callback and collectCells only logs a warning through
            // notifyListener.
            return;
        }

        this.callback = callback;
    }

    /**
     * Takes the digits after the first three characters of a network operator code; "46001" yields
     * 1 and "310260" yields 260, while codes longer than six characters, or a null, short or
     * non-numeric input, leave the result at -1.
     */
    private static int parseMnc(String simOperator) {
        int mnc = -1;

        try {
            if (simOperator.length() <= 6) {
                mnc = Integer.parseInt(simOperator.substring(3, simOperator.length()));
            }
        } catch (Exception e) {
            Logger.info(STRINGS[0], STRINGS[28], e);
        }

        return mnc;
    }

    /**
     * Builds one cell object by combining the per-call values (rssi, cid, lac) with the operator
     * fields set by collectCells and a value read from PreferenceHelper. Any exception from put is
     * printed and the partly filled object is still returned, so callers never get null from here.
     */
    final JSONObject buildCellJson(int rssi, int cid, int lac) {
        JSONObject jCell = new JSONObject();

        try {
            jCell.put(STRINGS[9], this.mnc);
            jCell.put(STRINGS[2], cid);
            jCell.put(STRINGS[10], this.networkTypeName);
            jCell.put(STRINGS[1], rssi);
            jCell.put(STRINGS[7], this.mcc);
            jCell.put(STRINGS[6], this.operatorName);
            jCell.put(STRINGS[3], lac);
            jCell.put(STRINGS[8], this.networkClass);
            String storedKey = STRINGS[5];
            // The stored preference value is logged and added to every cell, so identical towers
            // read at different stored values no longer match during deduplication.
            long storedValue = PreferenceHelper.getStoredValue();
            Logger.debug(STRINGS[0], STRINGS[4] + storedValue);
            jCell.put(storedKey, storedValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jCell;
    }

    /**
     * netType is 0 for LTE, 1 for GSM, 2 for CDMA and 3 for WCDMA, as passed by collectCells. LTE
     * and WCDMA cells need cid below 268435455 (0xFFFFFFF), GSM and CDMA cells need cid below
     * 0xFFFF (65535); otherwise null is returned. Example: a GSM cell with cid 70000 gives null,
     * an LTE cell with the same cid is built.
     */
    private JSONObject buildCellJsonIfValid(int rssi, int cid, int lac, int netType) {
        return cid < 268435455 && (netType == 0 || netType == 3) ? this.buildCellJson(rssi, cid, lac) : (cid < 0xFFFF && (netType == 1 || netType == 2) ? this.buildCellJson(rssi, cid, lac) : null);
    }

    // Collects the serving cell and neighboring cells from the legacy cell location API.
    static void collectFromCellLocation(CellMonitor monitor, JSONArray jCells) {
        // Called from SignalListener with a fresh empty array; when the location is null nothing
        // is added, cached or reported.
        CellLocation cl;

        try {
            cl = monitor.telephonyManager.getCellLocation();
        } catch (Exception e) {
            e.printStackTrace();
            cl = null;
        }

        // Only GSM and CDMA locations add a serving cell; for CDMA the base station id takes the
        // cid slot and the network id the lac slot. The serving cell is built without the id range
        // check that neighbors and getAllCellInfo cells go through.
        if (cl != null) {
            int lac;
            int cid;
            try {
                if (cl instanceof GsmCellLocation) {
                    GsmCellLocation gl = (GsmCellLocation) cl;
                    cid = gl.getCid();
                    lac = gl.getLac();
                    jCells.put(monitor.buildCellJson(monitor.signalStrength, cid, lac));
                } else if (cl instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaLocation = (CdmaCellLocation) cl;
                    cid = cdmaLocation.getBaseStationId();
                    lac = cdmaLocation.getNetworkId();
                    jCells.put(monitor.buildCellJson(monitor.signalStrength, cid, lac));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This call sits outside any try block here, so an exception from it reaches the
            // caller, SignalListener.onSignalStrengthsChanged.
            List<NeighboringCellInfo> nis = monitor.telephonyManager.getNeighboringCellInfo();
            if (nis != null) {
                for (NeighboringCellInfo ni : nis) {
                    // Turns the neighbor's reported ASU value into dBm with -113 + 2 * asu; an ASU
                    // of 10 gives -93. The serving cell's value is passed on unconverted.
                    int rssi = -113 + 2 * ni.getRssi();
                    cid = ni.getCid();
                    lac = ni.getLac();
                    // Neighbors with cid of 0xFFFF (65535) or more are dropped, the same limit
                    // buildCellJsonIfValid applies to GSM and CDMA cells.
                    if (cid < 0xFFFF) {
                        jCells.put(monitor.buildCellJson(rssi, cid, lac));
                    }
                }
            }

            // Dedup runs before the notification because the callback is expected to read the
            // result via getCachedCells.
            monitor.dedupCells(jCells);
            monitor.notifyListener();
        }
    }

    /**
     * Keeps the first copy of each cell by checking whether its JSON text already occurs in the
     * text of the kept array; this is quadratic in the number of cells. A null input leaves the
     * cache as it was, and a JSONException leaves the previous cache in place too.
     */
    private void dedupCells(JSONArray jCells) {
        if (jCells != null) {
            JSONArray jCellsDeDup = new JSONArray();

            try {
                for (int i = 0; i < jCells.length(); ++i) {
                    JSONObject jc = jCells.getJSONObject(i);
                    if (!jCellsDeDup.toString().contains(jc.toString())) {
                        jCellsDeDup.put(jc);
                    }
                }

                // An empty input array still replaces the cache with an empty array,
                // distinguishing "collected, none found" from null.
                this.cachedCells = jCellsDeDup;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Signals completion only; the data itself travels through cachedCells, which may still be
     * null or hold an earlier result when this fires from an early-exit path.
     */
    final void notifyListener() {
        Logger.debug(STRINGS[0], STRINGS[29]);
        if (this.callback != null) {
            this.callback.onCellsReady();
        } else {
            Logger.warn(STRINGS[0], STRINGS[30]);
        }

    }

    /**
     * Asks for signal strength updates, which in turn trigger the legacy collection path in
     * SignalListener. If registration throws, the callback is notified at once so the caller is
     * not left waiting.
     */
    private void registerListener() {
        try {
            this.signalListener = new SignalListener(this);
            this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Logger.warn(STRINGS[0], STRINGS[31] + e.getMessage());
            this.notifyListener();
        }

    }

    /**
     * Entry point for one collection round. With no callback or no cell location it only notifies
     * and returns, without touching the cache.
     */
    public final void collectCells() {
        if (this.callback == null) {
            Logger.warn(STRINGS[0], STRINGS[24]);
            this.notifyListener();
        } else {
            CellLocation cl = null;

            try {
                cl = this.telephonyManager.getCellLocation();
            } catch (Exception e) {
                Logger.info(STRINGS[0], STRINGS[22], e);
            }

            if (cl == null) {
                Logger.warn(STRINGS[0], STRINGS[18]);
                this.notifyListener();
            } else {
                // Operator fields are reset before being refilled so values from an earlier round
                // cannot leak into cells built in this one if a lookup below fails.
                this.mcc = -1;
                this.mnc = -1;
                this.networkTypeName = "";
                this.networkClass = "";
                this.operatorName = this.telephonyManager.getNetworkOperatorName();
                int networkType = this.telephonyManager.getNetworkType();
                Logger.verbose(STRINGS[23], STRINGS[15] + networkType);
                String typeName;
                // The six CDMA-family types share one type name, LTE has its own, and every other
                // type, including unknown, falls to the third name.
                if (networkType != TelephonyManager.NETWORK_TYPE_CDMA && networkType != TelephonyManager.NETWORK_TYPE_1xRTT
                        && networkType != TelephonyManager.NETWORK_TYPE_EVDO_0 && networkType != TelephonyManager.NETWORK_TYPE_EVDO_A
                        && networkType != TelephonyManager.NETWORK_TYPE_EVDO_B && networkType != TelephonyManager.NETWORK_TYPE_EHRPD) {
                    typeName = networkType == TelephonyManager.NETWORK_TYPE_LTE ? STRINGS[13] : STRINGS[17];
                } else {
                    typeName = STRINGS[11];
                }

                Logger.verbose(STRINGS[23], STRINGS[21] + typeName);
                this.networkTypeName = typeName;
                // The network type is read from the telephony service a second time here rather
                // than reusing networkType.
                this.networkClass = ContextUtils.getNetworkClass(this.context, this.telephonyManager.getNetworkType());
                Logger.verbose(STRINGS[0], STRINGS[20] + this.networkTypeName + STRINGS[19] + this.operatorName + STRINGS[16] + this.networkClass);

                try {
                    String numeric = this.telephonyManager.getNetworkOperator();
                    // Only codes longer than three characters are split: "46001" gives mcc 460
                    // and, through parseMnc, mnc 1. A shorter code keeps both at -1, and a parse
                    // failure after mcc is set leaves mnc at -1 with mcc filled.
                    if (numeric.length() > 3) {
                        this.mcc = Integer.parseInt(numeric.substring(0, 3));
                        this.mnc = parseMnc(numeric);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray jCells = new JSONArray();
                List<CellInfo> cellInfos = null;

                // getAllCellInfo is only tried above API 17 (JELLY_BEAN_MR1); older devices always
                // go through the listener path.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        cellInfos = this.telephonyManager.getAllCellInfo();
                    } catch (Exception e) {
                        Logger.error(STRINGS[0], STRINGS[25] + e);
                    }

                    Logger.verbose(STRINGS[0], STRINGS[14] + (cellInfos != null ? cellInfos.size() : 0));
                    if (cellInfos != null && cellInfos.size() != 0) {
                        for (CellInfo cellInfo : cellInfos) {
                            // A null entry is logged and then skipped, since it matches none of
                            // the instanceof checks below.
                            if (cellInfo == null) {
                                Logger.warn(STRINGS[0], STRINGS[12]);
                            }

                            // Each branch reads the dBm signal and the identity fields of its
                            // technology and hands them to buildCellJsonIfValid with the matching
                            // type code; cells that fail the id range check are left out.
                            if (cellInfo instanceof CellInfoLte) {
                                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    CellSignalStrengthLte cellSignal = cellInfoLte.getCellSignalStrength();
                                    CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
                                    JSONObject jCell = this.buildCellJsonIfValid(cellSignal.getDbm(), cellIdentity.getCi(), cellIdentity.getTac(), 0);
                                    if (jCell != null) {
                                        jCells.put(jCell);
                                    }
                                }
                            } else if (cellInfo instanceof CellInfoGsm) {
                                CellInfoGsm cellInfoGsm = (CellInfoGsm)cellInfo;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    CellSignalStrengthGsm cellSignal = cellInfoGsm.getCellSignalStrength();
                                    CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
                                    JSONObject jCell = this.buildCellJsonIfValid(cellSignal.getDbm(), cellIdentity.getCid(), cellIdentity.getLac(), 1);
                                    if (jCell != null) {
                                        jCells.put(jCell);
                                    }
                                }
                            } else if (cellInfo instanceof CellInfoCdma) {
                                CellInfoCdma cellInfoCdma = (CellInfoCdma)cellInfo;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    CellSignalStrengthCdma cellSignal = cellInfoCdma.getCellSignalStrength();
                                    CellIdentityCdma cellIdentity = cellInfoCdma.getCellIdentity();
                                    JSONObject jCell = this.buildCellJsonIfValid(cellSignal.getDbm(), cellIdentity.getBasestationId(), cellIdentity.getNetworkId(), 2);
                                    if (jCell != null) {
                                        jCells.put(jCell);
                                    }
                                }
                            } else if (cellInfo instanceof CellInfoWcdma) {
                                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)cellInfo;
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    CellSignalStrengthWcdma cellSignal = cellInfoWcdma.getCellSignalStrength();
                                    CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
                                    JSONObject jCell = this.buildCellJsonIfValid(cellSignal.getDbm(), cellIdentity.getCid(), cellIdentity.getLac(), 3);
                                    if (jCell != null) {
                                        jCells.put(jCell);
                                    }
                                }
                            }
                        }

                        // When cells were listed but all were filtered out, the cache becomes an
                        // empty array and the callback still fires.
                        this.dedupCells(jCells);
                        this.notifyListener();
                    } else {
                        // An empty or null cell list, including one caused by an exception above,
                        // falls back to waiting for a signal update.
                        this.registerListener();
                    }
                } else {
                    this.registerListener();
                }

            }
        }
    }

    /**
     * Returns the cache field itself, so changes the caller makes to the array are seen by later
     * readers until the next collection or clearCache.
     */
    public final JSONArray getCachedCells() {
        return this.cachedCells;
    }

    public final void clearCache() {
        this.cachedCells = null;
    }

    /**
     * Unregisters the signal listener by listening with LISTEN_NONE; when no listener was ever
     * registered or the service is missing it does nothing.
     */
    public final void stopListening() {
        Logger.debug(STRINGS[0], STRINGS[32]);

        try {
            if (this.telephonyManager != null && this.signalListener != null) {
                this.telephonyManager.listen(this.signalListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Decodes the obfuscated string table.
    static {
        // Fills the 33-entry table one entry per pass of the labelled loop: the current literal is
        // turned into characters, each character is XORed with a key picked by its index, and the
        // result is interned into the next slot.
        String[] table = new String[33];
        int slot = 0;
        String encoded = "";
        int step = -1;
        next: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int done;
            // A one-character literal is decoded right away; longer literals go first through the
            // length check and then decode one character per inner pass, and an empty literal is
            // stored with nothing to decode.
            if (length == 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key repeats every five characters: indexes 0 to 4 use 9, 2, 38, 68
                        // and 31, so index 7 uses 38. XOR with the same key restores the original
                        // character.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 9;
                                break;
                            case 1:
                                key = 2;
                                break;
                            case 2:
                                key = 38;
                                break;
                            case 3:
                                key = 68;
                                break;
                            default:
                                key = 31;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        // The inner loop body runs once per entry, so this break is taken for any
                        // non-empty array and control returns to the length check.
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
                // When every character is done, step decides where the text goes: the default
                // branch (step -1) fills slot 0, step n fills slot n + 1, and step 31 fills slot
                // 32 and publishes the table.
                if (length <= pos) {
                    String plain = new String(chars).intern();
                    switch (step) {
                        case 0:
                            table[slot] = plain;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue next;
                        case 1:
                            table[slot] = plain;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue next;
                        case 2:
                            table[slot] = plain;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue next;
                        case 3:
                            table[slot] = plain;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue next;
                        case 4:
                            table[slot] = plain;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue next;
                        case 5:
                            table[slot] = plain;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue next;
                        case 6:
                            table[slot] = plain;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue next;
                        case 7:
                            table[slot] = plain;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue next;
                        case 8:
                            table[slot] = plain;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue next;
                        case 9:
                            table[slot] = plain;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue next;
                        case 10:
                            table[slot] = plain;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue next;
                        case 11:
                            table[slot] = plain;
                            slot = 13;
                            encoded = "";
                            step = 12;
                            continue next;
                        case 12:
                            table[slot] = plain;
                            slot = 14;
                            encoded = "";
                            step = 13;
                            continue next;
                        case 13:
                            table[slot] = plain;
                            slot = 15;
                            encoded = "";
                            step = 14;
                            continue next;
                        case 14:
                            table[slot] = plain;
                            slot = 16;
                            encoded = "";
                            step = 15;
                            continue next;
                        case 15:
                            table[slot] = plain;
                            slot = 17;
                            encoded = "";
                            step = 16;
                            continue next;
                        case 16:
                            table[slot] = plain;
                            slot = 18;
                            encoded = "";
                            step = 17;
                            continue next;
                        case 17:
                            table[slot] = plain;
                            slot = 19;
                            encoded = "";
                            step = 18;
                            continue next;
                        case 18:
                            table[slot] = plain;
                            slot = 20;
                            encoded = "";
                            step = 19;
                            continue next;
                        case 19:
                            table[slot] = plain;
                            slot = 21;
                            encoded = "";
                            step = 20;
                            continue next;
                        case 20:
                            table[slot] = plain;
                            slot = 22;
                            encoded = "";
                            step = 21;
                            continue next;
                        case 21:
                            table[slot] = plain;
                            slot = 23;
                            encoded = "";
                            step = 22;
                            continue next;
                        case 22:
                            table[slot] = plain;
                            slot = 24;
                            encoded = "";
                            step = 23;
                            continue next;
                        case 23:
                            table[slot] = plain;
                            slot = 25;
                            encoded = "";
                            step = 24;
                            continue next;
                        case 24:
                            table[slot] = plain;
                            slot = 26;
                            encoded = "";
                            step = 25;
                            continue next;
                        case 25:
                            table[slot] = plain;
                            slot = 27;
                            encoded = "";
                            step = 26;
                            continue next;
                        case 26:
                            table[slot] = plain;
                            slot = 28;
                            encoded = "";
                            step = 27;
                            continue next;
                        case 27:
                            table[slot] = plain;
                            slot = 29;
                            encoded = "";
                            step = 28;
                            continue next;
                        case 28:
                            table[slot] = plain;
                            slot = 30;
                            encoded = "";
                            step = 29;
                            continue next;
                        case 29:
                            table[slot] = plain;
                            slot = 31;
                            encoded = "";
                            step = 30;
                            continue next;
                        case 30:
                            table[slot] = plain;
                            slot = 32;
                            encoded = "";
                            step = 31;
                            continue next;
                        case 31:
                            table[slot] = plain;
                            // STRINGS is assigned only after all 33 slots are written, so the
                            // other methods never see a partly filled table.
                            STRINGS = table;
                            break next;
                        default:
                            table[slot] = plain;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue next;
                    }
                }
                done = 0;
            }
        }
    }
}
