/*
 * Tab-based main menu activity that sets up in-app billing, shows a splash overlay and then an
 * About button and a rate-this-app prompt. onCreate publishes itself through the static context
 * field, creates a purchase module when billing is enabled and drops the splash at once if an
 * earlier instance already showed it. hideSplash removes the splash after a three-second delay and
 * then runs onSpashClosed, while the static SPLASH_SHOWN flag carries the splash state across
 * instances and is cleared on restart. Activity results reach the purchase module before the
 * default handling.
 */
package com.sellanix.viewcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apprate.AppRate;

import com.billing.amazon.AmazonPurchaseModule;
import com.billing.google.GooglePurchaseModule;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.dialogs.SupportDialog;

public class BaseMainMenu extends TabActivity {

    // constants
    // The event type which we filter on
    public static final String MSG_TYPE = "android.intent.action.BaseMainMenu";
    /**
     * Points at the most recently created menu; onCreate assigns it and nothing in this class
     * clears it.
     */
    public static BaseMainMenu context;
    // variables
    // - this tab position
    public static int storepos = 0;
    public static int libpos = 0;
    public static int internetpos = 0;
    public static int scrappos = 0;
    public static int settingspos = 0;
    public static String TAG = "com.sellanix.viewcontrollers.BaseMainMenu";
    /**
     * True only between onResume and onPause.
     */
    public static boolean IsVisible = false;
    /**
     * Static so it outlives a single instance: removeSplashScreen sets it, onRestart clears it,
     * and onCreate reads it to skip the splash.
     */
    public static boolean SPLASH_SHOWN = false;
    AppRate apprate_2 = null;
    /**
     * Posted by hideSplash; it detaches the splash views first and only then runs the About setup
     * and rate prompt.
     */
    private Runnable mHideSplashRunnable = new Runnable() {
        @Override
        public void run() {
            removeSplashScreen();
            onSpashClosed();
        }
    };
    /**
     * Starts true for each new instance; once removeSplashScreen sets it false, hideSplash no
     * longer schedules a delayed removal.
     */
    public Boolean splashScreenShowing = true;
    Dialog supportdialog = null;
    /**
     * Created lazily in hideSplash, which is why onDestroy must null-check it before cancelling
     * the pending runnable.
     */
    private Handler mSplashHandler = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any open support dialog is dismissed before the superclass applies the new
        // configuration.
        if (supportdialog != null && supportdialog.isShowing()) {
            supportdialog.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void onRestart() {
        super.onRestart();
        // With the flag cleared, a later hideSplash call on this instance, whose splash is already
        // gone, matches neither branch and so does not repeat the About setup or rate prompt.
        SPLASH_SHOWN = false;
    }

    protected void onResume() {
        super.onResume();
        IsVisible = true;

    }

    protected void onPause() {
        IsVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSplashHandler != null) {
            // Cancels a still-pending delayed hide so it cannot touch this activity's views after
            // destruction.
            mSplashHandler.removeCallbacks(mHideSplashRunnable);
        }
        super.onDestroy();
    }

    public void returningToStore() {
    }

