package com.daltavel.api.cls;

/** Stand-in for the vendor SDK's holders of a temperature or LED tag's answer. */
public class R2000_calibration {

    public static class Tagtemperture_DATA {
    }

    public static class TagLED_DATA {
    }
}
