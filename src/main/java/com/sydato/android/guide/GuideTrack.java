package com.sydato.android.guide;

/**
 * Entity mapped to table "guide_track": a track of the guide's sessions.
 */
public class GuideTrack {

    private Long id;
    private String name;

    public GuideTrack() {
    }

    public GuideTrack(Long id, String name) {
        this.id = id;
        this.name = name;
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
}
