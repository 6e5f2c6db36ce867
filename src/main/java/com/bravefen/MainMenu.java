/*
 * Runs the app's main tabbed screen. Each creation records itself as the current instance and
 * opens the publication chooser. Unless a startup task is already running, it also starts one that
 * loads application data in the background when no library exists yet. When the task finishes, it
 * builds the tabs on the current instance and hides the splash. setupTabs adds Store, My Library,
 * an optional Scrapbook and Online tabs, records each tab's index, and broadcasts a refresh
 * message when the Store, Library or Scrapbook tab is chosen.
 */
package com.bravefen;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.sellanix.BaseGPApplication;
import com.sellanix.banner.BannerView;
import com.sellanix.viewcontrollers.BaseMainMenu;
import com.sellanix.viewcontrollers.BaseScrapBookViewController;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;

public class MainMenu extends BaseMainMenu {
	
	/**
	 * Shared by all instances; it is null until setupTabs runs, and showScrapbook relies on it.
	 */
	private static TabHost tabHost;
	/**
	 * True from onPreExecute to onPostExecute. onPreExecute runs inside execute(), so the flag is
	 * already set before onCreate returns.
	 */
	public static Boolean startupTaskExecuting = false;	
	public static Boolean threadCalled = false;
	// The most recently created screen; the startup task builds its tabs on this one.
	private static MainMenu currentInstance;

	public Button aboutButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on every creation. A task starts only when none is running, so whether
		// doInBackground loads data then depends on the library alone.
		MainMenu.threadCalled = false;
		MainMenu.currentInstance = this;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A screen recreated mid-load starts no second task; the task already running finishes
		// onto currentInstance.
		if (!MainMenu.startupTaskExecuting) {
			StartUpThreadTask startUpThreadTask = new StartUpThreadTask();
			startUpThreadTask.execute();
		}

		// Opened on every creation, even while the startup task may still be loading.
		showPubsChoiceActivity();
	}

	@Override
	public void setUpAbout() {
		super.setUpAbout();

		Button aboutButton = (Button)findViewById(R.id.aboutbtn);
		aboutButton.setVisibility(View.VISIBLE);
		LinearLayout l = (LinearLayout)findViewById(R.id.custommenubtn2);
		if (l!= null) {
			l.setVisibility(View.VISIBLE);
		}

		// Lets the user reopen the publication chooser from the menu.
		Button pubButton = (Button)findViewById(R.id.publicationbtn);
		pubButton.setVisibility(View.VISIBLE);
		if (pubButton != null) {
			pubButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPubsChoiceActivity();
				}
			});
		}
	}

	private void showPubsChoiceActivity() {
		Intent pubChoice = new Intent(this, PubChoiceActivity.class);
		startActivityForResult(pubChoice, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public MainMenu getInstance() {
		return this;
	}

	@Override
	public void showScrapbook() {
		// Switches to the index setupTabs stored for the Scrapbook tab before the base class
		// handles the request.
		tabHost.setCurrentTab(scrappos);
		super.showScrapbook();
	}

	@Override
	public void setupTabs() {
		// counter numbers the tabs in the order they are added. With the scrapbook on, Store is 0,
		// Library 1, Scrapbook 2 and Online 3; with it off, Online is 2.
		int counter = 0;
		Resources res = getResources();
		tabHost = getTabHost();
		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent().setClass(this, StoreView.class);
		spec = tabHost.newTabSpec("Store").setIndicator("Store", res.getDrawable(R.drawable.store)).setContent(intent);
		tabHost.addTab(spec);
		storepos = counter++;

		intent = new Intent().setClass(this, LibraryView.class);
		spec = tabHost.newTabSpec("Library").setIndicator("My Library", getResources().getDrawable(R.drawable.library)).setContent(intent);
		tabHost.addTab(spec);
		libpos = counter++;

		if (BaseGPApplication.SCRAPBOOK_ENABLED) {
			intent = new Intent().setClass(this, ScrapBookView.class);
			spec = tabHost.newTabSpec("Scrapbook").setIndicator("Scrapbook", res.getDrawable(R.drawable.scrapbook)).setContent(intent);
			tabHost.addTab(spec);
			scrappos = counter++;
		}

		intent = new Intent().setClass(this, InternetView.class);
		spec = tabHost.newTabSpec("Internet").setIndicator("Online", res.getDrawable(R.drawable.online)).setContent(intent);
		tabHost.addTab(spec);
		internetpos= counter++;

		tabHost.setCurrentTab(storepos);
		
		//Ask the store or the scrapbook to reload its data when its tab is chosen
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Matches the tags passed to newTabSpec, so a renamed tag needs the same change
				// here. Library sends the store's refresh message too, and Online sends none.
				if (tabId.equals("Store")) {
					Intent i = (new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_REFRESH));
					BaseGPApplication.getAppContext().sendBroadcast(i);
				}

				if (tabId.equals("Scrapbook")) {
					Intent i = (new Intent(BaseScrapBookViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_PROCESS_SCRAPBOOK_REFRESH));
					BaseGPApplication.getAppContext().sendBroadcast(i);
				}
				
				if (tabId.equals("Library")) {
					Intent i = (new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_REFRESH));
					BaseGPApplication.getAppContext().sendBroadcast(i);
				}
				//Stop banner animation
		 		BannerView.stopAnimating();
			}
		});
	}

	private class StartUpThreadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			MainMenu.startupTaskExecuting = true;
		}

		@Override
		protected Void doInBackground(Void... args) {

			if (!MainMenu.threadCalled && BaseGPApplication.getLibrary() == null) {
				BaseGPApplication.getInstance().loadApplicationData();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Cleared before the tabs are built, so the next creation may start a fresh task.
			MainMenu.startupTaskExecuting = false;
			MainMenu.threadCalled = true;

			MainMenu.currentInstance.setupTabs();
			MainMenu.currentInstance.hideSplash();

		}

	}
	
	
}
