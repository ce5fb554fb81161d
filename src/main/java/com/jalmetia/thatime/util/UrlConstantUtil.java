/*
 * Holds the base address for API calls and for share links.
 */
package com.jalmetia.thatime.util;

public class UrlConstantUtil {

    public static final String BASEURL = "https://www.app.example/i/api/";
    public static final String SHAREURL = "http://www.app.example/m/";

}
