/*
 * Android store-front screen built on BaseNewStoreFrontView. It keeps a static handle to itself
 * and can move editions in the inherited publication list between the in-progress and cancelled
 * download states. refresh simply delegates to the base class.
 */
package com.bravefen;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.sellanix.gp.GPEdition;
import com.sellanix.newstorelayout.BaseNewStoreFrontView;
import com.sellanix.newstorelayout.BaseNewStoreGalleryImage;

public class StoreView extends BaseNewStoreFrontView {
	public static Context context = null;
	public Button debugButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in a static field so the screen can be reached without an instance; each onCreate
		// overwrites it.
		context = this;
	}

	public static void pauseAllDownloads() {
		if(publicationList != null){
			for (GPEdition ed : publicationList) {
				// 1 = downloading, 5 = paused
				if (ed.getDownloadState() == GPEdition.DOWNLOAD_STATE_IN_PROGRESS) {
					ed.downloadState = GPEdition.DOWNLOAD_STATE_CANCELLED;
					// updating UI state.
					BaseNewStoreGalleryImage.self.refreshDownloadState(ed.issueID);
				}
			}
		}
	}
	
	/**
	 * Flips cancelled editions back to in progress but, unlike pauseAllDownloads, does not refresh
	 * the gallery.
	 */
	public void resumeActiveDownloads()
	{
		if(publicationList != null){
			for (GPEdition ed : publicationList) {
				if (ed.downloadState == GPEdition.DOWNLOAD_STATE_CANCELLED)
					ed.downloadState = GPEdition.DOWNLOAD_STATE_IN_PROGRESS;
			}
		}				
	}
	
	@Override
	public void refresh(boolean drawStoreFirst, boolean fetchFromServer){
		super.refresh(drawStoreFirst, fetchFromServer);
	}
	
}
