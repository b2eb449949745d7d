/*
 * Holds one event's five text fields, read from a backend JSON object and never changed
 * afterwards. Being Serializable, the whole holder can travel in an Intent extra.
 */
package com.obnovia.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One event, as the backend gives it. Passed whole in intents under "EventObject".
 */
public class EventHolder implements Serializable {

    private String event_title, event_short_desc, event_desc, event_date, event_time;

    public EventHolder(JSONObject json) {
        // optString turns a missing key into an empty string, so a partial event still builds and
        // the getters never return null for absent fields.
        event_title = json.optString("event_title");
        event_short_desc = json.optString("event_short_desc");
        event_desc = json.optString("event_desc");
        event_date = json.optString("event_date");
        event_time = json.optString("event_time");
    }

    public String getEvent_title() {
        return event_title;
    }

    public String getEvent_short_desc() {
        return event_short_desc;
    }

    public String getEvent_desc() {
        return event_desc;
    }

    public String getEvent_date() {
        return event_date;
    }

    public String getEvent_time() {
        return event_time;
    }
}
