/*
 * Looks up the device's public IP address and country code from ip-api.com's JSON endpoint. It
 * caches both in static fields and persists them, so the last known values are readable before a
 * new lookup finishes. refresh loads the stored values first and then starts an asynchronous
 * request. That request retries on network failure, on an HTTP error or on a non-success status.
 * The getters never return null.
 */
package app.ads;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class IpLocator {
    private final static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Volatile because the HTTP callback thread writes these values while other threads read them.
     */
    private static volatile String ip = "";
    private static volatile String ipCountry = "";

    public static void refresh() {
        ip = AdSdk.readStoredValue("last_ip");
        ipCountry = AdSdk.readStoredValue("last_ipCountry");
        // A retry count of 3 allows up to four attempts (3, 2, 1, 0); the call with -1 returns at
        // once.
        requestIp(3);
    }

    public static void requestIp(int retry) {
        if (retry < 0) {
            return;
        }
        Request request = new Request.Builder()
                .url("http://ip-api.com/json/")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("requestIp fail", e);
                // Each retry is a new enqueued call with the count lowered by one.
                requestIp(retry - 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        Logger.error("requestIp response isFail");
                        // The response is closed before retrying because its body is never read on
                        // this path.
                        response.close();
                        requestIp(retry - 1);
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // Only a "success" status updates the cached values; any other status triggers
                    // a retry.
                    if (json.has("status") && json.getString("status")
                            .equalsIgnoreCase("success")) {
                        Logger.debug("request ip success");
                        if (json.has("query")) {
                            saveIp(json.getString("query"));
                            Logger.debug("ip:" + ip);
                        }

                        if (json.has("countryCode")) {
                            saveIpCountry(json.getString("countryCode"));
                            Logger.debug("ipCountry:" + ipCountry);
                        }
                    } else {
                        Logger.debug("request ip fail");
                        requestIp(retry - 1);
                    }
                } catch (Throwable err) {
                    Logger.error("requestIp exception:", err);
                }
            }
        });
    }

    public static String getIp() {
        return ip == null ? "" : ip;
    }

    public static String getIpCountry() {
        return ipCountry == null ? "" : ipCountry;
    }

    private static void saveIp(String ip) {
        IpLocator.ip = ip;
        AdSdk.storeValue("last_ip", ip);
    }

    private static void saveIpCountry(String country) {
        IpLocator.ipCountry = country;
        // Stores the field after assignment, which holds the same value as the parameter.
        AdSdk.storeValue("last_ipCountry", ipCountry);
    }
}
