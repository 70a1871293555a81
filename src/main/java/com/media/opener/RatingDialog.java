/*
 * Shows a configurable rating prompt whose texts, colours, threshold and listeners all come from a
 * Builder, the only way to construct it. The caller calls show() once per session, which bumps a
 * stored counter and opens the dialog only on the exact matching count. onCreate then binds the
 * views and registers the dialog itself as listener for the rating bar and all four buttons. A
 * user rating is handled in onRatingChanged and button presses in onClick, and both write the same
 * preferences that show() reads, so later sessions see the outcome.
 */
package com.media.opener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import mobile.football.plus.guide.R;

/**
 * Asks the user to rate the app once, on the session-th call of show(). A rating at or above the
 * threshold opens the store page; a lower one turns the dialog into a feedback form. "Maybe later"
 * starts the count again, "never" and any rating stop it for good. The count is kept in the
 * "RatingDialog" preferences.
 */
public class RatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    /**
     * Preference file and keys shared by show(), onRatingChanged and onClick; every dialog built
     * from any Builder reads and writes the same counter and flag.
     */
    private static final String PREFS_NAME = "RatingDialog";
    private static final String KEY_SESSION_COUNT = "SessionCount";
    private static final String KEY_SHOW_NEVER = "ShowNever";

    /**
     * Kept by reference, not copied, so values set on the builder after build() still reach
     * onCreate and the handlers.
     */
    private final Builder builder;
    private final SharedPreferences preferences;
    /**
     * These three views are null until onCreate runs; the handlers that use them only fire once
     * the views exist.
     */
    private LinearLayout ratingPanel;
    private LinearLayout feedbackForm;
    private EditText feedbackText;

    private RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this has to come before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        Context context = getContext();
        this.ratingPanel = findViewById(R.id.ratingPanel);
        this.feedbackForm = findViewById(R.id.feedbackForm);
        this.feedbackText = findViewById(R.id.feedbackText);
        TextView title = findViewById(R.id.ratingTitle);
        RatingBar ratingBar = findViewById(R.id.ratingBar);
        Button positive = findViewById(R.id.ratingPositive);
        Button negative = findViewById(R.id.ratingNegative);
        TextView formTitle = findViewById(R.id.feedbackTitle);
        Button submit = findViewById(R.id.feedbackSubmit);
        Button cancel = findViewById(R.id.feedbackCancel);

        title.setText(this.builder.title);
        // The builder's colour values are resolved here as colour resource ids, so each must be
        // set to a real colour resource before the dialog is shown.
        title.setTextColor(ContextCompat.getColor(context, this.builder.titleTextColor));
        // The tint colours the filled stars of the bar.
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, this.builder.ratingBarColor)));
        ratingBar.setOnRatingBarChangeListener(this);
        positive.setText(this.builder.positiveButtonText);
        positive.setTextColor(ContextCompat.getColor(context, this.builder.positiveButtonTextColor));
        positive.setOnClickListener(this);
        negative.setText(this.builder.negativeButtonText);
        negative.setTextColor(ContextCompat.getColor(context, this.builder.negativeButtonTextColor));
        negative.setOnClickListener(this);
        formTitle.setText(this.builder.formTitle);
        this.feedbackText.setHint(this.builder.formHint);
        submit.setText(this.builder.formSubmitText);
        submit.setOnClickListener(this);
        cancel.setText(this.builder.formCancelText);
        cancel.setOnClickListener(this);
    }

    /**
     * Counts this call as a session and shows the dialog only when the count reaches the session
     * number, and never once the user rated or chose "never".
     */
    @Override
    public void show() {
        // Once "never" or a rating was stored, calls stop counting and return at once.
        if (this.preferences.getBoolean(KEY_SHOW_NEVER, false)) {
            return;
        }
        // With session 3 the first two calls store 1 and 2 and stay hidden, the third stores 3 and
        // shows, and later calls store 4, 5 and so on and never show again until the count is
        // reset; a session of 0 or less never shows, since the count starts at 1.
        int count = this.preferences.getInt(KEY_SESSION_COUNT, 0) + 1;
        this.preferences.edit().putInt(KEY_SESSION_COUNT, count).apply();
        // Equality rather than >= is what makes the dialog appear only once per counting cycle.
        if (count == this.builder.session) {
            super.show();
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings set from code rather than by a touch are ignored.
        if (!fromUser) {
            return;
        }
        // Stored before branching, so a low rating that leads to the feedback form stops future
        // prompts just as a high one does.
        this.preferences.edit().putBoolean(KEY_SHOW_NEVER, true).apply();
        // With threshold 4.0, a rating of 4.0 or 4.5 opens the store and 3.5 opens the form; left
        // unset, the threshold is 0 and every rating counts as cleared.
        if (rating >= this.builder.threshold) {
            // Called without a null check, so a thresholdClearedListener must be set on the
            // builder; it runs before the store link is opened.
            this.builder.thresholdClearedListener.onThresholdCleared(this, rating, true);
            try {
                // Any failure to open the link, such as no app able to view it, is only printed,
                // and the dialog still closes below.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.builder.playStoreUrl)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        } else {
            // The low-rating path keeps the same dialog open and swaps the star panel for the
            // feedback form.
            this.ratingPanel.setVisibility(View.GONE);
            this.feedbackForm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four buttons and tells them apart by view id.
        int id = view.getId();
        if (id == R.id.ratingPositive) {
            // "maybe later": the dialog comes back after another full count of sessions
            this.preferences.edit().putInt(KEY_SESSION_COUNT, 0).apply();
            // With session 5, the count now restarts at 0, so the dialog opens again on the fifth
            // show() call from here.
            dismiss();
        } else if (id == R.id.ratingNegative) {
            // "Never" sets the same flag a rating does, so show() returns early from now on.
            this.preferences.edit().putBoolean(KEY_SHOW_NEVER, true).apply();
            dismiss();
        } else if (id == R.id.feedbackSubmit) {
            // Text is trimmed first, so blank or whitespace-only input is ignored and the form
            // stays open.
            String feedback = this.feedbackText.getText().toString().trim();
            if (feedback.equals("")) {
                return;
            }
            // Called without a null check, so a formSubmitListener must be set whenever a low
            // rating can reach the form.
            this.builder.formSubmitListener.onFormSubmitted(feedback);
            dismiss();
        } else if (id == R.id.feedbackCancel) {
            // Cancelling drops the feedback, but the rating already stored the "never" flag, so
            // the prompt does not come back.
            dismiss();
        }
    }

    /**
     * Collects the dialog's texts, colour resources, thresholds and listeners.
     */
    public static class Builder {
        private final Context context;
        /**
         * Compared by equality with the stored count; left at 0, the dialog never shows.
         */
        private int session;
        private float threshold;
        private String title;
        private int titleTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private int ratingBarColor;
        private String playStoreUrl;
        private RatingThresholdClearedListener thresholdClearedListener;
        private RatingDialogFormListener formSubmitListener;

        /**
         * Told when a rating at or above the threshold was given.
         */
        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        /**
         * Gets the feedback text submitted after a low rating.
         */
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder playStoreUrl(String playStoreUrl) {
            this.playStoreUrl = playStoreUrl;
            return this;
        }

        public Builder thresholdClearedListener(RatingThresholdClearedListener thresholdClearedListener) {
            this.thresholdClearedListener = thresholdClearedListener;
            return this;
        }

        public Builder formSubmitListener(RatingDialogFormListener formSubmitListener) {
            this.formSubmitListener = formSubmitListener;
            return this;
        }

        /**
         * Each call creates a new dialog, but all of them share one stored counter, so two dialogs
         * shown in the same session both count it.
         */
        public RatingDialog build() {
            return new RatingDialog(this.context, this);
        }
    }
}
