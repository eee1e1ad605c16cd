package com.sydato.android;

/**
 * Entity mapped to table "my_schedule_item": a session of a guide in the user's schedule. The id
 * is the session's (GuideEvent) id.
 */
public class MyScheduleItem {

    private Long id;
    private Integer guideId;
    private Boolean hidden;
    /** Minutes before the start to remind the user; 0 for no reminder. */
    private Integer reminder;

    public MyScheduleItem() {
    }

    public MyScheduleItem(Long id, Integer guideId, Boolean hidden, Integer reminder) {
        this.id = id;
        this.guideId = guideId;
        this.hidden = hidden;
        this.reminder = reminder;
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

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Integer getReminder() {
        return reminder;
    }

    public void setReminder(Integer reminder) {
        this.reminder = reminder;
    }
}
