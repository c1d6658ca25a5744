package com.stepstone.apprating.listener;

/**
 * Stand-in for the listener of StepStone's app-rating library (not served by any registry here).
 * The activity that shows an AppRatingDialog implements it to get the user's choice.
 */
public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
