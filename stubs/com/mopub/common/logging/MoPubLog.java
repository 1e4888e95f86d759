// Stand-in for MoPub SDK (MoPub ads): the log levels the init configuration is given.
package com.mopub.common.logging;

public class MoPubLog {

    public enum LogLevel {
        DEBUG,
        INFO
    }
}
