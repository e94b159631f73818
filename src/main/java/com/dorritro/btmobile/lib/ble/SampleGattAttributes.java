package com.dorritro.btmobile.lib.ble;

import java.util.HashMap;

/**
 * This class includes a small subset of standard GATT attributes for demonstration purposes.
 */
public final class SampleGattAttributes {
    public static HashMap<String, String> attributes = new HashMap();
    public static String measurementUuid ="";

    static {
        // Sample Services.
        attributes.put("", "Heart Rate Service");
        attributes.put("", "Device Information Service");
        // Sample Characteristics.
        attributes.put(measurementUuid, "Heart Rate Measurement");
        attributes.put("", "Manufacturer Name String");
    }

}
