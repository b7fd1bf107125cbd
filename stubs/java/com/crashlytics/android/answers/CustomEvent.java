/*
 * Stand-in for Answers' CustomEvent (com.crashlytics.sdk.android:answers), an analytics service
 * the registry does not serve: an event name with its attributes, for the local log.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public String toString() {
        return eventName + " " + attributes;
    }
}
