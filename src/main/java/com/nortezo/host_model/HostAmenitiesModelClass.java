package com.nortezo.host_model;

/**
 * One amenity of the host's checklist: the saved amenity's name and icon URL, plus its id and
 * whether it is ticked for the property. mId is null until set; selected starts false.
 */
public class HostAmenitiesModelClass extends HostSavedAmenitiesModelClass {

    private String mId;
    private boolean selected;

    public void setmId(String mId) {
        this.mId = mId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
