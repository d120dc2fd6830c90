/*
 * Wraps one game event together with an escalation and an importance that can be set after
 * construction. The event is fixed, while the other two can be changed at any time.
 */
package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;

/**
 * A game event with its escalation (NONE unless set) and its importance (null unless set).
 */
public class EventPackage {
    private final IGGEvent event;
    /**
     * The NONE default adds 0, so an event with no escalation keeps its importance as its level.
     */
    private IGGEventEscalation escalation = IGGEventEscalation.NONE;
    private IGGEventImportance importance;

    public EventPackage(IGGEvent event) {
        this.event = event;
    }

    public IGGEvent getEvent() {
        return event;
    }

    public IGGEventEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(IGGEventEscalation escalation) {
        this.escalation = escalation;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }

    public void setImportance(IGGEventImportance importance) {
        this.importance = importance;
    }
}
