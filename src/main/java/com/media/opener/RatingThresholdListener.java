package com.media.opener;

/**
 * The rating dialog's threshold-cleared listener: passes the rating to AdReq.doNothing. Holds no
 * state, so the one INSTANCE serves every dialog.
 */
public final class RatingThresholdListener implements RatingDialog.Builder.RatingThresholdClearedListener {
    public static final RatingThresholdListener INSTANCE = new RatingThresholdListener();

    private RatingThresholdListener() {
    }

    @Override
    public final void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
        AdReq.doNothing(rating, thresholdCleared);
    }
}
