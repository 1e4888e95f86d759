// Stand-in for AppLovin SDK (AppLovin ads): the configuration handed to the init listener; holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
