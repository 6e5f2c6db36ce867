/*
 * Sends app-wide broadcasts that tell the page-view and store screens what to do. Each method
 * builds an Intent whose action is the MSG_TYPE constant of BasePageViewController or of
 * BaseStoreViewController. It tags the Intent with a MessageTypes code under the
 * MessageTypes.MSG_TYPE extra, adds a payload where needed, and calls sendBroadcast on the
 * application context. Receivers registered for that action must read the MSG_TYPE extra to tell
 * the messages apart. sendBroadcast does not wait for receivers, so the helpers return right away.
 */
package Helpers;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;

public class MessageHelper {
	
	public static void sendYouTubeMessageToPageView(String url) {
		// Page-view messages use BasePageViewController's action; the url travels under the
		// literal key "url" rather than a MessageTypes constant.
		Intent local = new Intent(BasePageViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_YOU_TUBE);
		local.putExtra("url", url);
		BaseGPApplication.getAppContext().sendBroadcast(local);
	}	
	
	public static void sendHideBookMarkDialogMessageToPageView() {
		Intent i = new Intent(BasePageViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_HIDE_BOOKMARK_DLG);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendShowCategoryDialogMessagePageView() {
		Intent i = new Intent(BasePageViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.SHOW_CATEGORY_CHOICE_DLG);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendShowPageViewMenuBar() {
		Intent i = new Intent(BasePageViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.SHOW_PAGE_MENU_BAR);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	public static void sendHidePageViewMenuBar() {
		Intent i = new Intent(BasePageViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.HIDE_PAGE_MENU_BAR);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendLoggedOutMessage(String errorMessage) {
		// Store messages, including login state, purchases and the pager arrows below, use
		// BaseStoreViewController's action instead.
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGGED_OUT);
		// The error text is attached only when it is non-null and non-empty, so receivers must
		// handle the extra being absent.
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra(MessageTypes.ERROR_MESSAGE, errorMessage);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}	
	
	public static void sendLoggedInMessage(String errorMessage) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGGED_IN);
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra(MessageTypes.ERROR_MESSAGE, errorMessage);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendMaxUsersExceededMessage(String errorMessage) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_MAX_USERS_EXCEEDED);
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra(MessageTypes.ERROR_MESSAGE, errorMessage);

		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	/**
	 * Carries no payload; the MSG_TYPE code alone identifies the click.
	 */
	public static void sendSubscribeButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE,
				MessageTypes.MSG_SUBSCRIBE_BUTTON_CLICKED);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendLoginButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGIN_CLICKED);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendLogoutButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_LOGOUT_CLICKED);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	public static void sendRestorePurchases() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_RESTORE_PURCHASES);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	
	/**
	 * Pager arrow messages carry the pager's int id under PAGER_ID, which lets receivers tell
	 * several pagers apart.
	 */
	public static void sendHorizontalPagingShowBothArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_BOTH_ARROW);
		
		i.putExtra(MessageTypes.PAGER_ID, id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
		
	}
	public static void sendHorizontalPagingShowNoArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_NO_ARROW);
		
		i.putExtra(MessageTypes.PAGER_ID, id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendHorizontalPagingShowLeftArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_LEFT_ARROW);
		
		i.putExtra(MessageTypes.PAGER_ID, id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendHorizontalPagingShowRightArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				MessageTypes.MSG_TYPE, MessageTypes.MSG_HORIZONTAL_PAGER_SHOW_RIGHT_ARROW);
		
		i.putExtra(MessageTypes.PAGER_ID, id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

}
