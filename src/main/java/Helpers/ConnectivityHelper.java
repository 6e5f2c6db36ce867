/*
 * Answers network-availability questions for the whole app by querying the system
 * ConnectivityManager, which it gets from the application context held by BaseGPApplication. Each
 * method fetches the manager afresh, so every result reflects the state at the moment of the call
 * and nothing is cached between calls. isConnected looks at whichever network is currently active,
 * while the other methods inspect the Wi-Fi and mobile networks separately by type.
 */
package Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellanix.BaseGPApplication;

public class ConnectivityHelper {

	/**
	 * Checks the network connection
	 */
	public static boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) BaseGPApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, so the null test comes
		// first; a network that exists but is still connecting yields false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Checks to see if 3g network is present
	 */
	public static boolean allows3g() {
		ConnectivityManager connManager = (ConnectivityManager) BaseGPApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobile != null && mMobile.isConnected();
	}

	/**
	 * Checks if just 3g network is present
	 */
	public static boolean ifJustOn3g() {
		ConnectivityManager connManager = (ConnectivityManager) BaseGPApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// True only when Wi-Fi is down and mobile is connected; with both up it returns false,
		// unlike allows3g.
		return (!mWifi.isConnected() && mMobile != null && mMobile
				.isConnected());
	}

	/**
	 * Checks to see if a download can be performed over 3g or wifi
	 */
	public static boolean checkCanDownload() {
		boolean canDownAsset = false;
		ConnectivityManager connManager = (ConnectivityManager) BaseGPApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mWifi.isConnected() || (mMobile != null && mMobile.isConnected()))
			canDownAsset = true;

		return canDownAsset;
	}

	/**
	 * Applies the same test as checkCanDownload: true when either Wi-Fi or mobile reports
	 * connected.
	 */
	public static boolean checkNetworkState() {
		ConnectivityManager connManager = (ConnectivityManager) BaseGPApplication
				.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mWifi.isConnected() || (mMobile != null && mMobile.isConnected()))
			return true;
		else
			return false;
	}

}
