/*
 * Shows a dialog with no title bar that offers monthly and annual subscriptions plus a restore of
 * earlier purchases. Each pay button is hidden when its subscription id is null, and each button
 * passes its work to the app-wide purchase module. restoreBegins and restoreEnds bracket a restore
 * by disabling and then re-enabling the visible buttons. restoreEnds and purchaseEnds report the
 * outcome in an alert built on the store's static context.
 */
package com.billing.google;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public class GoogleSubscriberPanel extends Dialog  {

    public Button doneButton = null;
    public Button payAnnuallyButton = null;
    public Button payMonthlyButton = null;
    public Button restorePurchasesButton = null;
    /**
     * Either id may be null, which hides the matching pay button for the panel's whole life.
     */
    public String monthlySubsID = null;
    public String yearlySubsID = null;
    public BaseStoreViewController parentStoreController = null;

    public GoogleSubscriberPanel(BaseStoreViewController context, String mSubsID, String ySubsID) {
        super(context);
        monthlySubsID = mSubsID;
        yearlySubsID = ySubsID;

        parentStoreController = context;
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.google_subscription_panel);

        // These lookups need the layout set above, and WireButtons below needs all four buttons
        // found first.
        doneButton = (Button) findViewById(R.id.google_done);
        payAnnuallyButton = (Button) findViewById(R.id.google_annually_btn);
        payMonthlyButton = (Button) findViewById(R.id.google_monthly_btn);
        restorePurchasesButton = (Button) findViewById(R.id.google_restore_purchases_btn);

        if (monthlySubsID == null) {
            payMonthlyButton.setVisibility(View.GONE);
        }

        if (yearlySubsID == null) {
            payAnnuallyButton.setVisibility(View.GONE);
        }

        WireButtons();
    }

    public void showAlert(String title, String message) {
        // Built on the static BaseStoreViewController.storeContext rather than on this dialog.
        // setCancelable(false) means only the OK button, which cancels the alert, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseStoreViewController.storeContext);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void restoreBegins() {
        // Only visible pay buttons are toggled. The restore button is always disabled, so a click
        // cannot start a second restore while one runs.
        if (payMonthlyButton.getVisibility() == View.VISIBLE) {
            payMonthlyButton.setEnabled(false);
        }
        if (payAnnuallyButton.getVisibility() == View.VISIBLE) {
            payAnnuallyButton.setEnabled(false);
        }
        restorePurchasesButton.setEnabled(false);

    }

    /**
     * Re-enables what restoreBegins disabled, then reports the result. A numRestored of 0 or less
     * gives the nothing-to-restore message and keeps the panel open; 3 gives the restored message
     * and dismisses the panel.
     */
    public void restoreEnds(long numRestored) {
        if (payMonthlyButton.getVisibility() == View.VISIBLE) {
            payMonthlyButton.setEnabled(true);
        }
        if (payAnnuallyButton.getVisibility() == View.VISIBLE) {
            payAnnuallyButton.setEnabled(true);
        }
        restorePurchasesButton.setEnabled(true);


        String title = "Subscriptions";
        String msg = "";
        if (numRestored > 0) {
            msg = "Your subscriptions have been restored. Issues included in your subscription are now available for download in the store tab.";
        } else {
            msg = "There were no subscriptions available to restore.";
        }
        showAlert(title, msg);

        if (numRestored > 0) {
            // dismiss the panel
                dismiss();
        }

    }

    /**
     * Shows the fixed success title and text from BaseGPApplication whatever the SKU is, then
     * closes the panel.
     */
    public void purchaseEnds(String purchasedSKU) {
        String msg = BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TEXT;
        showAlert(BaseGPApplication.GOOGLE_SUBSCRIPTION_SUCCESS_TITLE, msg);
        dismiss();
    }

    /**
     * Called once from the constructor after all four buttons are found. Done only dismisses, each
     * pay button passes its stored subscription id to purchaseItem, and restore calls
     * restorePreviousPurchases.
     */
    public void WireButtons() {

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        payAnnuallyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseGPApplication.purchaseModule.purchaseItem(yearlySubsID);
            }
        });

        payMonthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseGPApplication.purchaseModule.purchaseItem(monthlySubsID);
            }
        });

        restorePurchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseGPApplication.purchaseModule.restorePreviousPurchases();
            }
        });
    }
}
