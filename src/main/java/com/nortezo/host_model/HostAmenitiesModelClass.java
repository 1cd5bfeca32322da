package com.nortezo.host_model;

/**
 * One amenity of the host's checklist: id, name, icon URL and whether it is ticked for the
 * property. The Strings are null until set; selected starts false.
 */
public class HostAmenitiesModelClass {

    private String mId;
    private String mAmenitiesName;
    private String mIconUrl;
    private boolean selected;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmAmenitiesName() {
        return mAmenitiesName;
    }

    public void setmAmenitiesName(String mAmenitiesName) {
        this.mAmenitiesName = mAmenitiesName;
    }

    public String getmIconUrl() {
        return mIconUrl;
    }

    public void setmIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
