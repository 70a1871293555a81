package com.media.opener;

/**
 * The rating dialog's threshold-cleared listener: passes the rating to AdReq.doNothing. Holds no
 * state, so the one DEFAULT_STYLE instance serves every dialog.
 */
public final class RatingDialogStyles implements RatingDialog.Builder.RatingThresholdClearedListener {
    public static final RatingDialogStyles DEFAULT_STYLE = new RatingDialogStyles();

    private RatingDialogStyles() {
    }

    @Override
    public final void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
        AdReq.doNothing(rating, thresholdCleared);
    }
}
