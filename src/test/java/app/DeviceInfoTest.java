/*
 * Tests the device data AdSdk reports: the IP and its country from a lookup at start, the country
 * code from the geocoded last location or from storage, the channel id from the operator's mobile
 * country code, and the app version and locale. HTTP goes through a local server that is set as
 * the proxy before the app starts, so the lookup in each test's start reaches it.
 */
package app;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ads.AdSdk;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

public class DeviceInfoTest extends GameTestBase {

    /** The geocoder's answer for every location (ShadowGeocoder's answer is per instance). */
    @Implements(Geocoder.class)
    public static class JapanGeocoder {
        /**
         * Returns one address with country JP for any coordinates and any max, on every Geocoder
         * instance.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.JAPAN);
            address.setCountryCode("JP");
            return Collections.singletonList(address);
        }
    }

    private MockWebServer server;

    /** Every start's IP lookup goes to the local server: an HTTP error, then failed lookups. */
    @Before
    @Override
    public void startApp() throws Exception {
        server = new MockWebServer();
        // The first lookup gets HTTP 500; once the queue is empty, every later request gets a body
        // whose status is fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        ((QueueDispatcher) server.getDispatcher()).setFailFast(new MockResponse().setBody("{\"status\":\"fail\"}"));
        server.start();
        // Set before super.startApp so that the lookup run at the app's start already goes through
        // this server.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", "" + server.getPort());
        super.startApp();
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so that later tests do not send HTTP to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Test
    public void failedLookupIsTriedThreeTimesMore() throws Exception {
        // One lookup and three retries, four requests in all; a fifth must not come within 500 ms.
        // With no answer the device id is empty and no IP is stored.
        for (int i = 0; i < 4; i++) {
            assertNotNull(server.takeRequest(5, SECONDS));
        }
        assertNull(server.takeRequest(500, MILLISECONDS));
        assertEquals("", AdSdk.getDeviceId());
        assertNull(AdSdk.readStoredValue("last_ip"));
    }

    @Test
    public void storedIpComesFirstAndALookupReplacesIt() throws Exception {
        for (int i = 0; i < 4; i++) {
            server.takeRequest(5, SECONDS);
        }
        // The stored IP and country are answered at once while the next lookup is still pending.
        AdSdk.storeValue("last_ip", "9.9.9.9");
        AdSdk.storeValue("last_ipCountry", "FR");
        // The headers are held back one second so the stored values can be read before the answer
        // lands.
        server.enqueue(new MockResponse().setHeadersDelay(1, SECONDS)
                .setBody("{\"status\":\"success\",\"query\":\"1.2.3.4\",\"countryCode\":\"DE\"}"));
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("9.9.9.9", AdSdk.getDeviceId());
        assertEquals("FR", AdSdk.getDeviceInfo());

        assertNotNull(server.takeRequest(5, SECONDS));
        // Polls up to 100 times at 20 ms each, 2 seconds in all, until the lookup's answer is
        // stored.
        for (int i = 0; i < 100 && !"DE".equals(AdSdk.readStoredValue("last_ipCountry")); i++) {
            Thread.sleep(20);
        }
        assertEquals("1.2.3.4", AdSdk.getDeviceId());
        assertEquals("DE", AdSdk.getDeviceInfo());
        assertEquals("1.2.3.4", AdSdk.readStoredValue("last_ip"));
    }

    @Test
    @Config(shadows = JapanGeocoder.class)
    public void countryCodeIsGeocodedElseStored() throws Exception {
        // With no location permission and nothing stored the code is empty; a stored code is
        // answered as it is.
        assertEquals("", AdSdk.getCountryCode());
        AdSdk.storeValue("country_code", "FR");
        assertEquals("FR", AdSdk.getCountryCode());

        // With the permission granted and a GPS last location, the geocoder's JP replaces FR and
        // is stored.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.68);
        location.setLongitude(139.69);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Robolectric.buildActivity(AppActivity.class).setup();
        for (int i = 0; i < 100 && !"JP".equals(AdSdk.getCountryCode()); i++) {
            Thread.sleep(20);
            // Idles the main looper while polling so that work posted to it can run.
            idle();
        }
        assertEquals("JP", AdSdk.getCountryCode());
        assertEquals("JP", AdSdk.readStoredValue("country_code"));
    }

    @Test
    public void channelIdIsTheSimsMcc() {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // The channel id is the first three digits of the operator code, so 310260 gives 310.
        tm.setNetworkOperator("310260");
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("310", AdSdk.getChannelId());
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent the answer is 000.
        assertEquals("000", AdSdk.getChannelId());
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setNetworkOperator("");
        tm.setSimOperator("26201");
        // An empty network operator falls back to the SIM operator, so 26201 gives 262.
        assertEquals("262", AdSdk.getChannelId());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void versionFromTheManifestAndLocaleFromTheConfiguration() {
        // Version code and name come from the manifest, and language and country from the fr-rCA
        // locale qualifier.
        assertEquals("1", AdSdk.getAppVersionCode());
        assertEquals("1.0.0", AdSdk.getAppVersionName());
        assertEquals("fr", AdSdk.getLanguage());
        assertEquals("CA", AdSdk.getCountry());
    }
}
