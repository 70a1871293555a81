/*
 * Routes Handler messages to MainPlayer.handlePlaybackMessage and returns its result; false makes
 * the Handler fall back to its own handleMessage.
 */
package mobile.football.plus.guide.helpers;

import android.os.Handler;
import android.os.Message;

import mobile.football.plus.guide.playertype.MainPlayer;

public final class PlaybackLoadCallback implements Handler.Callback {
    private final MainPlayer player;

    public PlaybackLoadCallback(MainPlayer player) {
        this.player = player;
    }

    @Override
    public final boolean handleMessage(Message message) {
        return this.player.handlePlaybackMessage(message);
    }
}
