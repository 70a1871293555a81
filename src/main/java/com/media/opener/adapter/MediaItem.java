/*
 * Stores an entry's values exactly as given: the constructor sets every field as a final String
 * and each getter returns its field unchanged, so an instance never changes once built and no
 * value is parsed, checked or derived.
 */
package com.media.opener.adapter;

/**
 * One media entry of the channel list, with the seventeen fields the server sends for it.
 */
public class MediaItem {
    /**
     * Every field is final and there are no setters, so changing an entry means building a new
     * MediaItem.
     */
    private final String mediaNo;
    private final String mediaName;
    private final String categoryNo;
    private final String categoryName;
    private final String description;
    private final String mediaLogo;
    private final String mediaUrl;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String patternText;
    private final String staticText;
    private final String linkIndex;
    private final String headers;
    private final String userAgent;
    /**
     * Kept as plain text like the rest; nothing in this class reads it as a date or number.
     */
    private final String lastUpdate;

    /**
     * All seventeen parameters are Strings taken by position, so two arguments passed in swapped
     * order still compile and only show up as swapped values; every caller must follow exactly
     * this order. Nothing is checked, so null or empty arguments are stored and later returned as
     * they are.
     */
    public MediaItem(String mediaNo, String mediaName, String categoryNo, String categoryName, String description, String mediaLogo, String mediaUrl, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, String lastUpdate) {
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.categoryNo = categoryNo;
        this.categoryName = categoryName;
        this.description = description;
        this.mediaLogo = mediaLogo;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.linkIndex = linkIndex;
        this.headers = headers;
        this.userAgent = userAgent;
        this.lastUpdate = lastUpdate;
    }

    public String getMediaNo() {
        return mediaNo;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public String getMediaLogo() {
        return mediaLogo;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getPlayerType() {
        return playerType;
    }

    public String getPlayerControl() {
        return playerControl;
    }

    public String getOpenType() {
        return openType;
    }

    public String getPatternText() {
        return patternText;
    }

    public String getStaticText() {
        return staticText;
    }

    public String getLinkIndex() {
        return linkIndex;
    }

    public String getHeaders() {
        return headers;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }
}
