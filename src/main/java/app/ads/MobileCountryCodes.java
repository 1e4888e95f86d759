/*
 * Reports the device's mobile country code as analytics events. getMobileCountryCode takes the
 * first three characters of the network operator, falling back to the SIM operator. It returns
 * "000" when there is no ready SIM, no operator or an error. reportMccStats then logs MCC_000,
 * MCC_ plus a country from a fixed table, or MCC_other.
 */
package app.ads;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MobileCountryCodes {

    /**
     * Maps three-digit codes to two-letter countries, and several codes can share a country
     * (310–316, 330 and 332 all give US).
     */
    private static Map<String, String> mccToCountry = new HashMap<>();

    static {
        mccToCountry.put("460", "CN");
        mccToCountry.put("461", "CN");
        mccToCountry.put("454", "HK");
        mccToCountry.put("455", "MO");
        mccToCountry.put("466", "TW");
        mccToCountry.put("450", "KR");
        mccToCountry.put("441", "JP");
        mccToCountry.put("310", "US");
        mccToCountry.put("311", "US");
        mccToCountry.put("312", "US");
        mccToCountry.put("313", "US");
        mccToCountry.put("314", "US");
        mccToCountry.put("315", "US");
        mccToCountry.put("316", "US");
        mccToCountry.put("330", "US");
        mccToCountry.put("332", "US");
        mccToCountry.put("234", "GB");
        mccToCountry.put("235", "GB");
        mccToCountry.put("262", "DE");
        mccToCountry.put("724", "BR");
        mccToCountry.put("515", "PH");
    }

    public static void reportMccStats(Context context) {
        String mcc = getMobileCountryCode(context);
        // "000" is the fallback that getMobileCountryCode returns, so this event covers no SIM, no
        // operator and errors.
        if ("000".equals(mcc)) {
            AdSdk.logEvent("MCC_000", 1.0F);
        } else if (mccToCountry.containsKey(mcc)) {
            AdSdk.logEvent("MCC_" + mccToCountry.get(mcc), 1.0F);
        } else {
            AdSdk.logEvent("MCC_other", 1.0F);
        }
    }

    public static String getMobileCountryCode(Context context) {
        String mcc = "000";
        try {
            // A missing SIM logs MCC_NO_SIM here, so through reportMccStats that case logs two
            // events.
            if (!hasSim(context)) {
                AdSdk.logEvent("MCC_NO_SIM", 1.0F);
                return mcc;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);

            String networkOperator = tm.getNetworkOperator();
            // An empty network operator falls back to the SIM operator, and that fallback is
            // logged only when it gives a value.
            if (TextUtils.isEmpty(networkOperator)) {
                networkOperator = tm.getSimOperator();
                if (!TextUtils.isEmpty(networkOperator)) {
                    AdSdk.logEvent("MCC_NOP_NULL_USE_SIM", 1.0F);
                }
            }

            if (TextUtils.isEmpty(networkOperator)) {
                return mcc;
            }

            // The operator string starts with the three-digit MCC, so "46000" gives "460". A
            // shorter string is returned whole, e.g. "46", which matches no table entry.
            if (networkOperator.length() > 3) {
                return networkOperator.substring(0, 3);
            } else {
                return networkOperator;
            }
        } catch (Throwable err) {
            Logger.error("getMobileCountryCode err");
            AdSdk.logEvent("MCC_ERR", 1.0F);
        }

        return mcc;
    }

    /**
     * Only SIM_STATE_READY counts; every other SIM state, and a missing TelephonyManager, gives
     * false.
     */
    public static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }

        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
