/*
 * Holds ad library settings built from three values: the free storage needed for init, the free
 * storage needed to load an ad, and an Android ID opt-out flag. Each setter stores its value and
 * rebuilds the settings object, which also disables banner refresh. a() returns null until some
 * setter has run.
 */
package com.mopub.mobileads;

import com.vungle.warren.VungleSettings;

class v {
  // Minimum free storage, in bytes, required for init and for loading an ad
  private static long a = 50 * 1024 * 1024;
  /**
   * Default of 51 × 1024 × 1024 = 53,477,376 bytes, passed as the minimum space for loading an ad.
   */
  private static long b = 51 * 1024 * 1024;
  private static boolean c = false;
  private static VungleSettings d;
  
  static void a(long value) {
    a = value;
    b();
  }
  
  static void b(long value) {
    b = value;
    b();
  }
  
  
  static void a(boolean optOut) {
    c = optOut;
    b();
  }
  
  static VungleSettings a() {
    return d;
  }
  
  private static void b() {
    d = new VungleSettings.Builder()
        .setMinimumSpaceForInit(a)
        .setMinimumSpaceForAd(b)
        .setAndroidIdOptOut(c)
        .disableBannerRefresh()
        .build();
  }
  
}
