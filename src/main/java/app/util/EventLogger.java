/*
 * Offers two static calls for logging an action or a named event with parameters; both method
 * bodies are empty.
 */
package app.util;

import java.util.Map;

public class EventLogger {

    public static void logEvent(String action, String category, String screenName) {
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
    }
}
