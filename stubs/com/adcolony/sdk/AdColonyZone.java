// Stand-in for AdColony SDK (AdColony ads): the zone handed to onRequestNotFilled; holds nothing here.
package com.adcolony.sdk;

public class AdColonyZone {
}
