/*
 * Holds a single constant base URL string for the server API.
 */
package com.velteno.camerafilter.App;

/**
 * desc   : AppUrl
 */
public class AppUrl {

    public static final String BASE_URL="https://api.server.example/";

}
