/*
 * Keeps the dialog's context, since a click supplies only the view, and forwards both to
 * SleepModeDialog.cancelSleepMode.
 */
package com.media.opener;

import android.content.Context;
import android.view.View;

/**
 * The sleep mode dialog's cancel button: calls SleepModeDialog.cancelSleepMode.
 */
public final class SleepCancelClickListener implements View.OnClickListener {
    private final Context context;

    public SleepCancelClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        SleepModeDialog.cancelSleepMode(this.context, view);
    }
}
