package com.nortezo.model;

/**
 * One checkable entry of the filter lists (room types and amenities): its name and whether the
 * user has ticked it.
 */
public class CategoryModelClass {

    private String name;
    private boolean selected;

    public CategoryModelClass(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
