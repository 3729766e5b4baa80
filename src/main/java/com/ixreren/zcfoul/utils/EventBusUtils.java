/*
 * Thin wrappers over the default EventBus: register skips subscribers already registered, while
 * unregister and sendEvent pass straight through.
 */
package com.ixreren.zcfoul.utils;

import com.ixreren.zcfoul.model.EventBusEvent;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public static void register(Object subscriber) {
        // EventBus throws if a subscriber registers twice, so this check makes repeated calls
        // harmless.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void sendEvent(EventBusEvent event) {
        EventBus.getDefault().post(event);
    }
}
