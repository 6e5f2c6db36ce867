/*
 * A bookmark menu view that slides up from the bottom of the screen. One ListView is switched
 * between three adapters: saved bookmarks, sections, and the pages of one section. init must run
 * before any other call, because it sets the static self, parentactivity and mainmenu and builds
 * the adapters and button references that the other methods use. The static showing flag and
 * hidemenu let BookmarkAdapter close the menu without holding this instance. In edit mode, the
 * adapter reports each selection change back through showDeleteAndCancel; deleting removes the
 * selected items and then asks the page controller to save the bookmarks.
 */
package com.sellanix.bookmark;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;
import java.util.Random;

public class BaseBookmarkViewController extends RelativeLayout
{
	
	/**
	 * Set by init to the most recently initialised instance, so that the static hidemenu can
	 * return it to the bookmark list.
	 */
	public static BaseBookmarkViewController self = null;
	
	/**
	 * Guards showmenu and hidemenu, so each slide runs only when the menu is in the opposite
	 * state.
	 */
	public static Boolean	showing = false;

	public static BasePageViewController parentactivity = null;
	
	public static RelativeLayout mainmenu = null;
	
	public RelativeLayout topbar = null;
	public RelativeLayout botbar = null;
	public RelativeLayout main = null;
	public RelativeLayout sections = null;
	public LinearLayout bookmarks = null;
	public TextView maintitle = null;
	
	public TextView plusbtn = null;
	public TextView editbtn = null;
	public TextView selectallbtn = null;
	public TextView deselectallbtn = null;
	public TextView cancelbtn = null;
	public TextView deletebtn = null;
	public TextView backstepbtn = null;
	
	public ListView bookmarklist = null;
	public ArrayList<BookmarkItem> bookmarkcontent = null;
	public ArrayList<SectionItem> sectioncontent = null;
	public ArrayList<BookmarkItem> pagecontent = null;
	public BookmarkAdapter bookmarklist_adapter = null;
	public SectionAdapter sectionlist_adapter = null;
	public PageAdapter pagelist_adapter = null;

	
	// which list the menu is currently showing
	public static final int BOOKMARKS = 1;
	public static final int SECTIONS = 2;
	public static final int PAGES = 3;
	/**
	 * Chooses which adapter is on bookmarklist, and decides what a row tap and the back button do.
	 */
	public int mode = BOOKMARKS;
	
	public BaseBookmarkViewController(Context context) {
		super(context);
	}
	
