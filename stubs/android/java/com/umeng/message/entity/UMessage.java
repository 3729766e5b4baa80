// Stand-in for Umeng push's UMessage (com.umeng.message.entity), written from this app's calls:
// the app reads only the extras of a notification, in the order they were put.
package com.umeng.message.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMessage {
    /** The notification's extra key/value pairs, in insertion order. */
    public Map<String, String> extra = new LinkedHashMap<>();
}
