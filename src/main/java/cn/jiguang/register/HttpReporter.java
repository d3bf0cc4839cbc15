/*
 * Sends one report per call, synchronously on the calling thread. It parses the address,
 * optionally signs the body, opens a POST connection, writes the JSON as UTF-8 and returns the
 * status code. The steps run in this order so that a bad address or a failed signature returns
 * before any network work is done.
 */
package cn.jiguang.register;

import android.content.Context;

import cn.jiguang.device.StringUtils;
import cn.jiguang.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a report's JSON to the address that ReportCache builds. Returns the HTTP status, or a negative code that
 * ReportCache's sendWithCache tells apart: -1 the server could not be reached (keep the report for later),
 * -2 no valid address, -3 the report could not be signed.
 */
public final class HttpReporter {
    private static final String TAG = HttpReporter.class.getSimpleName();
    public static final int UNREACHABLE = -1;
    public static final int NO_URL = -2;
    public static final int NOT_SIGNED = -3;
    /**
     * Used for both the connect timeout and the read timeout, so each phase on its own may take up
     * to 30 seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    private HttpReporter() {
    }

    /** Posts the report; when signed, with the signature of its text as Basic authorization. */
    public static int send(Context context, JSONObject report, boolean signed) {
        String address = ReportCache.buildUrl(0);
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            Logger.warn(TAG, "invalid report address: " + address);
            return NO_URL;
        }
        String body = report.toString();
        String signature = null;
        if (signed) {
            // The signature covers exactly the text that is later written, so body must stay
            // unchanged between here and the write.
            signature = ReportCache.getSignedString(body, 0);
            if (StringUtils.isEmpty(signature)) {
                return NOT_SIGNED;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (signature != null) {
                // The credentials are an empty user name and the signature as the password. They
                // are joined by a colon and Base64-encoded, as Basic authorization expects.
                connection.setRequestProperty("Authorization", "Basic " + ReportCache.base64Encode(":" + signature));
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // Any status comes back as is, error statuses included; only an IOException is mapped
            // to UNREACHABLE.
            return connection.getResponseCode();
        } catch (IOException e) {
            Logger.warn(TAG, "report not sent: " + e);
            return UNREACHABLE;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, releasing the connection once the status has
                // been read.
                connection.disconnect();
            }
        }
    }
}
