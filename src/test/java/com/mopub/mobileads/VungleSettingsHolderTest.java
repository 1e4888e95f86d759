/*
 * Expects no settings before any value is set, then, after each call to v, a rebuilt settings
 * object that keeps every value given so far.
 */
package com.mopub.mobileads;

import static org.junit.Assert.*;

import com.vungle.warren.VungleSettings;

import org.junit.Test;

public class VungleSettingsHolderTest {

    @Test
    public void settingsAreNullUntilSetThenRebuiltFromEveryValueSet() {
        assertNull(v.a());
        v.a(100L);
        assertEquals(100L, v.a().getMinimumSpaceForInit());
        v.a(true);
        assertTrue(v.a().getAndroidIdOptOut());
        v.b(200L);
        VungleSettings s = v.a();
        assertEquals(100L, s.getMinimumSpaceForInit());
        assertEquals(200L, s.getMinimumSpaceForAd());
        assertTrue(s.getAndroidIdOptOut());
        // Expected to be true even though no call here sets it.
        assertTrue(s.getBannerRefreshDisabled());
    }
}