	public BaseBookmarkViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseBookmarkViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	/**
	 * The slide ends at screen height minus the menu's measured height minus the menu bar height;
	 * for example, 1920 - 800 - 120 puts the menu's top at y = 1000.
	 */
	public void showmenu()
	{
		if (showing == false)
		{
			// uiInit sets showing back to false, so showing must be set to true after this call
			// and not before it.
			uiInit();
			
			mainmenu.setVisibility(VISIBLE);
			
			showing = true;
			
			float startpos, endpos;
			
			// slide up from the bottom of the screen to just above the menu bar
			startpos = (float) BaseGPApplication.getScreenHeight();
			
			endpos = (float) BaseGPApplication.getScreenHeight() - mainmenu.getMeasuredHeight() - BasePageViewController.basePageViewControllerContext.getMenuBarHeight();

			ObjectAnimator animY = ObjectAnimator.ofFloat(mainmenu, "y",startpos,endpos);

		    AnimatorSet myanimSet = new AnimatorSet();

		    myanimSet.play(animY);
		    myanimSet.setDuration(300);
		    myanimSet.start();
		} 
	}


	
	/**
	 * Static so that BookmarkAdapter's view button can close the menu after a jump. It runs the
	 * slide of showmenu in reverse and sets the menu to GONE once the animation ends.
	 */
	public static void hidemenu()
	{
		if (showing == true)
		{
			
			// The list is reset to bookmarks before sliding away, so the next open starts on the
			// bookmark list.
			if (self != null)
				self.showBookmarks();

			showing = false;
			float startpos, endpos;

			
			startpos = (float) BaseGPApplication.getScreenHeight() - mainmenu.getMeasuredHeight() - BasePageViewController.basePageViewControllerContext.getMenuBarHeight();
			endpos = (float) BaseGPApplication.getScreenHeight();
			
			ObjectAnimator animY = ObjectAnimator.ofFloat(mainmenu, "y",startpos,endpos);

		    AnimatorSet myanimSet = new AnimatorSet();

		    myanimSet.play(animY);
		    myanimSet.setDuration(300);
		    myanimSet.start();

		    animY.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator arg0) {}

				@Override
				public void onAnimationEnd(Animator arg0) {
					mainmenu.setVisibility(GONE);
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {}

				@Override
				public void onAnimationStart(Animator arg0) {}
			});
		}
		
		
	}


	/**
	 * Hides the menu at once, with no animation and without resetting the list mode.
	 */
	public static void hidemenuinstant()
	{
		if (showing == true)
		{
			showing = false;
			mainmenu.setVisibility(GONE);
		}
	}

	/**
	 * Precondition: this view must already have RelativeLayout.LayoutParams, or the cast on the
	 * next lines fails. The three lists are kept by reference and shared with the adapters, so
	 * changes made elsewhere appear after a notifyDataSetChanged.
	 */
	public void init(BasePageViewController activity, LinearLayout menu, ArrayList<BookmarkItem> b, ArrayList<SectionItem> s, ArrayList<BookmarkItem> p)
	{

		self = this;
		parentactivity = activity;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
		lp.addRule(RelativeLayout.ABOVE, menu.getId());
		
		bookmarkcontent = b;
		sectioncontent = s;
		pagecontent = p;

		
		// keep the menu bar in front of this view
		menu.bringToFront();
		
		mainmenu = (RelativeLayout) this.findViewById(R.id.bookmarkmenu);
		
		//view title bar
		topbar = (RelativeLayout) findViewById(R.id.topbar);
		
		//view back button
		backstepbtn = (TextView) topbar.findViewById(R.id.stepbackbtn);
		
		//view main title
		maintitle = (TextView) topbar.findViewById(R.id.maintitle);
		
		selectallbtn = (TextView) topbar.findViewById(R.id.selectAllButton);
		deselectallbtn = (TextView) topbar.findViewById(R.id.deselectAllButton);
		
		//view bottom button bar
		botbar = (RelativeLayout)  findViewById(R.id.botbar);
		
		//view add bookmark button
		plusbtn  = (TextView) botbar.findViewById(R.id.plusbtn);
		
		//view edit button
		editbtn  = (TextView) botbar.findViewById(R.id.editbtn);
		
		//view cancel button
		cancelbtn  = (TextView) botbar.findViewById(R.id.cancelbtn);
		
		//view delete button
		deletebtn  = (TextView) botbar.findViewById(R.id.deletebtn);
		
		//top layout
		main = (RelativeLayout) this.findViewById(R.id.maincontent);
		
		sections = (RelativeLayout) main.findViewById(R.id.sections);

		//bookmark list layout
		bookmarks = (LinearLayout) this.findViewById(R.id.bookmarks);


		// INVISIBLE rather than GONE keeps the menu in layout, so it is measured and showmenu can
		// use getMeasuredHeight for its end position.
		mainmenu.setVisibility(INVISIBLE);
		
		 bookmarklist = (ListView) bookmarks.findViewById(R.id.list);
		

		 bookmarklist_adapter = new BookmarkAdapter(bookmarkcontent, this);
		 sectionlist_adapter = new SectionAdapter(sectioncontent, this);
		 pagelist_adapter = new PageAdapter(pagecontent, this);

		 // This must come after the adapters are built, because uiInit calls deselectAll on the
		 // bookmark adapter and showBookmarks attaches it to the list.
		 uiInit();

		bookmarklist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) 
			{

			    // Only the section and page lists react to a row tap. Bookmark rows handle taps
			    // through their own view and select buttons in BookmarkAdapter.
			    switch(mode)
			    {
		    		case SECTIONS : 
		    			// The row index is used directly as an index into sectioncontent, because
		    			// the section adapter is on the list in this mode.
		    			showPages(sectioncontent.get(i).sectionname);
		    			break;
		    		case PAGES	:
		    			jumpToPage(pagecontent.get(i).documentPage,pagecontent.get(i).documentSegment);
		    			break;
		    		default		:
		    			break;
		    	
			    }

			}

		});

	}
	
	/**
	 * Resets the menu to bookmark mode with nothing selected and the edit-mode buttons hidden. It
	 * also clears the showing flag, which callers such as jumpToPage restore where needed.
	 */
	public void uiInit()
	{
		showing = false;
		mode = BOOKMARKS;
		
		bookmarklist_adapter.deselectAll();
		
		hideSelectAll();
		hidedeSelectAll();
		hideDelete();
		hideCancel();
		
		// Listeners are registered again on every reset; each setOnClickListener call replaces the
		// previous listener.
		listenForClicks();
		
		showBookmarks();
		
	}
	
	public void jumpToPage(int page, int segment)
	{
		// Reset before jumping so the menu reopens on the bookmark list; the showing flag is
		// kept, since the menu is still visible.
		Boolean wasShowing = showing;
		uiInit();
		showing = wasShowing;
		parentactivity.jumpToPage(page, segment);
	}
	
	/**
	 * Shows the sections entry plus the add and edit buttons. Calling notifyDataSetChanged on the
	 * bookmark adapter also resizes the ListView to the bookmark count.
	 */
	public void showBookmarks()
	{
		maintitle.setText("Bookmarks");
		
		//hide back button
		backstepbtn.setVisibility(View.GONE);
		
		
		mode = BOOKMARKS;
		
		sections.setVisibility(View.VISIBLE);

		bookmarklist.setAdapter(bookmarklist_adapter);
		bookmarklist_adapter.notifyDataSetChanged();
		
		cancelbtn.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		
		plusbtn.setVisibility(View.VISIBLE);
		editbtn.setVisibility(View.VISIBLE);
	
	}
	
	public void showSections()
	{
		hideSelectAll();
		hidedeSelectAll();
		
		//reset adapter back to normal mode
		bookmarklist_adapter.setNormalMode();
		
		maintitle.setText("Sections");
		
		//make back button visible as this will go back to bookmarks
		backstepbtn.setVisibility(View.VISIBLE);
		
		backstepbtn.setText("< Bookmarks");

		mode = SECTIONS;
		
		cancelbtn.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		editbtn.setVisibility(View.GONE);
		
		editbtn.setVisibility(View.GONE);
		plusbtn.setVisibility(View.GONE);
		editbtn.setVisibility(View.GONE);

		// The sections entry is hidden while the section list itself is on screen.
		sections.setVisibility(View.GONE);
		
		bookmarklist.setAdapter(sectionlist_adapter);
		sectionlist_adapter.notifyDataSetChanged();

	
	}
	
	public void showPages(String sectiontitle)
	{
		
		//Clear page array and populate section page array with the pages of the section just clicked on	
		BasePageViewController.populateSectionPages(sectiontitle);
		
		maintitle.setText(sectiontitle);
		
		//make back button visible as this will go back to sections
		backstepbtn.setVisibility(View.VISIBLE);
		
		backstepbtn.setText("< Sections");
		

		mode = PAGES;
		
		cancelbtn.setVisibility(View.GONE);
		deletebtn.setVisibility(View.GONE);
		
		plusbtn.setVisibility(View.GONE);
		editbtn.setVisibility(View.GONE);
	
		sections.setVisibility(View.GONE);
		
		bookmarklist.setAdapter(pagelist_adapter);
		pagelist_adapter.notifyDataSetChanged();
	
	}
	
	public void showEdit()
	{
		editbtn.setVisibility(View.VISIBLE);
	}

	public void hideEdit()
	{
		editbtn.setVisibility(View.INVISIBLE);
	}

	public void showSelectAll()
	{
		selectallbtn.setVisibility(View.VISIBLE);
	}

	public void hideSelectAll()
	{
		selectallbtn.setVisibility(View.INVISIBLE);
	}

	public void showdeSelectAll()
	{
		deselectallbtn.setVisibility(View.VISIBLE);
	}

	public void hidedeSelectAll()
	{
		deselectallbtn.setVisibility(View.INVISIBLE);
	}
	
	private void showDelete() {
		deletebtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With 3 rows selected, the label reads "Delete (3)".
	 */
	private void showDelete(int numToDelete) {
		deletebtn.setText("Delete (" + numToDelete + ")");
		showDelete();
	}

	/**
	 * A right margin of 10 px moves the cancel button back to the edge once delete is hidden;
	 * showDeleteAndCancel uses 120 px to leave room for the delete button.
	 */
	public void hideDeleteAndCancel() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cancelbtn.getLayoutParams();
		
		p.rightMargin = 10;
		
		cancelbtn.setLayoutParams(p);

		hideCancel();
		hideDelete();
	}
	
	/**
	 * Called after every selection change. With nothing selected, only cancel stays visible, so
	 * the user can still leave edit mode. When every row is selected (for example, 5 of 5),
	 * select-all is swapped for deselect-all.
	 */
	public void showDeleteAndCancel(int numToDelete, int outOfTotal) {
		if(numToDelete == 0) {
			hideDeleteAndCancel();
			showCancel();
		} else {
			
			if (numToDelete == outOfTotal)
			{
				showdeSelectAll();
				hideSelectAll();
			}
			
			showCancel();
			showDelete(numToDelete);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) cancelbtn.getLayoutParams();
			
			p.rightMargin = 120;
			
			cancelbtn.setLayoutParams(p);
			
		}
	}

	public void hideDelete() {
		deletebtn.setVisibility(View.INVISIBLE);
	}
	
	private void showCancel() {
		cancelbtn.setVisibility(View.VISIBLE);
	}

	private void hideCancel() {
		cancelbtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * The loop runs from the end so that a removal never shifts an index still to be visited. For
	 * [A*, B*, C], a forward loop would remove A, move B to index 0, and then skip it.
	 */
	public void deleteAllMarked() {
		for(int i = bookmarkcontent.size() - 1; i >= 0; --i) {
			if(bookmarkcontent.get(i).selected)
				bookmarkcontent.remove(i);
		}
		
		bookmarklist_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns a value from 1 to 100 inclusive, since nextInt(100) gives 0 to 99.
	 */
	public int getRand()
	{
		int min = 1;
		Random rand = new Random();
		return rand.nextInt(100) + min;
	}

	public void listenForClicks()
	{
		
		// While the bookmark dialog is open, no listeners are registered and the existing ones
		// stay in place.
		if (BaseBookmarkDlg.IsShowing() == true)
			return;
		
		backstepbtn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
			    // The back button steps out one level: pages go back to sections, and sections go
			    // back to bookmarks.
			    switch(mode)
			    {
		    		case BOOKMARKS : 
		    			backstepbtn.setVisibility(View.GONE);
		    			showBookmarks();
		    			break;
		    		case SECTIONS : 
		    			showBookmarks();
		    			break;
		    		case PAGES	:
		    			showSections();
		    			break;
		    		default		:
		    			break;
			    	
			    }
				
			}
		});
		
		sections.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
		   		 showSections();
			}
		});
		
		//jump to add dlg
		plusbtn.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				BasePageViewController.basePageViewControllerContext.showBookmarkDlg();
			}
		});
		
		//show edit mode
		editbtn.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				hideEdit();
				showCancel();
				showSelectAll();
				
				// setEditMode clears every selection, so edit mode always starts with zero rows
				// marked.
				bookmarklist_adapter.setEditMode();
			}
		});
		
		//leave edit mode
		cancelbtn.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				showEdit();
				hideDeleteAndCancel();
				hideSelectAll();
				
				bookmarklist_adapter.setNormalMode();
			}
		});
		
		selectallbtn.setOnClickListener( new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				
				hideSelectAll();
				showdeSelectAll();
				
				// selectAll also calls showDeleteAndCancel with the full count, which brings up
				// the delete button.
				bookmarklist_adapter.selectAll();
			}
		});
		
		deselectallbtn.setOnClickListener( new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				showSelectAll();
				hidedeSelectAll();
				
				bookmarklist_adapter.deselectAll();
				// Clearing the selection hides delete but keeps cancel, because the list is still
				// in edit mode.
				hideDeleteAndCancel();
				showCancel();
			}
		});

		deletebtn.setOnClickListener( new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
		   		 hideDelete();
		   		 deleteAllMarked();
				
		   		// The save is triggered only after deleteAllMarked has removed the selected items
		   		// from bookmarkcontent.
		   		BasePageViewController.basePageViewControllerContext.saveBookMarksFileForThisIssue();
		   		
			}
		});
		
	}
}
