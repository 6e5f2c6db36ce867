/*
 * Shows a list of issues as a horizontal row of pages, one issue per page, and snaps scrolling to
 * whole pages. setFeatureItems stores the list, rebuilds the child views for the current
 * orientation and then turns on snapping. Each button in a page gets a view ID that encodes both
 * the action and the issue index, and onClick decodes that ID to call the matching listener. After
 * every fling or finger release the active page is recomputed, and an arrow message carrying this
 * instance's pagerID is sent through MessageHelper.
 */
package com.sellanix.views;

import Helpers.Helper;
import Helpers.MessageHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.SimpleIssue;
import com.sellanix.banner.BannerView;
import com.sellanix.viewcontrollers.BaseStoreViewController;

import java.util.ArrayList;

public class HorizontalPagingScrollView extends HorizontalScrollView implements SnappingScrollView,
View.OnClickListener
{
  public static String TAG = "com.sellanix.views.HorizontalSnappingScrollView";
  /**
   * Static, so every instance shares it. Each landscape build clears it and refills it with one
   * image per page, so it reflects only the most recently built pager.
   */
  public static ArrayList<GalleryImage> GalleryImages = new ArrayList<GalleryImage>();
  /**
   * Holds the banner from the first page only. InitBanner sets it and setBanner shows it.
   */
  public BannerView bannertop = null;
  
  
  public ArrayList<SimpleIssue> mIssues = null;
  private SimpleIssue selectedIssue = null;
  protected IssueSelected onIssueSelectedListener = null;
  protected IssueDownloadSelected onIssueDownloadSelectedListener = null;
  protected IssueViewSelected onIssueViewSelectedListener = null;
  protected IssueDeleteSelected onIssueDeleteSelectedListener = null;
  protected IssueBuySelected onIssueBuySelectedListener = null;
  protected IssuePauseSelected onIssuePauseSelectedListener = null;
  protected IssueSubscribeSelected onIssueSubscribeSelectedListener = null;
  
  protected ScrollViewListener scrollViewListener = null;
  
  protected Boolean currentlyScrolling = false;
  private GestureDetector mGestureDetector;
  /**
   * Both the horizontal travel in pixels and the horizontal speed in pixels per second must exceed
   * these for onFling to turn a page.
   */
  private static final int SWIPE_MIN_DISTANCE = 5;
  private static final int SWIPE_THRESHOLD_VELOCITY = 300;
  /**
   * Index of the page currently snapped to. The release snap and onFling write it, and the arrow
   * logic reads it.
   */
  private int mActiveFeature = 0;
  /**
   * Counter shared by all instances. generateID copies it into pagerID and then increments it, so
   * the first pager created gets 0, the next gets 1, and so on.
   */
  public static int nextID = 0;
  public int pagerID = 0;
  /**
   * Issues per page. At 1, the page index equals the issue index.
   */
  public int numberOnPage = 1;

  /**
   * -1 means not yet known. determineWhichArrowsToShow fills it from mIssues on first use and
   * keeps that value afterwards.
   */
  public int numberOnEntries = -1;
  
  /**
   * Every constructor assigns a fresh pagerID, so arrow messages from different pagers carry
   * different IDs.
   */
  public HorizontalPagingScrollView(Context context)
  {
    super(context);
    setVerticalFadingEdgeEnabled(false);
    generateID();
  }
  
  public HorizontalPagingScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setVerticalFadingEdgeEnabled(false);
    generateID();

  }
  
  public HorizontalPagingScrollView(Context context, AttributeSet attrs,
      int defStyle)
  {
    super(context, attrs, defStyle);
    setVerticalFadingEdgeEnabled(false);
    generateID();
  }  
  
  public void generateID()
  {
    pagerID = nextID;
    nextID++;
    
  }

  public boolean matchesID(int id)
  {
    return pagerID == id;
  }
    
  @Override
  public void setScrollViewListener(ScrollViewListener scrollViewListener)
  {
    this.scrollViewListener = scrollViewListener;
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt)
  {
    // The base class updates its own state first, then the optional listener is told about the
    // change.
    super.onScrollChanged(l, t, oldl, oldt);
    if (scrollViewListener != null)
    {
      scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
    }
  }
  
  @Override
  public void BuildLandscape(LinearLayout internalWrapper)
  {
    // Inflates one layout per issue, binds its single image slot to that issue's index and appends
    // it to the wrapper. Only the first page's banner is looked up.
    GalleryImages.clear();
    for (int i=0;i<mIssues.size();i++)
    {
      LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(), R.layout.landscapeview, null);
      
      GalleryImage g1 = (GalleryImage)featureLayout.findViewById(R.id.image1);
      
      GalleryImages.add(g1);
      
      setPlaceHolderTags(g1, i);
      
      if (i == 0)
      {
        InitBanner(featureLayout);  
      }
      
      internalWrapper.addView(featureLayout);
    }

  }
    
  @Override
  public void BuildPortrait(LinearLayout internalWrapper)
  {
    // Builds the same one-issue-per-page row as BuildLandscape, from the same layout.
    GalleryImages.clear();
    
    for (int i=0;i < mIssues.size();i++)
    {
      LinearLayout featureLayout = (LinearLayout) View.inflate(getContext(), R.layout.landscapeview, null);
      
      GalleryImage g1 = (GalleryImage)featureLayout.findViewById(R.id.image1);
            
      setPlaceHolderTags(g1, i);
      
      if (i == 0)
      {
        InitBanner(featureLayout);
      }
        
      internalWrapper.addView(featureLayout);
    }
  }   

  @Override
  public void setPlaceHolderTags(GalleryImage g, int i)
  {
    // A null slot, or an index past the end of mIssues, leaves the slot unbound.
    if (g != null && mIssues.size() > i)
    {
      g.setGallery(mIssues.get(i));
      
      // Each action has its own band of 1000 IDs, and the value is base plus index. For index 3
      // the download button gets 4003, and onClick maps that back to setSelectedIssueDownload(3).
      // Indexes 0 to 999 decode correctly.
      g.viewclicker.setId(i + 1000);
      g.viewclicker.setOnClickListener(this);
      
      g.viewButton.setId(i + 2000);
      g.viewButton.setOnClickListener(this);
      
      g.deleteButton.setId(i + 3000);
      g.deleteButton.setOnClickListener(this);
      
      g.downloadButton.setId(i + 4000);
      g.downloadButton.setOnClickListener(this);
      
      g.buyButton.setId(i + 5000);
      g.buyButton.setOnClickListener(this);
      
      g.pauseButton.setId(i + 6000);
      g.pauseButton.setOnClickListener(this);
      
      g.subscribeButton.setId(i + 7000);
      g.subscribeButton.setOnClickListener(this);
    }
  }
 
  @Override
  public void onClick(View view)
  {
    // Any ID outside 1000 to 7999 is ignored.
    int id = view.getId();
    
    if (id >= 1000 && id < 2000) // Selected Issue
    {
      setSelectedIssue(id - 1000);
    }
    else if (id >= 2000 && id < 3000) // Issue View
    {
      setSelectedIssueView(id - 2000);
    }
    else if (id >= 3000 && id < 4000) // Issue Delete
    {
      setSelectedIssueDelete(id - 3000);
    }
    else if (id >= 4000 && id < 5000) // Issue Download
    {
      setSelectedIssueDownload(id - 4000);
    }
    else if (id >= 5000 && id < 6000) // Issue Buy
    {
      setSelectedIssueBuy(id - 5000);
    }
    else if (id >= 6000 && id < 7000) // Issue Pause
    {
      setSelectedIssuePause(id - 6000);
    }
    else if (id >= 7000 && id < 8000) // Issue Subscribe
    {
      setSelectedIssueSubscribe(id - 7000);
    }
  }
  
  @Override
  public void setFeatureItems(ArrayList<SimpleIssue> items)
  {
    // Orientation is read once, before the rebuild, and picks which builder runs.
    int orientation = BaseGPApplication.getRealOrientation();

    mIssues = items;

    LinearLayout internalWrapper = new LinearLayout(getContext());
    internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
    // Dropping the old wrapper makes a new list replace the old pages rather than add to them. The
    // wrapper fills the scroll view and lays pages out from left to right.
    removeAllViews();
    addView(internalWrapper);
    
    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      BuildLandscape(internalWrapper);
    }
    else
    {
      BuildPortrait(internalWrapper);
    }
    
    // Must run after mIssues is set, because the arrow logic reads its size. Each call installs a
    // new touch listener and gesture detector.
    switchOnSnapping();
    
    

  }

  /**
   * These four forward the arrow state to MessageHelper, tagged with pagerID.
   */
  public void sendShowBoth()
  {
    MessageHelper.sendHorizontalPagingShowBothArrow(pagerID);
  }

  public void sendShowLeft()
  {
    MessageHelper.sendHorizontalPagingShowLeftArrow(pagerID);
  }

  public void sendShowNoArrow()
  {
    MessageHelper.sendHorizontalPagingShowNoArrow(pagerID);
  }

  public void sendShowRight()
  {
    MessageHelper.sendHorizontalPagingShowRightArrow(pagerID);
  }    
  
  
  
  private void determineWhichArrowsToShow()
  {    
    if (numberOnEntries == -1)
    {
      numberOnEntries = mIssues.size();
    }

    // Position of the first issue on the active page.
    int pagePos = numberOnPage * mActiveFeature;
    
    int max = this.numberOnEntries - this.numberOnPage;
    int min = this.numberOnPage;

    // Example with one issue per page and 5 entries: max is 4 and min is 1. Page 0 shows only the
    // right arrow, pages 1 to 3 show both, and page 4 shows only the left. With 1 entry, no arrows
    // are shown.
    if (numberOnEntries <= min)
    {
      sendShowNoArrow();
    }
    else if (pagePos >= min && pagePos < max)
    {
      sendShowBoth();
    }
    else if (pagePos >= min)
    {
      sendShowLeft();
    }
    else if(pagePos < max)
    {
      sendShowRight();
    }

  }
 
  public void switchOnSnapping()
  {
       
    determineWhichArrowsToShow();
    
    this.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A recognised fling has already moved the page in onFling, so the event is consumed
            // here.
            if (mGestureDetector.onTouchEvent(event))
            {
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                int scrollX = getScrollX();
                int featureWidth = v.getMeasuredWidth();
                // Rounds to the nearest page by adding half the view width, which serves as the
                // page width. For example, width 800 and scrollX 1300 give (1300 + 400) / 800 = 2,
                // so the view snaps to 1600.
                mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                int scrollTo = mActiveFeature * featureWidth;
                smoothScrollTo(scrollTo, 0);

                determineWhichArrowsToShow();

                return true;
            }
            else
            {
                // Other events return false, so HorizontalScrollView keeps handling the drag
                // itself.
                return false;
            }
        }
    });
    
    // Created within this same call, so it exists before any touch reaches the listener above.
    mGestureDetector = new GestureDetector(new MyGestureDetector());      

  }

  @Override
  public void setSelectedIssue(int selectionPos)
  {
    // Each of these seven setters stores the issue at the given index and hands it to its
    // listener. The matching listener must be set before its button is clicked, and the index must
    // lie inside mIssues.
    selectedIssue = mIssues.get(selectionPos);
    onIssueSelectedListener.IssueSelected(selectedIssue);
  }

  @Override
  public void setSelectedIssueDownload(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssueDownloadSelectedListener.IssueDownloadSelected(selectedIssue);
  }

  @Override
  public void setSelectedIssueView(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssueViewSelectedListener.IssueViewSelected(selectedIssue);
  }

  @Override
  public void setSelectedIssueDelete(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssueDeleteSelectedListener.IssueDeleteSelected(selectedIssue);
  }

  @Override
  public void setSelectedIssueBuy(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssueBuySelectedListener.IssueBuySelected(selectedIssue);
  }

  @Override
  public void setSelectedIssuePause(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssuePauseSelectedListener.IssuePauseSelected(selectedIssue);
  }

  @Override
  public void setSelectedIssueSubscribe(int selectionPos)
  {
    selectedIssue = mIssues.get(selectionPos);
    onIssueSubscribeSelectedListener.IssueSubscribeSelected(selectedIssue);
  }


  @Override
  public void setGetSelectedIssueListener( IssueSelected listener)
  {
    // Each action has a single listener slot, and a later call replaces the earlier listener.
    onIssueSelectedListener = listener;
  }

  @Override
  public void setGetSelectedIssueDownloadListener(IssueDownloadSelected listener)
  {
    onIssueDownloadSelectedListener = listener;
  }

  @Override
  public void setGetSelectedIssueBuyListener(IssueBuySelected listener)
  {
    onIssueBuySelectedListener = listener;
  }

  @Override
  public void setGetSelectedIssueDeleteListener(IssueDeleteSelected listener)
  {
    onIssueDeleteSelectedListener = listener;
  }

  @Override
  public void setGetSelectedIssuePauseListener(IssuePauseSelected listener)
  {
    onIssuePauseSelectedListener = listener;
  }

  @Override
  public void setGetSelectedIssueViewListener(IssueViewSelected listener)
  {
    onIssueViewSelectedListener = listener;
  }
  
  @Override
  public void setGetSelectedIssueSubscribeListener(IssueSubscribeSelected listener)
  {
    onIssueSubscribeSelectedListener = listener;
  }  
  
    
  @Override
  public int getmActiveFeature()
  {
    return mActiveFeature;
  }

  @Override
  public void InitBanner(LinearLayout featureLayout)
  {
    // Only called for the first page. The catch covers R.id.bannertop being absent from the
    // generated R class at run time. A banner that is found stays hidden until setBanner, and a
    // missing one is logged rather than failing.
    try
    {
      bannertop = (BannerView) featureLayout.findViewById(R.id.bannertop);                        
    }
    catch (NoSuchFieldError e)
    {
      e.printStackTrace();
    }
    
    if (bannertop != null)
    {
      bannertop.setVisibility(android.view.View.GONE);
    }
        
    if (bannertop == null)
    {         
      Helper.oppLog(Log.ERROR, "Build12SanityCheck", "Please chack the banner has been added to the xml for the landscape view");
    }      
  }

  @Override
  public void setBanner()
  {
    // Needs InitBanner to have found a banner. It shows the banner and registers it as the active
    // banner with the store controller's shared instance.
    bannertop.setVisibility(android.view.View.VISIBLE);               
    BaseStoreViewController.self.setActivebanner(bannertop);
  }
  
  /**
   * Turns a fast horizontal fling into a one-page move. e1 is where the gesture began and e2 where
   * it ended, so a start to the right of the end is a leftward swipe, which goes to the next page.
   */
  class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          try {
              if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                  int scrollX = getMeasuredWidth();
                  // Clamped to the last issue. With 5 issues and page 4 active, the page stays 4.
                  mActiveFeature = mActiveFeature < (mIssues.size() - 1) ? mActiveFeature + 1:mIssues.size() -1;
                  int scrollTo = mActiveFeature * scrollX;
                  smoothScrollTo(scrollTo, 0);
                  determineWhichArrowsToShow();                  
                  
                  return true;
              }
              else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
              {
                  int scrollX = getMeasuredWidth();
                  // Clamped at page 0, so swiping right on the first page keeps it in place.
                  mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                  int scrollTo = mActiveFeature * scrollX;
                  smoothScrollTo(scrollTo, 0);
                  determineWhichArrowsToShow();                  
         
                  return true;
              }
          } catch (Exception e) {
          }
          // Reached for slow or short flings and when an exception was swallowed, so the touch
          // listener can snap on release instead.
          return false;
      }

  }  
  
  
  
}
