package mobile.football.plus.guide.helpers;

import android.content.DialogInterface;

import com.media.opener.adapter.MediaItem;

import mobile.football.plus.guide.activity.Main;

/**
 * Holds four strings and a MediaItem that are fixed when the dialog is built. Every click
 * passes them to onPlayerChoice in constructor order, then the dialog and the chosen index.
 */
public final class PlayerMenuClickListener implements DialogInterface.OnClickListener {
    private final Main activity;
    private final MediaItem mediaItem;
    private final String mediaUrl;
    private final String mediaType;
    private final String mediaHeaders;
    private final String mediaUserAgent;

    public PlayerMenuClickListener(Main activity, MediaItem mediaItem, String mediaUrl, String mediaType, String mediaHeaders, String mediaUserAgent) {
        this.activity = activity;
        this.mediaItem = mediaItem;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.mediaHeaders = mediaHeaders;
        this.mediaUserAgent = mediaUserAgent;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onPlayerChoice(this.mediaItem, this.mediaUrl, this.mediaType, this.mediaHeaders, this.mediaUserAgent, dialogInterface, which);
    }
}
