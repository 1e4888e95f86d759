/*
 * Produces one device identifier that stays the same across launches: it is cached in a static
 * field and saved through AdSdk's stored values, so later runs reuse the saved string. When
 * nothing is saved, init builds the identifier. It hashes the build properties, the Android ID and
 * the WLAN MAC, and adds the hardware serial only when both the ID and the MAC are empty. When the
 * serial is also empty it falls back to a random UUID. Each branch it takes is reported as an
 * analytics event. getUniqueId runs init lazily on first use, and the MAC lookup picks a method by
 * API level.
 */
package app.ads;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Starts empty and stays empty if init throws before assigning it.
     */
    private static String uniqueId = "";

    /**
     * Set at the very start of init, before any work, so an init that throws is not retried and
     * getUniqueId keeps returning whatever uniqueId holds.
     */
    private static boolean initialized = false;

    public static void init(Context ctx) {
        initialized = true;
        try {
            final String key = "KEY_UNIQUEID";
            // A non-empty stored value always wins, which keeps the ID stable once it has been
            // saved.
            String savedUUID = AdSdk.readStoredValue(key);
            if (savedUUID != null && savedUUID.length() != 0) {
                uniqueId = savedUUID;
            } else {
                // A newly built ID is stored immediately so the next launch takes the branch
                // above.
                uniqueId = generateUniqueId(ctx);
                AdSdk.storeValue(key, uniqueId);
            }

        } catch (Throwable err) {
            Logger.error("DeviceUtil.init", err);
        }

    }

    public static String getUniqueId(Context ctx) {
        if (!initialized) {
            init(ctx);
        }
        return uniqueId;
    }

    private static String generateUniqueId(Context context) {
        String productInfo = buildProductInfo();
        String androidId = getAndroidId(context);
        // Only read when both the Android ID and the MAC are empty.
        String serialNumber = null;
        String macAddress = getMacAddress(context);


        if (Logger.isEnabled()) {
            Logger.debug("------device info-----");
            Logger.debug("productId:" + productInfo);
            Logger.debug("androidId:" + androidId);
            Logger.debug("mac:" + macAddress);
        }
        // Example: Android ID "abc" and an empty MAC give the hash of
        // "prod/brand/…/display/@abc@". A null MAC would be concatenated as the text "null".
        if (!TextUtils.isEmpty(androidId) || !TextUtils.isEmpty(macAddress)) {
            AdSdk.logEvent("UNIQUEID_PAM", 1.0F);
            return Util.hash(productInfo + "@" + androidId + "@" + macAddress);
        } else {
            // Here both the Android ID and the MAC are empty, so the serial is the only varying
            // part of the hashed string.
            serialNumber = getSerialNumber();
            if (!TextUtils.isEmpty(serialNumber)) {
                AdSdk.logEvent("UNIQUEID_PAMS", 1.0F);
                return Util.hash(productInfo + "@" + androidId + "@" + macAddress + "@" + serialNumber);
            } else {
                AdSdk.logEvent("UNIQUEID_UUID", 1.0F);
                // A random UUID is not hashed and differs on every generation, so it persists only
                // through the stored value.
                return UUID.randomUUID().toString();
            }
        }

    }


    /**
     * Joins seven Build fields, each followed by '/', e.g.
     * "prod/brand/model/maker/hw/board/display/".
     */
    private static String buildProductInfo() {
        final StringBuffer sb = new StringBuffer();
        sb.append(Build.PRODUCT).append('/');
        sb.append(Build.BRAND).append('/');
        sb.append(Build.MODEL).append('/');
        sb.append(Build.MANUFACTURER).append('/');
        sb.append(Build.HARDWARE).append('/');
        sb.append(Build.BOARD).append('/');
        sb.append(Build.DISPLAY).append('/');
        return sb.toString();
    }

    /**
     * Any exception from the settings lookup is swallowed, leaving the empty default.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {

        }
        return androidId;
    }


    /**
     * Returns "" outside API 9–28. On API 26–28 it tries Build.getSerial, then the ro.serialno
     * system property, then Build.SERIAL, each only if the previous step left the value empty.
     */
    private static String getSerialNumber() {
        String serialNumber = "";
        if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 26) {
            // 适用于android 2.3 至 android8.0
            serialNumber = Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 29) {
            // 适用于 android 8.0 至 android 10 (API 29)
            try {
                Class<?> c = Class.forName("android.os.Build");
                if (null != c) {
                    Method get = c.getMethod("getSerial");
                    if (null != get) {
                        // getSerial is static, so the receiver passed to invoke is ignored by
                        // reflection.
                        serialNumber = (String) get.invoke(c);
                    }
                }
            } catch (Throwable e) {
                Logger.debug("android.os.Build.getSerial error ");
            }
            if (serialNumber.length() == 0) {
                try {
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    if (null != c) {
                        Method get = c.getMethod("get", String.class, String.class);
                        if (null != get) {
                            // The second argument "" is the default the property lookup returns
                            // when ro.serialno is not set.
                            serialNumber = (String) (get.invoke(c, "ro.serialno", ""));
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("android.os.SystemProperties.get(ro.serialno) error");
                }
            }
            if (serialNumber.length() == 0) {
                try {
                    serialNumber = Build.SERIAL;
                } catch (Exception e) {
                    Logger.debug(" Build.SERIAL err");
                }
            }
        }

        return serialNumber;
    }

    /**
     * Below API 23 the MAC comes from WifiManager, on API 23 from the sysfs address file, and from
     * API 24 on from the network interface list.
     */
    public static String getMacAddress(Context context) {
        String ret = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ret = getWifiMacAddress(context);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                ret = getWlanMacFromFile();
            } else {
                ret = getWlanMacFromInterfaces();
            }
        }
        return ret;
    }

    /**
     * Returns "" when there is no context, no WifiManager or no connection info. A found address
     * is upper-cased with the English locale, so the result does not depend on the device
     * language.
     */
    private static String getWifiMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }

        WifiInfo wi = null;

        try {
            wi = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wi == null) {
            return "";
        }

        String address = wi.getMacAddress();

        if (!TextUtils.isEmpty(address)) {
            address = address.toUpperCase(Locale.ENGLISH);
        }

        return address;
    }

    /**
     * Reads only the first line of the wlan0 address file. Any I/O error leaves the empty default.
     */
    private static String getWlanMacFromFile() {
        String mac = "";
        String path = "/sys/class/net/wlan0/address";
        try (BufferedReader brCurrent = new BufferedReader(new FileReader(path))) {
            mac = brCurrent.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Only an interface named wlan0 (case-insensitive) is used, and the first match returns.
     * Errors and a missing interface give "".
     */
    private static String getWlanMacFromInterfaces() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter treats a negative Byte as unsigned, so 0xAB prints "AB" rather
                    // than a sign-extended value. {0x0A,0x1B} becomes "0A:1B:" before the trim
                    // below.
                    mac.append(String.format("%02X:", b));
                }

                // Drops the trailing colon; the guard covers a zero-length hardware address.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
