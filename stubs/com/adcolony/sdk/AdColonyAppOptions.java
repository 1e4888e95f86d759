// Stand-in for AdColony SDK (AdColony ads): app options for configure; b(boolean) only returns the options.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions b(boolean value) {
        return this;
    }
}
