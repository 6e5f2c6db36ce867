package com.sellanix.subscriptions;

import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.BaseStoreViewController;

public interface IBaseInAppPurchaseModule {

    // statics
    String TAG = "SubscriptionModule";

    /**
     * Interface fields are implicitly public static final, so this is always null and cannot be
     * assigned.
     */
    String failMessage = null;
    public static final int NOT_FOUND = -1;

    /**
     * Publication frequency codes, ordered from most to least frequent and starting at 1, so 0
     * matches no frequency.
     */
    public static final int ePublishedDaily = 1;
    public static final int ePublishedWeekly = 2;
    public static final int ePublishedFortnightly = 3;
    public static final int ePublishedMonthly = 4;
    public static final int ePublishedBiMonthly = 5;
    public static final int ePublishedQuarterly = 6;
    public static final int ePublishedTriYearly = 7;
    public static final int ePublishedHalfYearly = 8;
    public static final int ePublishedYearly = 9;

    /**
     * Refresh the external subscription details
     * @return true if successful
     */
    Boolean refreshExternalSubscription();

    /**
     * Does the platform support external Subscriptions
     */
    Boolean supportsExternalSubscriptions();

    /**
     * Should the app force all content to be free
     */
    Boolean isAllContentFree();

    /**
     * Is the given item purchased
     * @param itemIdentifier
     * @param folderIdentifier
     */
    Boolean isItemPurchased(String itemIdentifier, String folderIdentifier);

    /**
     * Returns a primitive boolean, so unlike the Boolean-returning overload above it can never
     * yield null.
     */
    boolean isItemPurchased(GPEdition pubNum);

    /**
     * Can in app purchases be made
     */
    Boolean canMakeInAppSubscriptions();

    /**
     * Restore previous purchases
     */
    void restorePreviousPurchases();

    /**
     * Can the subscriptions service make purchases
     */
    Boolean canMakePurchases();

    /**
     * Purchase the given product
     * @param productIdentifier
     */
    void purchaseItem(String productIdentifier);

    /**
     * Send a message to all listeners when a product is purchased or billing services start up
     */
    void sendPurchaseUpdateMessage();

    void displaySubsUI(BaseStoreViewController target);

    void displaySubsUI(BaseStoreViewController target , int selectedFolder);

}
