/*
 * Holds the app's fixed base addresses, and builds the share address by appending a page path and
 * id query prefix to the web address.
 */
package com.lanterix.qst.qianping.app;

public class AppUrl {


    // App 基础URL
    public static final String BASE_URL = "https://shop.example/";
    public static final String WEB_URL = "http://shop.example/";
    public static final String Share_URL = WEB_URL+"static/app/html/shop.html?id=";
}
