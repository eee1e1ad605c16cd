package com.sydato.android.guide;

/**
 * Entity mapped to table "guide_menu_item": an entry of the guide's menu, opened by its URL.
 * A photo album is one.
 */
public class GuideMenuItem {

    private Long id;
    private String url;

    public GuideMenuItem() {
    }

    public GuideMenuItem(Long id, String url) {
        this.id = id;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
