package com.ixtarel.clubfour.services.socket;

import org.json.JSONObject;

/**
 * EventBus payload: the event type and, for socket events, its JSON argument {"from": ..., "data": {...}}.
 */
public class MessageEvent {
    public String type;
    public JSONObject json;

    public MessageEvent(String type) {
        this(type, null);
    }

    public MessageEvent(String type, JSONObject json) {
        this.type = type;
        this.json = json;
    }

    public String getFrom() {
        return json != null ? json.optString("from") : "";
    }
}