    public void setUpAbout() {
        // Nothing happens unless the application-wide setting enables the About button; both views
        // are null-checked, so layouts without them are tolerated.
        if (BaseGPApplication.SHOW_ABOUT_BUTTON_IN_MAINMENU) {
            LinearLayout l = (LinearLayout) findViewById(R.id.custommenubtn);
            if (l != null) {
                l.setVisibility(View.VISIBLE);
            }
            Button aboutButton = (Button) findViewById(R.id.aboutbtn);
            if (aboutButton != null) {
                aboutButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showAbout();
                    }
                });
            }
        }
    }

    public void showAbout() {
        // A new SupportDialog is built only when none is currently showing, so repeated taps do
        // not stack dialogs.
        if (supportdialog == null || !supportdialog.isShowing()) {
            supportdialog = new SupportDialog(this);
            supportdialog.setCancelable(true);
            supportdialog.show();
        }
    }

    public void hideSplash() {
        //If the splash is showing
        if (splashScreenShowing) {
            if (mSplashHandler == null) {
                mSplashHandler = new Handler();
            }
            // The splash stays on screen for 3000 ms after this call before mHideSplashRunnable
            // removes it.
            mSplashHandler.postDelayed(mHideSplashRunnable, 3000);
        } else if (SPLASH_SHOWN) {
            onSpashClosed();
        }
    }

    protected void removeSplashScreen() {
        splashScreenShowing = false;
        // Recorded statically so a later instance's onCreate removes the splash straight away
        // instead of showing it again.
        SPLASH_SHOWN = true;
        RelativeLayout splashContainer = (RelativeLayout) findViewById(R.id.splashContainer);
        ImageView splashImage = (ImageView) findViewById(R.id.splashScreen);
        if (splashContainer != null) {
            if (splashImage != null) {
                // The image is detached from its container, then the container from its parent;
                // that parent is cast to RelativeLayout, so the layout must nest the container in
                // one.
                splashContainer.removeView(splashImage);
            }
            RelativeLayout parentLayout = (RelativeLayout) splashContainer.getParent();
            if (parentLayout != null) {
                parentLayout.removeView(splashContainer);
            }
        }
    }

    public void onSpashClosed() {
        setUpAbout();
        showRateMe();
    }

    public void showScrapbook() {

    }


    public void ResetRateMe() {
        AppRate.reset(this);
    }

    public void showRateMe() {
        // A fresh AppRate with its own inflated rateme view is built on each call; the layout must
        // contain all three button ids, since their lookups are used without null checks.
        apprate_2 = new AppRate(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialog);
        LayoutInflater inflater = getLayoutInflater();
        apprate_2.view = inflater.inflate(R.layout.rateme,null);
        builder.setView(apprate_2.view);

        // Each button forwards to one AppRate response: rate now, remind later, or decline.
        Button rateme = (Button)apprate_2.view.findViewById(R.id.ratethisapp);
        rateme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apprate_2.PositiveResponse();
            }
        });

        Button remindme = (Button)apprate_2.view.findViewById(R.id.remindme);
        remindme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apprate_2.NeutralResponse();
            }
        });

        Button nothanks = (Button)apprate_2.view.findViewById(R.id.nothanks);
        nothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apprate_2.NegativeResponse();
            }
        });

        apprate_2.setCustomDialog(builder);


        // Day and launch thresholds come from BaseGPApplication and are set before init, which
        // runs last once the custom dialog is in place.
        apprate_2.setMinDaysUntilPrompt(BaseGPApplication.RATE_ME_MIN_DAYS_UNTIL_PROMPT);
        apprate_2.setMinLaunchesUntilPrompt(BaseGPApplication.RATE_ME_MIN_LAUNCHES_UNTIL_PROMPT);
        apprate_2.init();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.main);

        if (BaseGPApplication.billingEnabled) {
            initBilling();
        }
        // A splash already shown by an earlier instance is removed at once, which also sets
        // splashScreenShowing false here so hideSplash takes its immediate branch.
        if(SPLASH_SHOWN) {
            removeSplashScreen();
        }
    }

    /**
     * Initialise the in app billing
     */
    public void initBilling() {
        // One of two purchase modules is chosen by BaseGPApplication's device check and stored
        // globally, replacing any module an earlier menu instance created.
        BaseGPApplication.purchaseModule = BaseGPApplication.isKindleFire() ? new AmazonPurchaseModule(this) : new GooglePurchaseModule(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle in app purchase requests
        if (BaseGPApplication.purchaseModule == null ||
                !BaseGPApplication.purchaseModule.handleActivityResult(requestCode, resultCode, data)) {
            // Reached only when no purchase module exists or its handleActivityResult returns
            // false for this request.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setupTabs() {

    }
}
