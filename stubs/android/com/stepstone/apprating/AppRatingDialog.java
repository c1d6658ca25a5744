/*
 * Builder gathers texts, colour and style resource ids and flags, create() binds them to an
 * activity, and show() builds the dialog's views in code on each call and shows them as a plain
 * AlertDialog. The library instead shows its own layout inside a DialogFragment, which is restored
 * when the activity is recreated; the dialog here is not. A zero resource id leaves the platform's
 * default in place, since setTextColor and the checks in show() skip it.
 */
package com.stepstone.apprating;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for StepStone's app-rating dialog (com.stepstone.apprating, not served by any
 * registry here), with the library's names for the members the app calls. It shows a plain
 * AlertDialog with a star bar, the note of the chosen star count and a comment box, and reports
 * the button pressed to the activity when it implements RatingDialogListener.
 */
public final class AppRatingDialog {

    private final FragmentActivity activity;
    private final Builder builder;

    private AppRatingDialog(FragmentActivity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public void show() {
        final RatingDialogListener listener =
                activity instanceof RatingDialogListener ? (RatingDialogListener) activity : null;
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextSize(20);
        title.setPadding(padding, padding, padding, 0);
        setTextColor(title, builder.titleTextColor);

        TextView description = new TextView(activity);
        description.setText(builder.description);
        setTextColor(description, builder.descriptionTextColor);
        layout.addView(description);

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(builder.noteDescriptions.isEmpty() ? 5 : builder.noteDescriptions.size());
        ratingBar.setStepSize(1);
        ratingBar.setRating(builder.defaultRating);
        if (builder.starColor != 0) {
            ratingBar.setProgressTintList(
                    ColorStateList.valueOf(ContextCompat.getColor(activity, builder.starColor)));
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(ratingBar, wrap);

        final TextView note = new TextView(activity);
        setTextColor(note, builder.noteDescriptionTextColor);
        layout.addView(note);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                int index = (int) rating - 1;
                note.setText(index >= 0 && index < builder.noteDescriptions.size()
                        ? builder.noteDescriptions.get(index) : "");
            }
        });

        final EditText comment = new EditText(activity);
        comment.setHint(builder.hint);
        setTextColor(comment, builder.commentTextColor);
        if (builder.hintTextColor != 0) {
            comment.setHintTextColor(ContextCompat.getColor(activity, builder.hintTextColor));
        }
        if (builder.commentBackgroundColor != 0) {
            comment.setBackgroundColor(ContextCompat.getColor(activity, builder.commentBackgroundColor));
        }
        layout.addView(comment);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setView(layout)
                .setPositiveButton(builder.positiveButtonText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveButtonClicked((int) ratingBar.getRating(),
                                comment.getText().toString());
                    }
                });
        if (!TextUtils.isEmpty(builder.negativeButtonText)) {
            dialogBuilder.setNegativeButton(builder.negativeButtonText, (dialog, which) -> {
                if (listener != null) {
                    listener.onNegativeButtonClicked();
                }
            });
        }
        if (!TextUtils.isEmpty(builder.neutralButtonText)) {
            dialogBuilder.setNeutralButton(builder.neutralButtonText, (dialog, which) -> {
                if (listener != null) {
                    listener.onNeutralButtonClicked();
                }
            });
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(builder.cancelable);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.windowAnimation != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(builder.windowAnimation);
        }
        dialog.show();
    }

    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    /** Colours are colour resource ids and the animation is a style resource id. */
    public static final class Builder {
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private List<String> noteDescriptions = new ArrayList<>();
        private int defaultRating;
        private String title;
        private String description;
        private String hint;
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private int hintTextColor;
        private int windowAnimation;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = new ArrayList<>(notes);
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setHint(String text) {
            hint = text;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setWindowAnimation(int styleRes) {
            windowAnimation = styleRes;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean value) {
            canceledOnTouchOutside = value;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
