/*
 * Holds a single string, result, that can only be read through its getter. With no setter or
 * constructor, it is null unless filled by reflection.
 */
package com.velteno.camerafilter.bean;

public class UptokenBean {

    private String result;

    public String getResult() {
        return result;
    }
}
