/*
 * Describes one menu entry as a status string, a label, and two int image values, one for the
 * active look and one for the inactive look.
 */
package com.nortezo.model;

public class MenuModelClass {

    private String mStatus;
    private String mMenu;

    /**
     * Despite the name these are plain ints, and the class itself never chooses between them.
     */
    private int mActiveImageBitmap;
    private int mInActiveImageBitmap;

    public MenuModelClass(String mStatus, String mMenu, int mActiveImageBitmap, int mInActiveImageBitmap) {
        this.mStatus = mStatus;
        this.mMenu = mMenu;
        this.mActiveImageBitmap = mActiveImageBitmap;
        this.mInActiveImageBitmap = mInActiveImageBitmap;
    }

    /**
     * Leaves both strings null and both image ints at 0, so the setters must fill them before use.
     */
    public MenuModelClass() {

    }

    public String getmStatus() {
        return mStatus;
    }

    public void setmStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getmMenu() {
        return mMenu;
    }

    public void setmMenu(String mMenu) {
        this.mMenu = mMenu;
    }

    public int getmActiveImageBitmap() {
        return mActiveImageBitmap;
    }

    public void setmActiveImageBitmap(int mActiveImageBitmap) {
        this.mActiveImageBitmap = mActiveImageBitmap;
    }

    public int getmInActiveImageBitmap() {
        return mInActiveImageBitmap;
    }

    public void setmInActiveImageBitmap(int mInActiveImageBitmap) {
        this.mInActiveImageBitmap = mInActiveImageBitmap;
    }

}
