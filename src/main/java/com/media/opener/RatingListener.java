/*
 * Supplies the preferences and context that RatingDialog's form callback does not carry, captured
 * when the listener is created, so the submit path receives them along with the feedback; the
 * dialog only calls onFormSubmitted with trimmed, non-empty text.
 */
package com.media.opener;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating dialog's form listener: hands the submitted feedback to AdReq.submitFeedback.
 */
public final class RatingListener implements RatingDialog.Builder.RatingDialogFormListener {
    private final SharedPreferences sharedPrefs;
    private final Context context;

    public RatingListener(SharedPreferences sharedPrefs, Context context) {
        this.sharedPrefs = sharedPrefs;
        this.context = context;
    }

    @Override
    public final void onFormSubmitted(String feedback) {
        AdReq.submitFeedback(this.sharedPrefs, this.context, feedback);
    }
}
