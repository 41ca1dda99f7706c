/*
 * Fixed values for building GET requests: the User-Agent and Connection header names, the close
 * value, a five-second network timeout and an SDK version.
 */
package com.fentavio.ads.util;

/**
 * Shared HTTP request values and the SDK version string.
 */
public class CommonConstants {

    public static final String HTTPMETHODGET = "GET";
    public static final String HTTP_REQ_HEADER_USER_AGENT = "User-Agent";
    public static final String HTTP_REQ_HEADER_CONNECTION = "Connection";
    public static final String HTTP_REQ_HEADER_CONNECTION_CLOSE = "close";
    public static final int NETWORK_TIMEOUT_SECONDS = 5;
    public static final String SDK_VERSION = "5.3.4";
}
