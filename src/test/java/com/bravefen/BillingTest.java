/*
 * Exercises the store's purchase paths under Robolectric against the server replacement. Each test
 * starts the main menu and store, picks the paid edition in the scrubber, then clicks Buy or opens
 * the subscription panel. It checks button visibility, alerts, log lines from the purchase
 * modules, the requests the server received, and isItemPurchased for dates inside and outside a
 * subscription period. The tests set IabHelper.paid to true only where a completed purchase is
 * expected, and it is reset before and after every test. The server's stored purchases are cleared
 * first, because AppHost keeps a single server for the whole run.
 */
package com.bravefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.billing.amazon.AmazonPurchaseModule;
import com.billing.google.GooglePurchaseModule;
import com.billing.google.util.IabHelper;
import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;
import com.sellanix.scrubber.IGalleryScrubber;
import com.sellanix.subscriptions.SubscriptionDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The product id of the edition selected at scrubber index 1; it appears in the logged
	 * messages and in the isItemPurchased checks.
	 */
	private static final String PAID = "issue_paid_1";
	private PublisherServer server;

	@Before
	public void setUp() throws Exception {
		IabHelper.paid = false;
		server = AppHost.pointAtServer();
		// The server object is shared through AppHost, so purchases listed by an earlier test are
		// cleared here.
		server.purchases.clear();
	}

	@After
	public void tearDown() {
		// Resets the flag so a test that set it to true does not carry it into the next one.
		IabHelper.paid = false;
	}

	@Test
	public void paidEditionShowsBuyAndStaysUnpaidAfterPurchaseFlow() throws Exception {
		BaseNewStoreGalleryImage front = showPaidEdition();
		assertEquals(View.VISIBLE, front.buyButton().getVisibility());
		assertFalse(front.downloadButton().getVisibility() == View.VISIBLE);

		front.buyButton().performClick();
		// The failed flow is seen only through the module's log. logged matches by prefix, so any
		// text after the product id and its space may vary.
		AppHost.waitFor(() -> logged(GooglePurchaseModule.TAG, "Error purchasing: IabResult: No purchase made for " + PAID + " "));
		assertEquals(View.VISIBLE, front.buyButton().getVisibility());
		assertFalse(front.downloadButton().getVisibility() == View.VISIBLE);
		// After the failed flow, the edition is still unpaid for a date in its month.
		assertFalse(BaseGPApplication.purchaseModule.isItemPurchased(PAID, "02/01/2024"));
	}

	@Test
	public void storeAsksModuleForPricesOfPaidEditions() throws Exception {
		BaseNewStoreGalleryImage front = showPaidEdition();
		AppHost.waitFor(() -> logged(GooglePurchaseModule.TAG, "Query prices finished."));
		// The query lists the edition's id followed by a second sku, in List.toString form.
		assertTrue(logged(GooglePurchaseModule.TAG, "Query prices begins: [" + PAID + ", dummy_sku]"));
		// the stand-in knows no prices, so the Buy button keeps its own text
		assertEquals("Buy", front.buyButton().getText().toString());
	}

	@Test
	public void subscriptionPanelShowsPlansThatSubscriptionDetailsName() throws Exception {
		BaseNewStoreGalleryImage front = showPaidEdition();
		// The panel shows a button only for the plan it is given, plus Restore; Done closes it.
		Dialog panel = openPanel(front, plan("sub_monthly", SubscriptionDetails.eMonthlyRecurring));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.google_monthly_btn).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.google_annually_btn).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.google_restore_purchases_btn).getVisibility());
		panel.findViewById(R.id.google_done).performClick();
		assertFalse(panel.isShowing());

		// A yearly plan swaps which plan button is shown.
		panel = openPanel(front, plan("sub_annual", SubscriptionDetails.eYearlyRecurring));
		assertEquals(View.GONE, panel.findViewById(R.id.google_monthly_btn).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.google_annually_btn).getVisibility());
	}

	@Test
	public void restoreWithNothingListedSaysSo() throws Exception {
		// The count taken before the click proves that the restore made exactly one more list
		// request.
		int asked = server.received("plugin_listPurchases").size();
		Dialog panel = openPanel(showPaidEdition(), plan("sub_monthly", SubscriptionDetails.eMonthlyRecurring));
		panel.findViewById(R.id.google_restore_purchases_btn).performClick();
		AppHost.waitFor(() -> alertSays("There were no subscriptions available to restore."));
		assertEquals(asked + 1, server.received("plugin_listPurchases").size());
		assertTrue(panel.isShowing());
	}

	@Test
	public void restoreStoresListedSubscriptionAndUnlocksEditionsInItsPeriod() throws Exception {
		// Date(String) parses month/day/year in the local time zone, and the period is stored as
		// epoch milliseconds in the listed JSON.
		long start = new Date("02/15/2024").getTime();
		long end = new Date("03/15/2024").getTime();
		// Purchases are keyed by the device id as a string, with one JSON entry per subscription.
		server.purchases.put(String.valueOf(BaseGPApplication.getDeviceID()), new ArrayList<String>(Collections.singletonList(
				"{\"sku\":\"sub_monthly\",\"start\":" + start + ",\"end\":" + end + "}")));
		BaseNewStoreGalleryImage front = showPaidEdition();
		Dialog panel = openPanel(front, plan("sub_monthly", SubscriptionDetails.eMonthlyRecurring));
		panel.findViewById(R.id.google_restore_purchases_btn).performClick();
		AppHost.waitFor(() -> alertSays("Your subscriptions have been restored. Issues included in your subscription are now available for download in the store tab."));
		assertFalse(panel.isShowing());
		// the February edition's month overlaps the subscription; January's does not
		assertTrue(BaseGPApplication.purchaseModule.isItemPurchased(PAID, "02/01/2024"));
		assertFalse(BaseGPApplication.purchaseModule.isItemPurchased(PAID, "01/01/2024"));
		// The store refresh hides Buy and shows Download once the edition falls inside the period.
		AppHost.waitFor(() -> front.buyButton().getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, front.downloadButton().getVisibility());
	}

	@Test
	public void boughtSubscriptionIsSentSavedAndUnlocksEditionsInItsPeriod() throws Exception {
		IabHelper.paid = true;
		// The insert count before the click lets the wait pick out the one new request, read at
		// index sent.
		int sent = server.received("plugin_insertPurchase").size();
		Dialog panel = openPanel(showPaidEdition(), plan("sub_monthly", SubscriptionDetails.eMonthlyRecurring));
		panel.findViewById(R.id.google_monthly_btn).performClick();
		AppHost.waitFor(() -> server.received("plugin_insertPurchase").size() == sent + 1);
		Map<String, String> insert = server.received("plugin_insertPurchase").get(sent);
		assertTrue(insert.get("metadata").startsWith("{\"sku\":\"sub_monthly\",\"start\":"));
		// "10" is the publication id that AppHost writes into the app's preferences.
		assertEquals("10", insert.get("pub_id"));
		assertTrue(alertSays("Thank you, your subscription is now active."));
		assertFalse(panel.isShowing());

		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		// 366 * 24 * 3600 * 1000 = 31,622,400,000 ms, which is beyond int range, so the 366L
		// literal keeps the product long.
		String lastYear = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 366L * 24 * 3600 * 1000));
		assertTrue(BaseGPApplication.purchaseModule.isItemPurchased(PAID, today));
		assertFalse(BaseGPApplication.purchaseModule.isItemPurchased(PAID, lastYear));
		// the next start reads the saved subscription back
		IabHelper.paid = false;
		// A fresh start with paid cleared must still see the subscription, so it was saved rather
		// than held only in memory.
		AppHost.startMainMenu();
		assertTrue(BaseGPApplication.purchaseModule.isItemPurchased(PAID, today));
	}

	@Test
	public void kindleUsesAmazonModuleWhoseObserverRegistersAndEveryAnswerIsUnpaid() throws Exception {
		// The Kindle build values make the app choose the Amazon module; with any other module,
		// the cast below throws.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("Kindle Fire");
		BaseNewStoreGalleryImage front = showPaidEdition();
		AmazonPurchaseModule amazon = (AmazonPurchaseModule) BaseGPApplication.purchaseModule;
		assertSame(AmazonPurchaseModule.observer, PurchasingManager.observer);
		assertEquals(View.VISIBLE, front.buyButton().getVisibility());

		front.buyButton().performClick();
		// This module logs the request text and the product id with no space between them.
		AppHost.waitFor(() -> logged("oppAmazon", "Failed purchase for request" + PAID));
		assertEquals(View.VISIBLE, front.buyButton().getVisibility());
		assertFalse(amazon.isItemPurchased(PAID, "02/01/2024"));
	}

	/** Starts the app and its store tab, and picks the paid edition in the scrubber. */
	private static BaseNewStoreGalleryImage showPaidEdition() throws Exception {
		// the store's statics still hold the last test's card until this store has drawn its own
		AppHost.startStore(AppHost.startMainMenu());
		// The wait for two covers comes before the card is read; index 1 is the paid edition,
		// confirmed by the product id wait.
		AppHost.waitFor(() -> BaseNewStoreFrontView.coverList.size() == 2);
		BaseNewStoreGalleryImage front = BaseNewStoreGalleryImage.self;
		((IGalleryScrubber) front.findViewById(R.id.scrubber)).jumpTo(1);
		AppHost.waitFor(() -> PAID.equals(BaseNewStoreGalleryImage.selected_content.productID));
		return front;
	}

	private static Dialog openPanel(BaseNewStoreGalleryImage front, SubscriptionDetails plan) {
		((GooglePurchaseModule) BaseGPApplication.purchaseModule).subscriptionDetails = new ArrayList<SubscriptionDetails>(Collections.singletonList(plan));
		// The plan list has already been replaced, so the panel the click builds offers only this
		// plan.
		assertEquals(View.VISIBLE, front.subscribeButton().getVisibility());
		front.subscribeButton().performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		// The Done button marks the latest dialog as the subscription panel rather than some other
		// dialog.
		assertTrue(panel.findViewById(R.id.google_done) != null);
		return panel;
	}

	private static SubscriptionDetails plan(String sku, int duration) {
		SubscriptionDetails plan = new SubscriptionDetails();
		plan.mProductIdentifier = sku;
		plan.mSubDurationType = duration;
		return plan;
	}

	private static boolean alertSays(String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null and hidden alerts count as no match; the message text must match exactly.
		return alert != null && alert.isShowing()
				&& message.equals(((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Any log item for the tag that starts with the message counts as a match.
			if (item.msg.startsWith(message))
				return true;
		}
		return false;
	}
}
