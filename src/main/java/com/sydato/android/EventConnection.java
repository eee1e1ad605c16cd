/*
 * Plain holder for one row of event_connection, read and written by EventConnectionDao. Every
 * field is a nullable wrapper; a null id marks a row not yet inserted, and the DAO fills the id in
 * after the insert.
 */
package com.sydato.android;

/**
 * Entity mapped to table "event_connection": one of the user's connections attends a session of a
 * guide.
 */
public class EventConnection {

    private Long id;
    private Integer guideId;
    private Long eventId;
    private Long userId;

    public EventConnection() {
    }

    /**
     * Arguments follow the table's column order: id, guide, event, user.
     */
    public EventConnection(Long id, Integer guideId, Long eventId, Long userId) {
        this.id = id;
        this.guideId = guideId;
        this.eventId = eventId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
