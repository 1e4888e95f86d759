// Stand-in for AdColony SDK (AdColony ads): ad request options; holds nothing here.
package com.adcolony.sdk;

public class AdColonyAdOptions {
}
