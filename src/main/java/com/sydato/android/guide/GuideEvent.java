/*
 * Holds the data of one guidebook_event row. GuideEventDao fills it field by field from a cursor,
 * and reads it through the getters to bind insert and update statements. Every field is a boxed
 * type, so null stands for a NULL column.
 */
package com.sydato.android.guide;

/**
 * Entity mapped to table "guidebook_event": a session of the guide. Start and end are the guide's
 * local times in SQL form ("2024-05-01 09:00:00").
 */
public class GuideEvent {

    /**
     * Null until the row is stored; GuideEventDao.updateKeyAfterInsert then sets it to the new row
     * id.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Kept as text and never parsed here; stored in the startTime column.
     */
    private String localStartTimeString;
    private String localEndTimeString;
    /**
     * Stored in the INTEGER rank column; this class checks no range.
     */
    private Integer rank;
    /**
     * Stored as 1 or 0 and read back as true for any nonzero value; null leaves the column NULL.
     */
    private Boolean limited;

    public GuideEvent() {
    }

    public GuideEvent(Long id, String name, String description, String localStartTimeString,
                      String localEndTimeString, Integer rank, Boolean limited) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.localStartTimeString = localStartTimeString;
        this.localEndTimeString = localEndTimeString;
        this.rank = rank;
        this.limited = limited;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalStartTimeString() {
        return localStartTimeString;
    }

    public void setLocalStartTimeString(String localStartTimeString) {
        this.localStartTimeString = localStartTimeString;
    }

    public String getLocalEndTimeString() {
        return localEndTimeString;
    }

    public void setLocalEndTimeString(String localEndTimeString) {
        this.localEndTimeString = localEndTimeString;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /** A session with limited seats, which the user registers for. */
    public Boolean getLimited() {
        return limited;
    }

    public void setLimited(Boolean limited) {
        this.limited = limited;
    }
}
