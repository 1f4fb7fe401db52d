package com.tencent.beacon.scheduler.a;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Stand-in for the beacon access scheduler's report encoder (com.tencent.beacon.scheduler.a.b_2):
 * turns a report's fields into the value map of an event, keyed by field name.
 */
public final class b_2 {

    public static HashMap a(com.tencent.beacon.scheduler.a.b.b.a data) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (Field field : data.getClass().getFields()) {
            try {
                values.put(field.getName(), String.valueOf(field.get(data)));
            } catch (IllegalAccessException e) {
                // public fields only
            }
        }
        return values;
    }
}
