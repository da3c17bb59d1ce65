/** Stand-in for the Adjust SDK (com.adjust.sdk, 4.x call shapes): logs what it is given. */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private Double revenue;
    private String currency;
    private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /**
     * No check on key or value here; Adjust's AdjustEvent rejects a null or empty key or value
     * with a logged error.
     */
    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    @Override
    public String toString() {
        return "token=" + eventToken + (revenue == null ? "" : " revenue=" + revenue + " " + currency)
                + " callbackParameters=" + callbackParameters;
    }
}
