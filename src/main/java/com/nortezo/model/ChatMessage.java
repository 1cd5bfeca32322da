package com.nortezo.model;

/**
 * One chat message as read from Firebase. isMe is true when the signed-in user sent it, which
 * decides the side it is drawn on. The Strings stay null until set.
 */
public class ChatMessage {

    private boolean isMe;
    private String message;
    private String userId;
    /**
     * Kept as the sender wrote it ("yyyy-MM-dd hh:mm:ss a"), not parsed.
     */
    private String date;
    private String mOwnerId;
    private String mPropertyId;
    private String mTravellerId;

    public boolean isMe() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setmOwnerId(String mOwnerId) {
        this.mOwnerId = mOwnerId;
    }

    public void setmPropertyId(String mPropertyId) {
        this.mPropertyId = mPropertyId;
    }

    public void setmTravellerId(String mTravellerId) {
        this.mTravellerId = mTravellerId;
    }
}
