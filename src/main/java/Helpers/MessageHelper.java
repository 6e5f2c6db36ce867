package Helpers;

import android.content.Intent;

import com.sellanix.BaseGPApplication;
import com.sellanix.viewcontrollers.BaseStoreViewController;

/**
 * Each method broadcasts through the application context; receivers tell messages apart by the int
 * extra "msg_type", so these codes must match the receivers' values.
 */
public class MessageHelper {
	
	public static void sendYouTubeMessageToPageView(String url) {
		// Page view messages use the "android.intent.action.BasePage" action with codes 2 and 20
		// to 23; store messages use BaseStoreViewController.MSG_TYPE with 16 to 19 and 24 to 30.
		Intent local = new Intent("android.intent.action.BasePage").putExtra(
				"msg_type", 2);
		local.putExtra("url", url);
		BaseGPApplication.getAppContext().sendBroadcast(local);
	}	
	
	public static void sendHideBookMarkDialogMessageToPageView() {
		Intent i = new Intent("android.intent.action.BasePage").putExtra(
				"msg_type", 20);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendShowCategoryDialogMessagePageView() {
		Intent i = new Intent("android.intent.action.BasePage").putExtra(
				"msg_type", 21);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendShowPageViewMenuBar() {
		Intent i = new Intent("android.intent.action.BasePage").putExtra(
				"msg_type", 23);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	/**
	 * Hide is 22 and show is 23, the reverse of their order in this file.
	 */
	public static void sendHidePageViewMenuBar() {
		Intent i = new Intent("android.intent.action.BasePage").putExtra(
				"msg_type", 22);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendLoggedOutMessage(String errorMessage) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 16);
		// The errormessage extra is left out for null or empty text, so receivers must handle its
		// absence.
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra("errormessage", errorMessage);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}	
	
	public static void sendLoggedInMessage(String errorMessage) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 24);
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra("errormessage", errorMessage);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendMaxUsersExceededMessage(String errorMessage) {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 25);
		if (errorMessage != null && errorMessage.length() > 0)
			i.putExtra("errormessage", errorMessage);

		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendSubscribeButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type",
				19);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendLoginButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 17);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

	public static void sendLogoutButtonClickedMessage() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 18);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	public static void sendRestorePurchases() {
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 26);
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	
	
	public static void sendHorizontalPagingShowBothArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 27);
		
		// pager_id tells the receiver which horizontal pager the arrow state applies to.
		i.putExtra("pager_id", id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
		
	}
	public static void sendHorizontalPagingShowNoArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 28);
		
		i.putExtra("pager_id", id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendHorizontalPagingShowLeftArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 29);
		
		i.putExtra("pager_id", id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}
	public static void sendHorizontalPagingShowRightArrow(int id)
	{
		Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(
				"msg_type", 30);
		
		i.putExtra("pager_id", id);
		
		BaseGPApplication.getAppContext().sendBroadcast(i);
	}

}
