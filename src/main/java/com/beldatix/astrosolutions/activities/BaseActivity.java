package com.beldatix.astrosolutions.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.beldatix.astrosolutions.R;
import com.beldatix.astrosolutions.utility.AstroUtility;
import com.google.android.material.snackbar.Snackbar;
import com.tuyenmonkey.mkloader.MKLoader;

/**
 *
 * To do common operation for activity, can use, overrride value and can append logic
 */
public class BaseActivity extends AppCompatActivity {

    Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is locked to portrait; from API 26 on, the orientation is left
        // unchanged here.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mContext = this;
    }


    /**
     * Returns false and shows the no-internet snackbar when offline or when isLoading is true, so
     * a loading state shows the same message.
     */
    public boolean checkInternetAndShowSnackbar(boolean isLoading, CoordinatorLayout coordinatorLayout) {
        boolean isConnected = true;
        if (!AstroUtility.isOnline(this) || isLoading) {
            isConnected = false;
            Snackbar snack = Snackbar.make(coordinatorLayout, getString(R.string.no_internet), Snackbar.LENGTH_LONG);


            View view = snack.getView();
            // Allows the snackbar message up to three lines.
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setMaxLines(3);
            snack.show();
        }
        return isConnected;
    }

    public boolean checkInternetAndShowToast() {
        boolean isConnected = true;
        if (!AstroUtility.isOnline(this)) {
            isConnected = false;
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }

        return isConnected;
    }

    /**
     * Sets the screen's toolbar (R.id.toolbar) as its action bar with a black title and up arrow,
     * on a status bar in the theme's title colour.
     */
    protected void setUpToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.getNavigationIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.themeTitleColor));
    }

    /**
     * The up arrow that setUpToolbar shows closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows or hides the screen's loading view (R.id.loadingView).
     */
    protected void showLoadingView(boolean show) {
        MKLoader mkLoader = findViewById(R.id.loadingView);
        mkLoader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells the user why a request failed: no connection (0) or a server error (500); other codes
     * show nothing.
     */
    protected void showRequestFailure(int statusCode, CoordinatorLayout coordinatorLayout) {
        switch (statusCode) {
            case 0:
                checkInternetAndShowSnackbar(false, coordinatorLayout);
                break;
            case 500:
                Toast.makeText(this, getString(R.string.try_again_laster), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
