/*
 * Holds one guide_event_location row. GuideEventLocationDao fills it from a cursor and reads it to
 * bind statements, with null fields standing for NULL columns.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guide_event_location": the place where a session is held.
 */
public class GuideEventLocation {

    private Long id;
    /**
     * The session this place belongs to; GuideEventLocationDao.getLocationNames selects rows by
     * it.
     */
    private Long eventId;
    private String name;

    public GuideEventLocation() {
    }

    public GuideEventLocation(Long id, Long eventId, String name) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
