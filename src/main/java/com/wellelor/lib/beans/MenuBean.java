/*
 * Plain holder for one title-bar menu entry; id, icon and description can be changed after
 * construction.
 */
package com.wellelor.lib.beans;

/**
 * 标题栏菜单项
 */
public class MenuBean {

    private int id;
    // -1 means no icon, and 0 keeps the layout's text color (see TitleBar).
    private int icon = -1;
    /**
     * colorId and title have getters but no setters, so they stay 0 and null unless filled by
     * reflection.
     */
    private int colorId = 0;
    private String title;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getColorId() {
        return colorId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
