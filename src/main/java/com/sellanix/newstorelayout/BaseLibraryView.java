/*
 * Runs the library screen as a store view controller limited to editions whose download has
 * completed. BuildFrontCoverList rebuilds frontCoverList from the first publication of the
 * application library, reusing existing entries by position and dropping any left over.
 * AfterDrawWindow shows the empty message when nothing usable remains.
 */
package com.sellanix.newstorelayout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPPublication;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

public class BaseLibraryView extends BaseStoreViewController {
	
	private View emptytext;

	public static Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
		// Static, so it holds the most recently created instance.
		context = this;

	}

	@Override
	public boolean CanShowIssue(GPEdition ed, int index) {

			return (ed.downloadState == GPEdition.DOWNLOAD_STATE_COMPLETED);
	
	}
	/*
	 * If there is an over banner, hide the top bar.
	 */
	
	@Override
	public void registerExtraUI(){
		hideTopBarIfContainsBanner();
		
	}
	
	public void hideTopBarIfContainsBanner() {
		ImageView topBar = (ImageView)findViewById(R.id.topBar);
		
		// Reads a static flag from the store gallery tile, so it reflects whatever that class last
		// set.
		if (BaseNewStoreGalleryImage.containsOverBanner) {
				topBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void SetBackGroundColour() {

		mainback = (LinearLayout) findViewById(R.id.mainbackground);
		if (mainback != null) {
			mainback.setBackgroundColor(BaseGPApplication.LIBRARY_BACKGROUND_COLOUR);
		}
	}
	
	@Override
	public void resetContentView(){
	
		setContentView(R.layout.library_gallery_layout);
		
		emptytext = findViewById(R.id.empty);
		// Stays hidden until AfterDrawWindow finds no covers to show.
		emptytext.setVisibility(View.GONE);
		
		SetBackGroundColour();
		
		registerExtraUI();

	}
	
	@Override
	public void AfterDrawWindow(boolean mRefreshFromServerAfterDraw){
		// The superclass always receives false, whatever the caller passed.
		super.AfterDrawWindow(false);
		
	
		// A single entry with no edition also counts as empty.
		if (frontCoverList == null || frontCoverList.size() == 0 || ((frontCoverList.size() == 1 ) && (frontCoverList.get(0).ed == null))){
		
		
			emptytext.setVisibility(View.VISIBLE);
		}
	
	}
	@Override
	public void BuildFrontCoverList() {
		
		// Set all deleteflag values to true
		setDeleteFlags(frontCoverList);

		int index = 0;
		if (BaseGPApplication.library != null) {
			int issuecount = 0;
			ArrayList<GPPublication> mypubs = BaseGPApplication.library
					.getPubList();
			if (mypubs == null || mypubs.size() == 0) {
				return;
			}

			publicationList = mypubs.get(0).getIssueList();
			if (null == publicationList) {
				return;
			}
			String filename;

			for (GPEdition ed : publicationList) {

				if (ed != null) {
					// issuecount counts every non-null edition, shown or not, while index counts
					// only those kept, so the two drift apart once one is skipped.
					if (CanShowIssue(ed, issuecount) == false) {
						issuecount++;
						continue;
					}
					issuecount++;

					SimpleIssue s;

					// Existing entries are reused by position and only renamed here; their other
					// fields are overwritten below.
					if (index >= frontCoverList.size()) {
						s = new SimpleIssue(ed.getName(), ed.getProductID());
						frontCoverList.add(s);
					} else {
						s = frontCoverList.get(index);
						s.setIssueName(ed.getName());
					}

					// Pick an orientation

					filename = "frontP.jpg";

					Boolean wantL = ed.supportsOrientation(true);
					Boolean wantP = ed.supportsOrientation(false);

					// The landscape cover is used only for landscape-only editions; anything else,
					// including support for neither, gets frontP.jpg.
					if (wantP == false && wantL == true) {
						filename = "frontL.jpg";
					}

					s.ed = ed;
					s.productID = ed.getProductID();
					s.setFilename(filename);
					s.issuefolder = ed.getIssueFolder();
					s.deleteFlag = false;
					s.index = index;

					index++;
				}
			}
		}

		// Entries still flagged were not matched by any shown edition in this pass.
		clearSimpleIssuesThatAreSetToDelete(frontCoverList);
	}
	

}
