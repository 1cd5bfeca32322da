/*
 * Wraps a single image string, stored and returned unchanged and null until set.
 */
package com.nortezo.model;

public class PropertyImagesModelClass {

    private String mImages;

    public String getmImages() {
        return mImages;
    }

    public void setmImages(String mImages) {
        this.mImages = mImages;
    }
}
