/*
 * Click listener carrying a JSON string and a media list hash fixed at construction; each click
 * hands both, plus the clicked view, to applyMediaUpdateFromAction.
 */
package mobile.football.plus.guide.helpers;

import android.view.View;

import mobile.football.plus.guide.activity.Main;

public final class MediaUpdateClickListener implements View.OnClickListener {
    private final Main main;
    private final String json;
    private final String mediaListHash;

    public MediaUpdateClickListener(Main main, String json, String mediaListHash) {
        this.main = main;
        this.json = json;
        this.mediaListHash = mediaListHash;
    }

    @Override
    public final void onClick(View view) {
        this.main.applyMediaUpdateFromAction(this.json, this.mediaListHash, view);
    }
}
