/*
 * Takes feedback text and a star rating, checks the text and then the network, and sends both
 * through UserDataNetworkService while the loading view is shown. Success thanks the user with a
 * toast and closes the screen. Failure hides the loading view and shows the request failure on the
 * coordinator layout, leaving the typed text in place for another try.
 */
package com.beldatix.astrosolutions.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.network.DataResponseListener;
import com.beldatix.astrosolutions.network.networkservice.user.UserDataNetworkService;

/**
 * Contact us: sends the user's feedback text and rating.
 */
public class FeedbackActivity extends BaseActivity {

    CoordinatorLayout mainCoordinatorLayout;
    EditText feedbackText;
    RatingBar ratingBar;
    Button submitFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setUpToolbar(getString(R.string.feedback_title));

        mainCoordinatorLayout = findViewById(R.id.mainCoordinatorLayout);
        feedbackText = findViewById(R.id.feedbackText);
        ratingBar = findViewById(R.id.ratingBar);
        submitFeedback = findViewById(R.id.submitFeedback);

        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        // Trimming means text made only of spaces, such as "   ", counts as empty and is refused
        // with a toast before any network check.
        String text = feedbackText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.feedback_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // When the check returns false the method stops before the loading view is shown, so
        // nothing is left spinning.
        if (!checkInternetAndShowSnackbar(false, mainCoordinatorLayout)) {
            return;
        }

        showLoadingView(true);
        // The rating goes as the float the RatingBar reports, for example 3.5 for three and a half
        // stars, and the activity is passed as the context.
        UserDataNetworkService.getInstance().submitFeedback(text, ratingBar.getRating(), this, new DataResponseListener() {
            @Override
            public void onSuccess(Object response) {
                showLoadingView(false);
                Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_thanks), Toast.LENGTH_LONG).show();
                // The screen closes only after the server accepted the feedback.
                finish();
            }

            @Override
            public void onfailure(int statusCode, Object response, String message) {
                showLoadingView(false);
                showRequestFailure(statusCode, mainCoordinatorLayout);
            }
        });
    }
}
