/*
 * Carries one event of a given EventType plus at most one payload, chosen by which constructor is
 * used: a message, an int extra, both, an Intent, NotificationData or a FeedbackRequest. Every
 * field is public and mutable. A field that the chosen constructor does not set stays null, and
 * extra stays 0. No constructor sets programItem, so it stays null unless assigned directly.
 */
package com.nortaro.models;

import android.content.Intent;

public class BusEvent {
    public EventType type;

    public String message;
    /**
     * Constructors that take no int leave this at 0, so a receiver cannot tell "no extra" from an
     * explicit 0.
     */
    public int extra = 0;

    public Intent intent;

    public NotificationData notificationData;

    public ProgramItem programItem;

    public FeedbackRequest feedbackRequest;

    public BusEvent(EventType evetType, NotificationData inNotificationData) {
        this.type = evetType;
        notificationData = inNotificationData;
    }

    public BusEvent(EventType evetType,FeedbackRequest request){
        this.type = evetType;
        feedbackRequest = request;
    }

    public BusEvent(EventType evetType) {
        this.type = evetType;
    }

    public BusEvent(EventType evetType, int extra) {
        this.type = evetType;
        this.extra = extra;
    }

    public BusEvent(EventType evetType, String message) {
        this.type = evetType;
        this.message = message;
    }

    public BusEvent(EventType evetType, String message, int extra) {
        this.type = evetType;
        this.message = message;
        this.extra = extra;
    }

    public BusEvent(EventType evetType, Intent intent) {
        this.type = evetType;
        this.intent = intent;
    }
}
