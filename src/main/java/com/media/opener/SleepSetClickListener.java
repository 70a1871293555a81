/*
 * Holds the minutes field itself rather than its text, so what is passed on is whatever the user
 * has typed at click time; the context and the clicked view go along too.
 */
package com.media.opener;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * The sleep mode dialog's set button: passes the minutes field to SleepModeDialog.startSleepMode.
 */
public final class SleepSetClickListener implements View.OnClickListener {
    private final Context context;
    private final EditText closingTime;

    public SleepSetClickListener(Context context, EditText closingTime) {
        this.context = context;
        this.closingTime = closingTime;
    }

    @Override
    public final void onClick(View view) {
        SleepModeDialog.startSleepMode(this.context, this.closingTime, view);
    }
}
