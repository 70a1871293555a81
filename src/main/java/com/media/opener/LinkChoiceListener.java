/*
 * Ties a link chooser to MediaOpener.sendLinkBundle: it holds the candidate links as a JSONArray
 * together with every value of the media entry, and on a click forwards all of them plus the
 * dialog and the index of the clicked item.
 */
package com.media.opener;

import android.content.DialogInterface;
import android.os.Handler;

import org.json.JSONArray;

/**
 * Sends the link picked in the chooser, with the entry's values, to MediaOpener.sendLinkBundle.
 */
public final class LinkChoiceListener implements DialogInterface.OnClickListener {
    private final String mediaNo;
    private final String mediaName;
    /**
     * sendLinkBundle gets both this array and the clicked index, so the chooser's items must be
     * listed in this array's order for the index to point at the chosen link.
     */
    private final JSONArray links;
    private final String mediaType;
    private final String playerType;
    private final String playerControl;
    private final String openType;
    private final String patternText;
    private final String staticText;
    private final String linkIndex;
    private final String headers;
    private final String userAgent;
    private final Handler.Callback callback;

    public LinkChoiceListener(String mediaNo, String mediaName, JSONArray links, String mediaType, String playerType, String playerControl, String openType, String patternText, String staticText, String linkIndex, String headers, String userAgent, Handler.Callback callback) {
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.links = links;
        this.mediaType = mediaType;
        this.playerType = playerType;
        this.playerControl = playerControl;
        this.openType = openType;
        this.patternText = patternText;
        this.staticText = staticText;
        this.linkIndex = linkIndex;
        this.headers = headers;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the clicked item's position for a list of items, 0 or more, whereas dialog
        // buttons report negative constants such as DialogInterface.BUTTON_POSITIVE.
        MediaOpener.sendLinkBundle(this.mediaNo, this.mediaName, this.links, this.mediaType, this.playerType, this.playerControl, this.openType, this.patternText, this.staticText, this.linkIndex, this.headers, this.userAgent, this.callback, dialogInterface, which);
    }
}
