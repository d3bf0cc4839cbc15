/*
 * Registers the device with a push server, connects to one of several candidate servers, and
 * reports SDK versions and network state after connecting. Packets for the native Protocol handle
 * are built with OutputDataUtil: a two-byte length that is filled in last, a fixed header, then
 * the payload, encrypted by AesCrypto before sending. initWithConfig and tryServers try hosts in
 * order of preference and remember the first one that connects, and queryUdpConfig can get a
 * ServerConfig over UDP to feed into initWithConfig. Server reply codes are saved to preferences
 * and ConfigStore, and errors go through handleErrorCode, which may stop retries.
 */
package cn.jiguang.register;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.api.utils.ProtocolUtil;
import cn.jiguang.core.AppHolder;
import cn.jiguang.core.connection.ChannelType;
import cn.jiguang.core.model.ConfigStore;
import cn.jiguang.core.connection.ConnectContext;
import cn.jiguang.core.model.ServerConfig;
import cn.jiguang.core.host.HostInfo;
import cn.jiguang.core.host.HostProvider;
import cn.jiguang.core.protocol.response.InitResponse;
import cn.jiguang.core.protocol.response.SyncResponse;
import cn.jiguang.core.protocol.response.codec.ResponseParser;
import cn.jiguang.log.Logger;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.ErrorCodes;
import cn.jiguang.device.StringUtils;
import cn.jiguang.service.Protocol;
import cn.jiguang.store.DataStore;
import cn.jiguang.store.IdGenerator;
import cn.jiguang.store.PreferenceHelper;
import cn.jiguang.thread.DeviceInfo;
import cn.jiguang.thread.StatReporter;
import cn.jiguang.thread.crypto.AesCrypto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterHelper {

    /**
     * Log tags and messages, indexed by position and filled once in the static block; index 1 is
     * the log tag used by every Logger call here.
     */
    private static final String[] strings;

    /**
     * Candidate UDP config hosts in insertion order; the value says whether the key is a literal
     * address (looked up directly) or a name (looked up on a separate thread with a time limit).
     */
    private static final LinkedHashMap<String, Boolean> fallbackHosts;

    /**
     * Turns on retry through PreferenceHelper; stop() turns it off again.
     */
    public static void start() {
        Logger.debug(strings[1], strings[6]);
        PreferenceHelper.enableRetry();
    }

    /**
     * Called by handleErrorCode for error codes that must not be retried.
     */
    private static void stop() {
        Logger.debug(strings[1], strings[64]);
        PreferenceHelper.disableRetry();
    }

    /**
     * True once PreferenceHelper reports a saved registration.
     */
    public static boolean isReady() {
        return PreferenceHelper.isRegistered();
    }

    /**
     * Sends a registration packet on an already connected handle and waits for an init reply; true
     * only when the server's code is 0, and the session details are then saved.
     */
    public static boolean register(Context context, long handle) {
        // Reply buffer; RecvPush writes into it and ResponseParser reads from its start.
        byte[] buffer = new byte[128];
        String imei = DeviceInfo.getInstance().getImei();
        String imsi = DeviceInfo.getInstance().getImsi();
        String macAddress = DeviceInfo.getInstance().getMacAddress();
        String androidId = DeviceInfo.getInstance().getAndroidId();
        short seq = DeviceSession.getInstance().getCurrentSeq();
        Logger.debug(strings[1], new StringBuilder().append(strings[50]).append(imei).append(strings[37]).append(imsi).append(strings[49]).append(macAddress).append(strings[40]).append(androidId).append(strings[41]).append(seq).toString());
        long requestId = IdGenerator.nextId();
        // A fresh random seed is given to AesCrypto and also sent in the packet, so both sides
        // share it for this session.
        int initSeed = Math.abs(new SecureRandom().nextInt());
        AesCrypto.setSeed(initSeed);
        OutputDataUtil dataUtil = new OutputDataUtil(20480);
        dataUtil.writeU16(0);
        dataUtil.writeU8(13);
        dataUtil.writeU8(0);
        dataUtil.writeU64(requestId);
        dataUtil.writeU32(initSeed);
        dataUtil.writeU64(0);
        // Each identifier is written with its length in front, so an empty string is valid but a
        // null identifier would throw here.
        dataUtil.writeByteArrayincludeLength(imei.getBytes());
        dataUtil.writeByteArrayincludeLength(imsi.getBytes());
        dataUtil.writeByteArrayincludeLength(macAddress.getBytes());
        dataUtil.writeU8(0);
        dataUtil.writeByteArrayincludeLength(androidId.getBytes());
        DeviceSession.getInstance().nextSeq();
        dataUtil.writeU8(seq);
        // Overwrites the placeholder at offset 0 with the total length written so far, header
        // included.
        dataUtil.writeU16At(dataUtil.current(), 0);
        byte[] packet = AesCrypto.encryptPacket(dataUtil.toByteArray(), 0);
        // An encryption failure is treated like a failed send and nothing goes out.
        if (packet == null) {
            return false;
        } else {
            int sendResult = Protocol.SendData(handle, packet, 0);
            // -991 is the same code initPush uses for a cancelled attempt; any other send result
            // goes on to the receive step.
            if (sendResult == -991) {
                return false;
            } else {
                int recvSize = Protocol.RecvPush(handle, buffer, 30);
                if (recvSize > 0) {
                    JResponse response = ResponseParser.parse(buffer);
                    if (response == null) {
                        Logger.error(strings[1], strings[39]);
                        return false;
                    } else {
                        Logger.debug(strings[1], response.toString());
                        // Command 0 is the only reply accepted here, and the cast to InitResponse
                        // below depends on that check.
                        if (response.getCommand() != 0) {
                            Logger.error(strings[1], strings[38]);
                            return false;
                        } else {
                            InitResponse initResponse = (InitResponse)response;
                            int code = initResponse.code;
                            // The code is saved before it is checked, so even a rejected
                            // registration leaves its code in preferences and ConfigStore.
                            PreferenceHelper.saveErrorCode(context, code);
                            ConfigStore.getInstance().saveStatus(code);
                            if (code == 0) {
                                long juid = initResponse.getJuid();
                                String sessionId = initResponse.getSession();
                                String regionName = initResponse.getRegionCode();
                                String deviceId = initResponse.getDeviceId();
                                Logger.infoAlways(strings[1], new StringBuilder().append(strings[46]).append(juid).append(strings[45]).append(regionName).append(strings[51]).append(deviceId).toString());
                                Logger.verbose(strings[1], new StringBuilder().append(strings[44]).append(sessionId).toString());
                                // A missing region or zero juid is only logged; the values are
                                // still saved and the method still returns true.
                                if (StringUtils.isEmpty(regionName) || 0L == juid) {
                                    Logger.errorAlways(strings[1], strings[43]);
                                }
                                DeviceUtils.saveDeviceId(context, deviceId);
                                DataStore.saveSessionDetails(context, juid, sessionId, regionName, deviceId);
                                // Broadcasts the region so other parts of the app learn the
                                // registration finished.
                                DeviceUtils.sendBroadcastWithValue(context, strings[48], strings[47], regionName);
                                return true;
                            } else {
                                // Non-zero codes go to handleErrorCode with logging on; codes such
                                // as 1005 or 1006 also stop retries.
                                handleErrorCode(context, code, true);
                                return false;
                            }
                        }
                    }
                } else {
                    Logger.errorAlways(strings[1], new StringBuilder().append(strings[42]).append(recvSize).toString());
                    return false;
                }
            }
        }
    }

    /**
     * Connects the handle; synchronized so only one connection attempt runs at a time, and true
     * means some host connected.
     */
    public static synchronized boolean initWithConfig(ConnectContext context, long handle, ServerConfig config) {
        if (config == null) {
            // With no config, the last saved server is tried first; if none is saved or it fails,
            // the tryServers chain runs.
            String host = PreferenceHelper.getServerHost();
            int port = PreferenceHelper.getServerPort();
            if (host != null) {
                Logger.debugAlways(strings[1], new StringBuilder().append(strings[34]).append(host).append(strings[15]).append(port).toString());
                if (initPush(context, handle, host, port) == 0) {
                    return true;
                }
            }
            return 0 == tryServers(context, handle);
        } else {
            int result;
            String host = config.getHost();
            int port = config.getPort();
            Logger.debugAlways(strings[1], new StringBuilder().append(strings[33]).append(host).append(strings[15]).append(port).toString());
            // A missing host or zero port gives -1 and skips the connect, so the host list below
            // is tried next.
            if (host != null && port != 0) {
                result =  initPush(context, handle, host, port);
            } else {
                result = -1;
                Logger.warnAlways(strings[1], strings[32]);
            }
            if (result != 0) {
                // Runs only after the primary host failed; index goes up with the iterator so
                // getPorts must have at least as many entries as getHosts.
                int index = 0;
                // hosts and ports of the config are paired by position
                for (Iterator<String> iterator = config.getHosts().iterator(); iterator.hasNext();index++) {
                    // After the loop, host and port hold the last pair tried, which is the
                    // connected pair when result is 0.
                    host = iterator.next();
                    port = config.getPorts().get(index);
                    Logger.debugAlways(strings[1], new StringBuilder().append(strings[35]).append(host).append(strings[15]).append(port).append(strings[36]).append(index).toString());
                    result = initPush(context, handle, host, port);
                    if (result == 0) {
                        break;
                    }
                }
            }
            if (result == 0) {
                // Only the pair that connected is saved, so the config == null branch tries it
                // first next time.
                PreferenceHelper.saveServer(host, port);
                Logger.infoAlways(strings[1], new StringBuilder().append(strings[14]).append(host).append(strings[15]).append(port).toString());
                return true;
            } else {
                if (result != 0) {
                    // tryServers saves the winning server itself, so nothing is saved here.
                    result = tryServers(context, handle);
                }
                if (result == 0) {
                    return true;
                } else {
                    Logger.warnAlways(strings[1], strings[31]);
                    return false;
                }
            }
        }
    }

    /**
     * Returns 0 when connected, -991 if the attempt was cancelled before it started, or the native
     * error code otherwise.
     */
    private static int initPush(ConnectContext context, long handle, String host, int port) {
        int result = 0;
        if (context.isCancelled()) {
            Logger.warn(strings[1], strings[7]);
            result = -991;
        } else {
            result = Protocol.InitPush(handle, host, port);
            // The shared connectTime is set to now on success and to 0 on failure, so a failed
            // attempt clears the time of an earlier connection.
            ConnectContext.connectTime.set(result == 0 ? System.currentTimeMillis() : 0L);
            if (result != 0) {
                // A failure after cancellation is logged only at verbose level, since it comes
                // from the cancel.
                if (context.isCancelled()) {
                    Logger.verbose(strings[1], new StringBuilder().append(strings[8]).append(result).toString());
                } else {
                    Logger.debugAlways(strings[1], new StringBuilder().append(strings[8]).append(result).toString());
                }
            }
            return result;
        }
        return result;
    }

    // Tries the provided hosts (or the default host on a fixed port range), then the saved server
    private static int tryServers(ConnectContext context, long handle) {
        String serverHost = null;
        int serverPort = 0;
        int result = -1;
        try {
            // Providers' host list comes first; only when the list is empty is the default name
            // used with the fixed port list.
            List<HostInfo> hostPortList = HostProvider.getHostInfos(strings[11]);
            if (hostPortList.size() > 0) {
                for (HostInfo hostInfo: hostPortList) {
                    String host = hostInfo.getHost();
                    if (TextUtils.isEmpty(host)) {
                        continue;
                    }
                    InetAddress address = null;
                    try {
                        address = resolveHost(host);
                    } catch (Exception ignored) {}
                    if (address == null) continue;

                    // The resolved numeric address, not the name, is passed to initPush and later
                    // saved.
                    serverHost = address.getHostAddress();
                    serverPort = hostInfo.getPort();
                    Logger.debugAlways(strings[1], new StringBuilder().append(strings[12]).append(serverHost).append(strings[15]).append(serverPort).toString());
                    if (!StringUtils.isEmpty(serverHost) && serverPort != 0) {
                        result = initPush(context, handle, serverHost, serverPort);
                        if (result == 0) {
                            break;
                        }
                    }
                }
            } else {
                // A failed lookup of the default name returns -1 at once and skips the
                // saved-server fallback below.
                InetAddress attempt = resolveHost(strings[10]);
                if (attempt == null) {
                    return -1;
                } else {
                    serverHost = attempt.getHostAddress();
                    if (TextUtils.isEmpty(serverHost)) {
                        return -1;
                    } else {
                        // Nine ports are tried in this order on the one resolved address, stopping
                        // at the first that connects.
                        int[] ports = new int[]{7000,7002,7003,7004,7005,7006,7007,7008,7009};
                        result = -1;
                        for (int index = 0; index < ports.length; index++) {
                            serverPort = ports[index];
                            Logger.debugAlways(strings[1], new StringBuilder().append(strings[17]).append(serverHost).append(strings[15]).append(serverPort).toString());
                            result = initPush(context, handle, serverHost, serverPort);
                            if (result == 0) {
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception leaves result at its last value, usually -1, so the saved-server
            // fallback below still runs.
            Logger.debug(strings[1], strings[9]);
        }

        if (result != 0) {
            // Last fallback: the server saved by an earlier success; if it is empty or its port is
            // 0, the method returns -1.
            serverHost = PreferenceHelper.getSavedHost();
            serverPort = PreferenceHelper.getSavedPort();
            Logger.debugAlways(strings[1], new StringBuilder().append(strings[16]).append(serverHost).append(strings[15]).append(serverPort).toString());
            if (StringUtils.isEmpty(serverHost) || serverPort == 0) {
                Logger.debugAlways(strings[1], strings[13]);
                return -1;
            }
            result = initPush(context, handle, serverHost, serverPort);
        }
        if (result == 0) {
            // A success from the saved-server fallback writes the same pair back, which has no
            // effect.
            PreferenceHelper.saveServer(serverHost, serverPort);
            Logger.infoAlways(strings[1], new StringBuilder().append(strings[14]).append(serverHost).append(strings[15]).append(serverPort).toString());
        }
        return result;
    }

    /**
     * Sends a device report for the registered juid and reads the sync reply; returns 0 on
     * success, the server code on a server error, or -1 on a local or parse failure.
     */
    public static int reportDeviceInfo(Context context, long handle) {
        byte[] buffer = new byte[128];
        long juid = DataStore.getUid(context);
        String appName = DataStore.getName(context);
        // A name that normalizes to null is sent as an empty string so getBytes below cannot fail.
        String normalizedName = StringUtils.normalize(appName);
        if (normalizedName == null) {
            normalizedName = "";
        }
        String region = DataStore.getRegion(context);
        int vCore = 0;
        int vJanalytics = 0;
        int vJShare = 0;
        int vJpush = 0;
        // Encryptor.load runs before each lookup; a missing or empty version string leaves that
        // SDK's version at 0.
        Encryptor.load();
        String computedVersionCode = Encryptor.getString(SdkType.JCORE.name(), "");
        if (!TextUtils.isEmpty(computedVersionCode)) {
            vCore = DeviceUtils.parseVersionCode(computedVersionCode);
        }
        Encryptor.load();
        computedVersionCode = Encryptor.getString(SdkType.JANALYTICS.name(), "");
        if (!TextUtils.isEmpty(computedVersionCode)) {
            vJanalytics = DeviceUtils.parseVersionCode(computedVersionCode);
        }
        Encryptor.load();
        computedVersionCode = Encryptor.getString(SdkType.JSHARE.name(), "");
        if (!TextUtils.isEmpty(computedVersionCode)) {
            vJShare = DeviceUtils.parseVersionCode(computedVersionCode);
        }
        Encryptor.load();
        computedVersionCode = Encryptor.getString(SdkType.JPUSH.name(), "");
        if (!TextUtils.isEmpty(computedVersionCode)) {
            vJpush = DeviceUtils.parseVersionCode(computedVersionCode);
        }
        byte networkType = DeviceInfo.getInstance().getNetworkState(context);
        Logger.infoAlways(strings[1], new StringBuilder().append(strings[84]).append(juid).append(strings[85]).append(region).append(strings[79]).append(vCore).append(strings[75]).append(vJpush).append(strings[66]).append(vJanalytics).append(strings[80]).append(vJShare).append(strings[77]).append(networkType).toString());
        long startAt = System.currentTimeMillis();
        // Unlike register, nextSeq's return value is used here, so this packet carries the
        // sequence number after the increment.
        short rid = DeviceSession.getInstance().nextSeq();
        Logger.debug(strings[1], new StringBuilder().append(strings[68]).append(juid).append(strings[70]).append(rid).toString());
        long requestId = IdGenerator.nextId();
        OutputDataUtil dataUtil = new OutputDataUtil(20480);
        dataUtil.writeU16(0);
        // Same header layout as register, with 17 and 1 in the one-byte fields, a zero seed and
        // the saved juid.
        dataUtil.writeU8(17);
        dataUtil.writeU8(1);
        dataUtil.writeU64(requestId);
        dataUtil.writeU32(0);
        dataUtil.writeU64(juid);
        dataUtil.writeU8(97);
        dataUtil.writeU8(0);
        dataUtil.writeU16(0);
        dataUtil.writeByteArrayincludeLength(normalizedName.getBytes());
        dataUtil.writeU32(vJpush);
        dataUtil.writeU32(vJanalytics);
        dataUtil.writeU32(vJShare);
        dataUtil.writeU32(vCore);
        // region is used without a null check, so a null stored region would throw here.
        dataUtil.writeByteArrayincludeLength(region.getBytes());
        dataUtil.writeU8(0);
        dataUtil.writeU8(rid);
        dataUtil.writeU8(networkType);
        dataUtil.writeU16At(dataUtil.current(), 0);
        // Mode 1 here, while register uses mode 0.
        byte[] sendData = AesCrypto.encryptPacket(dataUtil.toByteArray(), 1);
        int sendResult;
        if (sendData != null && sendData.length > 0) {
            sendResult = Protocol.LogPush(handle, buffer, sendData, 0);
            long endAt = System.currentTimeMillis();
            int reportFlag;
            // Only 0 and 9999 are treated as a reply worth parsing; any other LogPush result is
            // reported with flag 1 and returned unchanged.
            if (sendResult != 0 && sendResult != 9999) {
                reportFlag = 1;
                Logger.warnAlways(strings[1], new StringBuilder().append(strings[73]).append(sendResult).toString());
            } else {
                JResponse response = ResponseParser.parse(buffer);
                SyncResponse syncResponse = response instanceof SyncResponse ? (SyncResponse)response : null;
                if (syncResponse == null) {
                    Logger.warnAlways(strings[1], new StringBuilder().append(strings[73]).append(sendResult).append(strings[71]).toString());
                    StatReporter.report(context, sendResult, endAt - startAt, 1);
                    return -1;
                }
                Logger.debug(strings[1], syncResponse.toString());
                // From here on the server's own code replaces the transport result as the return
                // value.
                sendResult = syncResponse.code;
                ConfigStore.getInstance().setStatus(sendResult);
                if (sendResult == 0) {
                    int sid = syncResponse.getSid();
                    // The interval is in seconds and is stored in milliseconds: 270 becomes
                    // 270000.
                    long delay = syncResponse.getHeartbeatInterval()*1000L;
                    DataStore.setCounter(context, sid);
                    PreferenceHelper.setNextHeartbeat(delay);
                    Logger.infoAlways(strings[1], new StringBuilder().append(strings[65]).append(sid).append(strings[67]).append(delay).toString());
                    Logger.debugAlways(strings[1], strings[78]);
                    try {
                        Bundle extras = new Bundle();
                        JSONObject extra = new JSONObject();
                        extra.put(strings[69], delay);
                        extra.put(strings[81], System.currentTimeMillis());
                        extras.putString(strings[83], extra.toString());
                        DeviceUtils.sendBroadcastWithExtras(context, strings[74], extras);
                        reportFlag = 0;
                    } catch (JSONException e) {
                        Logger.warn(strings[1], new StringBuilder().append(strings[82]).append(e.getMessage()).toString());
                        reportFlag = 0;
                    }
                } else if (sendResult == 10000) {
                    Logger.warnAlways(strings[1], new StringBuilder().append(strings[72]).append(sendResult).toString());
                    reportFlag = 1;
                    sendResult = -1;
                } else {
                    Logger.warnAlways(strings[1], new StringBuilder().append(strings[76]).append(ErrorCodes.describe(sendResult)).toString());
                    reportFlag = 0;
                }
            }
            StatReporter.report(context, sendResult, endAt - startAt, reportFlag);
        } else {
            // An encryption failure gives -1 without a stats report.
            sendResult = -1;
        }
        return sendResult;
    }

    /**
     * Builds the fixed 128-byte UDP request: two zero bytes, then a tag string at offset 2,
     * operator code at 34, masked uid at 38, region at 42, a constant string at 92 and a zero int
     * at 102.
     */
    private static byte[] buildInitPacket(Context context, String region, long uid) {
        String networkType = DeviceUtils.getNetworkType(context);
        String operator = "";
        TelephonyManager manager = (TelephonyManager)context.getSystemService(strings[53]);
        try {
            // Any failure here, including a null manager, leaves the operator empty and the code
            // falls back to 0.
            operator = manager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceTag = DeviceSession.getInstance().getPrefix() + networkType;
        int operatorCode = 0;
        try {
            // An operator such as "46000" becomes 46000; an empty or non-numeric value throws and
            // leaves 0.
            operatorCode = Integer.valueOf(operator);
        } catch (Exception ignored) {}
        byte[] buffer = new byte[128];
        System.arraycopy(new byte[2], 0, buffer, 0, 2);
        ProtocolUtil.fillStringData(buffer, deviceTag, 2);
        ProtocolUtil.fillIntData(buffer, operatorCode, 34);
        // Keeps the low 31 bits so the value fits a positive int: 0x100000005 becomes 5; the
        // string round trip gives back the same number.
        ProtocolUtil.fillIntData(buffer, Integer.parseInt("" + (int) (0x7fffffffL & uid)), 38);
        // A region longer than 50 characters is cut to its first 49; one of exactly 50 is kept
        // whole.
        ProtocolUtil.fillStringData(buffer, region.length() > 50 ? region.substring(0, 49) : region, 42);
        ProtocolUtil.fillStringData(buffer, strings[52], 92);
        ProtocolUtil.fillIntData(buffer, 0, 102);
        return buffer;
    }

    /**
     * Stores the channel state and broadcasts only when it changed, so repeated calls with the
     * same value send nothing.
     */
    public static void setChannel(Context context, ChannelType channelType) {
        Logger.debugAlways(strings[1], strings[4]);
        if (channelType == DataStore.getState(context)) {
            Logger.verbose(strings[1], new StringBuilder().append(strings[2]).append(channelType).toString());
        } else {
            DataStore.setState(context, channelType);
            Bundle extras = new Bundle();
            // The broadcast flag is true only when the channel's enum name matches strings[5].
            extras.putBoolean(strings[0], channelType.name().equals(strings[5]));
            DeviceUtils.sendBroadcastWithExtras(context, strings[3], extras);
        }
    }

    // Resolves the host on a separate thread, waiting at most three seconds
    private static InetAddress resolveHost(String host) {
        // Stays null on interruption or any other exception; callers treat null as an unresolved
        // host.
        InetAddress attempted = null;
        HostResolver hostResolver = new HostResolver(host);
        try {
            hostResolver.start();
            // join returns after at most 3000 ms even if the lookup thread is still running, so a
            // slow lookup does not block the caller longer.
            hostResolver.join(3000L);
            attempted = hostResolver.getAddress();
        } catch (InterruptedException e) {
            Logger.error(strings[1], strings[88]);
        } catch (Exception e) {
            Logger.error(strings[1], new StringBuilder().append(strings[87]).append(e).toString());
        }
        return attempted;
    }

    /**
     * Returns a ServerConfig from the stored JSON or from the first UDP host that gives a valid
     * reply; null when none does or an unexpected error occurs. Synchronized so only one query
     * uses the network at a time.
     */
    public static synchronized ServerConfig queryUdpConfig(Context context) {
        ServerConfig serverConfig = null;
        // Only when the configured app key is invalid and there is no local config is the stored
        // JSON used instead of the network.
        if (!PreferenceHelper.isValidAppKey(DeviceUtils.resolveConfiguredValue(context)) && !PreferenceHelper.hasLocalConfig()) {
            Logger.info(strings[1], strings[60]);
            serverConfig = parseConfig(PreferenceHelper.getConfigJson());
            return serverConfig;
        } else {
            String host = "";
            DatagramSocket socket = null;
            try {
                try {
                    socket = new DatagramSocket();
                    // The request is built once and the same bytes go to every host.
                    byte[] initPacket = buildInitPacket(context, DataStore.getRegion(context), DataStore.getUid(context));
                    for (Map.Entry<String, Boolean> entry : fallbackHosts.entrySet()) {
                        host = entry.getKey();
                        Logger.debugAlways(strings[1], new StringBuilder().append(strings[57]).append(host).append(strings[59]).toString());
                        Boolean isIP = entry.getValue();
                        InetAddress address = null;
                        // Hosts marked as addresses skip the timed lookup thread, since getByName
                        // on a literal does no network lookup.
                        if (isIP != null && isIP.booleanValue()) {
                            address = InetAddress.getByName(host);
                        } else {
                            address = resolveHost(host);
                        }
                        if (address == null) {
                            Logger.debugAlways(strings[1], new StringBuilder().append(strings[63]).append(host).toString(), new Exception(new StringBuilder().append(strings[61]).append(host).toString()));
                        } else {
                            // Exactly 128 bytes, the full size built by buildInitPacket, go to
                            // port 19000.
                            DatagramPacket packet = new DatagramPacket(initPacket, 128, address, 19000);
                            try {
                                // A receive that waits longer than 6 seconds throws
                                // SocketTimeoutException, an IOException, so the loop moves on to
                                // the next host.
                                socket.setSoTimeout(6000);
                                socket.send(packet);
                                byte[] recvBuffer = new byte[1024];
                                DatagramPacket recvPacket = new DatagramPacket(recvBuffer, 1024);
                                Logger.debugAlways(strings[1], strings[58]);
                                socket.receive(recvPacket);
                                // Copies only the received length so stale bytes after the reply
                                // are not parsed.
                                byte[] recvData = new byte[recvPacket.getLength()];
                                System.arraycopy(recvPacket.getData(), 0, recvData, 0, recvData.length);
                                String udpData = new String(recvData);
                                Logger.info(strings[1], new StringBuilder().append(strings[54]).append(udpData).toString());
                                ServerConfig parsed = parseConfig(udpData);
                                if (parsed != null) {
                                    serverConfig = parsed;
                                    Logger.infoAlways(strings[1], new StringBuilder().append(strings[55]).append(host).toString());
                                    // A valid config clears the retry state and stops the loop; an
                                    // invalid one falls through to the next host.
                                    PreferenceHelper.clearRetry();
                                    break;
                                } else {
                                    Logger.warnAlways(strings[1], new StringBuilder().append(strings[62]).append(host).toString());
                                }
                            } catch (IOException e) {
                                Logger.debugAlways(strings[1], new StringBuilder().append(strings[62]).append(host).toString(), e);
                            }
                        }
                    }
                } catch (AssertionError e2) {
                    Logger.debugAlways(strings[1], new StringBuilder().append(strings[63]).append(host).toString(), e2);
                    return null;
                } catch (Throwable e3) {
                    Logger.debugAlways(strings[1], new StringBuilder().append(strings[63]).append(host).toString(), e3);
                    return null;
                }
            }
            finally {
                // The socket is closed on every path, including the early null returns above.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (AssertionError e4) {
                        Logger.error(strings[1], new StringBuilder().append(strings[56]).append(e4.toString()).toString());
                    }
                }
            }
        }
        return serverConfig;
    }

    /**
     * Reads hosts and then ports from the same JSON; returns null when parsing throws or the
     * result is invalid.
     */
    private static ServerConfig parseConfig(String json) {
        try {
            ServerConfig serverConfig = new ServerConfig();
            serverConfig.parseHosts(json);
            serverConfig.parsePorts(json);
            if (!serverConfig.isInvalid()) {
                return serverConfig;
            }
        } catch (Exception e) {
            Logger.debugAlways(strings[1], strings[30], e);
        }
        return null;
    }

    /**
     * Logs the code when asked, then acts on it: 1005, 1006 and 1009 notify and stop retries, 1008
     * and 10001 notify without stopping, 1007 and unknown codes are only logged.
     */
    public static void handleErrorCode(Context context, int errorCode, boolean logError) {
        if (logError) {
            Logger.errorAlways(strings[1], new StringBuilder().append(strings[20]).append(errorCode).toString());
            String error = ErrorCodes.describe(errorCode);
            if (!TextUtils.isEmpty(error)) {
                Logger.warnAlways(strings[1], new StringBuilder().append(strings[23]).append(error).toString());
            }
        }
        // The region is read for every code but only appears in the messages for 1005, 1008 and
        // 1009.
        String region = DataStore.getRegion(context);
        if (1006 == errorCode) {
            DeviceUtils.sendNotification(context, new StringBuilder().append(strings[18]).append(AppHolder.appName).append(strings[29]).toString(), -1);
            stop();
        } else if (1007 == errorCode) {
            Logger.info(strings[1], strings[22]);
        } else if (1005 == errorCode) {
            DeviceUtils.sendNotification(context, new StringBuilder().append(strings[18]).append(AppHolder.appName).append(strings[28]).append(region).append(strings[26]).toString(), -1);
            stop();
        } else if (1009 == errorCode) {
            DeviceUtils.sendNotification(context, new StringBuilder().append(strings[27]).append(region).append(strings[25]).toString(), -1);
            stop();
        } else if (1008 == errorCode) {
            DeviceUtils.sendNotification(context, new StringBuilder().append(strings[27]).append(region).append(strings[19]).toString(), -1);
        } else if (10001 == errorCode) {
            DeviceUtils.sendNotification(context, strings[24], -1);
        } else {
            Logger.info(strings[1], new StringBuilder().append(strings[21]).append(errorCode).toString());
        }
    }

    /**
     * Puts the timestamp into a new Bundle that replaces any data already on the message, then
     * sends it to its handler.
     */
    public static void sendWithTimestamp(Message message, long timestamp) {
        Bundle extras = new Bundle();
        extras.putLong(strings[86], timestamp);
        message.setData(extras);
        message.sendToTarget();
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String value) {
        // The key for each character depends on its index modulo 5, so the pattern repeats every
        // five characters; intern makes equal results share one instance.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    static {
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // The array has 89 entries, covering indexes 0 to 88 used above.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
        // Insertion order is the order queryUdpConfig tries the hosts, and false sends each entry
        // through resolveHost.
        fallbackHosts = new LinkedHashMap<String, Boolean>();
        fallbackHosts.put(decode(""), false);
        fallbackHosts.put(decode(""), false);
        fallbackHosts.put(decode(""), false);
    }
}
