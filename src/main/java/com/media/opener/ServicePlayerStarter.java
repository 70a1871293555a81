/*
 * Holds every field PlayerLauncher.startBackgroundPlayer needs, captured when the runnable is
 * created. The service therefore starts with the entry that was current at posting time, even if
 * the caller moves on to another entry before the delay ends. run() forwards the fields in the
 * same order the constructor takes them, and the context is held until then.
 */
package com.media.opener;

import android.content.Context;

/**
 * Starts the background player service with the captured entry through
 * PlayerLauncher.startBackgroundPlayer; posted with a delay.
 */
public final class ServicePlayerStarter implements Runnable {
    private final Context context;
    private final String mediaNo;
    private final String mediaName;
    private final String mediaUrl;
    private final String mediaType;
    private final String playerControl;
    private final String headers;
    private final String userAgent;

    public ServicePlayerStarter(Context context, String mediaNo, String mediaName, String mediaUrl, String mediaType, String playerControl, String headers, String userAgent) {
        this.context = context;
        this.mediaNo = mediaNo;
        this.mediaName = mediaName;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.playerControl = playerControl;
        this.headers = headers;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        PlayerLauncher.startBackgroundPlayer(this.context, this.mediaNo, this.mediaName, this.mediaUrl, this.mediaType, this.playerControl, this.headers, this.userAgent);
    }
}
