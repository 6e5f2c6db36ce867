/*
 * Shows one content scroller action inside a page, either as a pan-and-zoom web view or as a
 * vertical or horizontal scroller that holds a web view showing a single image from the issue
 * folder. The constructor picks the mode from the action. loadScrollerImage then sizes that view,
 * fills it with HTML built from application templates and sets up the page control. Paging,
 * looping and tap handling all read the sizes stored by that load, so it must run before them. A
 * static helper draws the content scroller images for a segment onto a page thumbnail, separately
 * from any view instance.
 */
package com.sellanix.actionviews;

import Helpers.FileUtilities;
import Helpers.GraphicsHelper;
import Helpers.Helper;
import Helpers.MyPoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.urlAction;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.ReaderManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Acts as the scroll listener for whichever scroller the constructor creates, so it can recenter
 * looped content when the scroll position reaches either end.
 */
public class contentScrollerView extends BaseView implements ScrollViewListener,HorizontalScrollViewListener
{
	public static String TAG = "com.sellanix.actionview.contentScrollerView";
	public SimpleImageInfo ImageInfo = null;
	/**
	 * Width and height of the image scaled by this view's own scalingRatio. They are set in
	 * loadScrollerImage and used for the page count and for the inverted start position.
	 */
	private int content_width;
	private int content_height;
	public Boolean pinchPanZoom = false;
	/**
	 * Scaled by the static BasePageViewController.scalingRatio, and tripled along the scroll axis
	 * when the action loops. Loop recentering measures against these values.
	 */
	public int imageHeight = 0;
	public int imageWidth = 0;
	private PanZoomWebView webView;
	private MyContentScrollView contentScroller;
	private MyContentHorizontalScrollView horizontalContentScroller;
	private NoTouchWebView contentWebView;
	private RelativeLayout rl;
	Boolean enabledScrollbars = true;
	private urlAction urlAct;
	public PageControlView pageControl = null;
	/**
	 * Placement size scaled by scalingRatio and truncated to an int before it is stored, so paging
	 * steps are whole pixels.
	 */
	private double page_width;
	private double page_height;
	private double scalingRatio;
	public int pageControlType;
	public contentScrollerAction csa;
	
	public contentScrollerView(Context context, contentScrollerAction theAction, BasePageViewController theParentController, GPTabletActionPlacement thePlacement, double scalingRatio) 
	{
		super(context);
		try 
		{
			this.scalingRatio = scalingRatio;
			this.csa = theAction;
			parentController = theParentController;
			placement = thePlacement;
			this.page_width = (int)(placement.width*scalingRatio);
			this.page_height = (int)(placement.height*scalingRatio);

			pageControlType = 0;
			
			rl = new RelativeLayout(context);
			if(csa.hideScrollBars)
				enabledScrollbars = false;
			
			// Only one of the three view trees is built. webView is set only in pinch-pan-zoom
			// mode, and exactly one of the two scrollers is set otherwise.
			if(csa.pinchPanZoom) //new web view based
			{
				pinchPanZoom = true;
				webView = new PanZoomWebView(context);
				this.webView.setBackgroundColor(0x00000000);
				addView(webView);
			}
			else
			{
				if(isHorizontalScroller())
				{
					pinchPanZoom = false;
					horizontalContentScroller = new MyContentHorizontalScrollView(context);
					horizontalContentScroller.caller = this;
					horizontalContentScroller.setHorizontalFadingEdgeEnabled(false);
					horizontalContentScroller.setVerticalFadingEdgeEnabled(false);
					horizontalContentScroller.setVerticalScrollBarEnabled(enabledScrollbars);
					horizontalContentScroller.setHorizontalScrollBarEnabled(enabledScrollbars);
					horizontalContentScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
					addView(horizontalContentScroller);
	
					contentWebView = new NoTouchWebView(context);
					contentWebView.setBackgroundColor(0x00000000);

					// The RelativeLayout sits between the scroller's container and the web view so
					// that loadScrollerImage can give the web view explicit pixel layout params.
					horizontalContentScroller.container.addView(rl);
					rl.addView(contentWebView);
					horizontalContentScroller.setScrollViewListener(this);
				}
				else
				{
					pinchPanZoom = false;
					contentScroller = new MyContentScrollView(context);
					contentScroller.caller = this;
					contentScroller.setHorizontalFadingEdgeEnabled(false);
					contentScroller.setVerticalFadingEdgeEnabled(false);
					contentScroller.setVerticalScrollBarEnabled(enabledScrollbars);
					contentScroller.setHorizontalScrollBarEnabled(enabledScrollbars);
					contentScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
					addView(contentScroller);

					contentWebView = new NoTouchWebView(context);
					contentWebView.setBackgroundColor(0x00000000);

					contentScroller.container.addView(rl);
					rl.addView(contentWebView);
					
					contentScroller.setScrollViewListener(this);					
				}
			}
		} 
		catch (Exception e) 
		{
			Helper.oppLog(Log.ERROR,TAG,e.toString());
		}
	}
	
	public boolean isHorizontalScroller()
	{
		// Pinch-pan-zoom actions never count as horizontal, whatever their orientation value, so
		// every scroller-only path falls back to vertical logic for them.
		if(!csa.pinchPanZoom)
		{
			if(csa.scrollOrientation == 1 || csa.scrollOrientation == 3)
				return true;
		}
		
		return false;
	}
	
	public void initPageControl()
	{
		// The dot count rounds content length divided by page length to the nearest whole page.
		// For example, content 2500 with page 1000 gives (2500-500)/1000+1 = 3, and content 2400
		// gives 2.9, which truncates to 2. Nothing happens unless pageControl was assigned before
		// loadScrollerImage calls this.
		if(pageControl != null)
		{
			int pages;

			if(isHorizontalScroller())
				pages = (int)((content_width - page_width/2)/page_width + 1);
			else
				pages = (int)((content_height - page_height/2)/page_height + 1);
			
			pageControl.setMaxDots(pages);

			pageControl.setDots(0);
		}
	}

	public void onScrollChanged(MyContentScrollView scrollView, int x, int y, int oldx, int oldy) 
	{
		// In loop mode imageHeight is three times the single image height. Touching the top or
		// coming within one page of the bottom jumps back to the start of the middle third. For
		// example, with an image of 1000 and a page of 800, imageHeight is 3000 and maxPosition is
		// 2200, so the view recenters to 1000.
		if(csa.loopContent)
		{
			final int maxPosition = (int)(imageHeight - page_height);
			final int minPosition = 0;
			if(y >= maxPosition) // reached the end, recenter
			{
				recenterVertical();
			}
			else if(y == minPosition)
				{
					recenterVertical();
				}
			
			
		}
	}
	
	public void onScrollChangedHorizontal(MyContentHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) 
	{
		// The horizontal twin of the vertical loop check, measured on x against the tripled
		// imageWidth.
		if(csa.loopContent)
		{
			final int maxPosition = (int)(imageWidth - page_width);
			final int minPosition = 0;
			if(x >= maxPosition) // reached the end, recenter
			{
				recenterHorizontal();
			}
			else if(x == minPosition)
				{
					recenterHorizontal();
				}
			
			
		}
	}
	
	public void recenterVertical()
	{
		// One third of the tripled height is where the middle copy begins, so the visible picture
		// stays the same while the scroll position moves.
		contentScroller.scrollTo(0, imageHeight/3);
	}

	public void recenterHorizontal()
	{
		horizontalContentScroller.scrollTo(imageWidth/3, 0);
	}
	
	public void scroll(final int x, final int y)
	{
		// Posted to the view's message queue so the smooth scroll runs on the UI thread after any
		// pending layout.
		post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(isHorizontalScroller())
					horizontalContentScroller.smoothScrollTo(x, y);
				else
					contentScroller.smoothScrollTo(x, y);
			}
		});

	}
	
	/**
	 * Returns the smallest page whose start offset is at or beyond pos, which is pos/pagesize
	 * rounded up. For example, pos 1500 with size 1000 gives 2, and pos 0 gives 0. It expects a
	 * pagesize above zero whenever pos is positive.
	 */
	private int getPageNum(int pos, int pagesize)
	{
		Boolean found = false;
		int page = 0;
		int incpos = 0;
		while(!found)
		{
			if(pos <= incpos)
			{
				found=true;
			}
			else
			{
				incpos += pagesize;
				page++;
			}
		}
		return page;
	}
	
	private void PageHorizontal(int dir)
	{
		int pos = horizontalContentScroller.getScrollX();
		int page = getPageNum(pos, (int)page_width);
		// dir is -1 for previous and 0 for next. Because getPageNum rounds up, a position between
		// pages already points at the next boundary. Only an exactly aligned position needs the
		// extra step. With a page of 1000: pos 1500 goes to 2000 for next and to 1000 for
		// previous, and pos 2000 goes to 3000 for next. The lower bound clamps at page 0.
		int target_page = page + dir;
		if(dir == 0 && target_page * page_width <= pos)
			target_page++;
		if(target_page < 0)
		{
			target_page = 0;
		}
		int targetposition = (int)(target_page * page_width);
		scroll(targetposition,0);
		// The dots change at once, before the posted smooth scroll has moved the content.
		if(pageControl != null)
			pageControl.setDots(target_page);

	}
	
	public void pageLeft()
	{
		PageHorizontal(-1);
	}
	
	public void pageRight()
	{
		PageHorizontal(0);
	}
	
	private void PageVertical(int dir)
	{
		int pos = contentScroller.getScrollY();
		int page = getPageNum(pos, (int)page_height);
		// Same rounding and alignment rule as PageHorizontal, applied to the vertical scroll
		// offset and page height.
		int target_page = page + dir;
		if(dir == 0 && target_page * page_height <= pos)
			target_page++;
		if(target_page < 0)
		{
			target_page = 0;
		}
		int targetposition = (int)(target_page * page_height);
		scroll(0,targetposition);
		if(pageControl != null)
			pageControl.setDots(target_page);
	}
	
	public void pageDown()
	{
		PageVertical(0);
	}
	
	public void pageUp()
	{
		PageVertical(-1);
	}
	
	public boolean singleTap(float x, float y)
	{
		if(!csa.pinchPanZoom)
		{
			// Maps the tap back to unscaled page coordinates. Both the touch point and the current
			// scroll offset are divided by the static scaling ratio, then the placement's content
			// origin is added. Only the scroll axis contributes an offset.
			float localX = (float)((double)x/BasePageViewController.scalingRatio);
	        float localY = (float)((double)y/BasePageViewController.scalingRatio);
	        double xscroll = 0;
	        double yscroll = 0;
	        if(isHorizontalScroller())
	        	xscroll = (double)horizontalContentScroller.getScrollX()/BasePageViewController.scalingRatio;
	        else
	        	yscroll = (double)contentScroller.getScrollY()/BasePageViewController.scalingRatio;
	        	
			MyPoint point = new MyPoint((double)localX + placement.content_x + xscroll,(double)localY + placement.content_y + yscroll);

			// Looks for a jump or URL action that has a placement on this scroller's layer, in the
			// current orientation, whose frame contains the point. Frame edges count as hits, and
			// the first match wins.
			for (GPTabletAction ta : BaseGPApplication.getReaderManager().currentDoc.l_document.getTabletActionList()) 
			{
				if (ta.getClass().equals(jumpAction.class)) 
				{
					jumpAction ja = (jumpAction) ta;
					for (GPTabletActionPlacement tp : ja.tabletActionPlacementList) 
					{
						
						if( csa.layerName != null && tp.isLandscape == BasePageViewController.getIsLandscape() && csa.layerName.equalsIgnoreCase(tp.layername))
						{
							if (point.x >= tp.frame.x && point.x <= (tp.frame.x + tp.frame.width)
									&& point.y >= tp.frame.y && point.y <= (tp.frame.y + tp.frame.height)) 
							{
								ReaderManager rm = parentController.readerManager;

								int jumpPage = ja.jumpToPage;
								int jumpSegment = ja.jumpToSegment;

								// A jumpToPage of -1 means going back to the stored previous page
								// and segment. If that previous page is also -1, the tap is not
								// handled here.
								if(jumpPage == -1) // this return' --> need to go to previous page
								{
									jumpPage = rm.previousPage;
									jumpSegment = rm.previousSegment;
								}

								if(jumpPage != -1)
								{
									// The target is found by document page number. currentPage is
									// then set to the 1-based index of that position, and the page
									// being left is saved as previous so that a later -1 jump can
									// return to it.
									for (GPPagePosition pp : rm.currentPagePositions.allPositions()) 
									{
										if (pp.l_document.pageNumber == jumpPage) 
										{
											rm.previousPage = rm.currentPage;
											rm.previousSegment = rm.currentSegment + rm.currentDoc.l_startSegment;
											rm.animateScroll = ja.animate;

											rm.currentDoc = pp;
											rm.currentPage = rm.currentPagePositions.allPositions().indexOf(pp) + 1;
											rm.currentSegment = 1;

											rm.scrollToSegment = -1; // not scrolling on landing
											// Segment 1 and out-of-range segments land on the
											// first segment without scrolling. Only segments 2
											// through getNumSegments() set scrollToSegment.
											if(jumpSegment > 1 && jumpSegment <= pp.l_document.getNumSegments())
											{
												rm.scrollToSegment = jumpSegment;
												rm.currentSegment = jumpSegment;
											}

											rm.resetSegmentLayers();
											rm.resetSegmentOverlays();
											rm.resetSegmentAnimationPaths();
											rm.logEventChangeAnalytics(ta);
											parentController.jumpToAction();
											return true;
										}
									}
								}
							}
						}
					}
				}

				if (ta.getClass().equals(urlAction.class)) 
				{
					urlAction ua = (urlAction) ta;

					for (GPTabletActionPlacement tp : ua.tabletActionPlacementList) 
					{
						if( csa.layerName != null && tp.isLandscape == BasePageViewController.getIsLandscape() && csa.layerName.equalsIgnoreCase(tp.layername))
						{
							if (point.x >= tp.frame.x && point.x <= (tp.frame.x + tp.frame.width) && 
									point.y >= tp.frame.y && point.y <= (tp.frame.y + tp.frame.height)) 
							{
								urlAct = ua;
								goURL();
								return true;
							}
						}
					}
				}
			}
		}
		// Pinch-pan-zoom scrollers never handle taps here, and neither do taps that miss every
		// matching frame.
		return false;	
	}
	
	private void goURL()
	{
		URL theURL = null;
		// http and https links go to a full-screen web view with the same call for both known open
		// styles. A malformed URL leaves theURL null, and then nothing opens. Any other open style
		// also opens nothing.
		if (urlAct.url.startsWith("http://") || urlAct.url.startsWith("https://"))
		{
			try 
			{
				theURL = new URL(urlAct.url);
			} 
			catch (MalformedURLException e) 
			{
				Helper.oppLog(Log.DEBUG,  TAG + " goURL", e.toString());
			}

		// open web view and load page

		if (urlAct.openStyle == urlAction.URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED)
		{
			if (theURL != null)
				BasePageViewController.basePageViewControllerContext.openWebViewFullScreen(theURL.toString(), false);
		} 
		else if (urlAct.openStyle == urlAction.URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED)
		{
			// open view for url
			if (theURL != null)
				BasePageViewController.basePageViewControllerContext.openWebViewFullScreen(theURL.toString(), false);
		}
		}
		else if (urlAct.url.startsWith("mailto://"))
		{
			Uri uri = Uri.parse(urlAct.url);
			String subject = uri.getQueryParameter("subject");
			String body = uri.getQueryParameter("body");
			int firstIndexOfQuestionMark = urlAct.url.indexOf("?");
			if (firstIndexOfQuestionMark == -1)
				firstIndexOfQuestionMark = urlAct.url.length();
			String email = urlAct.url.substring(9,firstIndexOfQuestionMark);
			if (subject == null) subject = "";
			if (body == null) body = "";
			if (email == null) email = "";

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL , new String[] {email});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
			       subject );
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			emailIntent.setType("text/richtext");
			BasePageViewController.basePageViewControllerContext.startActivity(emailIntent);
		}
	}
	
    public boolean onTouch(View view, MotionEvent motionEvent) 
    {
    	// Always forwards to the vertical scroller and returns false, so the event is not consumed
    	// by this listener.
    	contentScroller.dispatchTouchEvent(motionEvent);
    	return false;
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean ret = super.onInterceptTouchEvent(ev);
		
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = super.onTouchEvent(event);
		return ret;
	}
	
	public void loadScrollerImage(String folder, String loResFilename, String hiResFilename, Boolean inverted)
	{
		try
		{
			// Prefers the high-resolution file and falls back to the low-resolution name when it
			// is missing or empty.
			String filename = hiResFilename;
			
	        if(!FileUtilities.fileExistsAndIsNotZeroBytes(folder, filename, true))
	        	filename = loResFilename;
	        
	        ImageInfo = GPDocument.getImageSize(folder, filename);
	
	        if(ImageInfo != null)
	        {
		    	// The web view's base URL is the image folder, so the template can refer to the
		    	// image by bare filename.
		    	String root = "file:///" + ImageInfo.folder + "/";
		    	content_width = (int)(ImageInfo.getWidth()*scalingRatio);
		    	content_height = (int)(ImageInfo.getHeight()*scalingRatio);

		    	if ( pinchPanZoom )
		    	{
		    		webView.getSettings().setLoadWithOverviewMode(true);
		    		webView.getSettings().setUseWideViewPort(true);
		    		// fill is the inverse of sizeProportionally, which selects the fill template
		    		// rather than the fit template.
		    		String html = buildPinchPanHTMLStringPage(ImageInfo.filename, !csa.sizeProportionally);
		    		webView.loadDataWithBaseURL(root, html, "text/html",
		    				"UTF-8", null);

		    	}
		    	else
		    	{
		    		imageHeight = (int)(ImageInfo.getHeight()*BasePageViewController.scalingRatio);
		    		if(csa.loopContent && !isHorizontalScroller())
		    			imageHeight = imageHeight*3;
		    		imageWidth = (int)(ImageInfo.getWidth()*BasePageViewController.scalingRatio);
		    		if(csa.loopContent && isHorizontalScroller())
		    			imageWidth = imageWidth*3;
		    		// The web view gets the full scaled, and possibly tripled, image size, so the
		    		// surrounding scroller provides the scrolling.
		    		contentWebView.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,imageHeight));
		    		contentWebView.setBackgroundColor(0x00000000);
		            contentWebView.setScrollbarFadingEnabled(true);

		            contentWebView.setVerticalScrollBarEnabled(enabledScrollbars);
		            contentWebView.setHorizontalScrollBarEnabled(enabledScrollbars);
			    	String html = buildHTMLStringPage(ImageInfo.filename, csa.loopContent);
			    	contentWebView.loadDataWithBaseURL(root, html, "text/html","UTF-8", null);
		    	}

		        if(inverted)
		        {
		        	// Posted so the scroll applies after the new content is laid out. It moves to
		        	// the far end, content minus one page: for example, content_height 3000 with
		        	// page_height 800 starts at 2200. The horizontal branch scrolls by that amount
		        	// from the current position, while the vertical branch scrolls to it.
		        	post(new Runnable() 
		    		{
		    			@Override
		    			public void run() 
		    			{
		    				if(isHorizontalScroller())
		    					horizontalContentScroller.scrollBy((int)(content_width - page_width),0);
		    				else
		    					contentScroller.scrollTo(0, (int)(content_height - page_height));
		    			}
		    		});	
		        }
	            initPageControl();
	        }
		}
		catch (Exception e) 
		{
			Helper.oppLog(Log.ERROR,"contentScrollerView:loadScrollerImage",e.toString());
		}
	}


	public String buildHTMLStringPage(String filel, Boolean looped)
	{
		String htmltext = ""; 
		float density = BasePageViewController.getScreenDensity();
		
		// A non-looped action uses the single-page template. Looped actions use the vertical or
		// horizontal scroller template that matches the orientation.
		if(!looped)
			htmltext = String.valueOf(BaseGPApplication.html_single_page);
		else if(looped && !isHorizontalScroller())
			htmltext = String.valueOf(BaseGPApplication.html_contentScroller_vertical);
		else if(looped && isHorizontalScroller())
			htmltext = String.valueOf(BaseGPApplication.html_contentScroller_horizontal);

		htmltext = htmltext.replace("_MAXSCALE_", "'1.0'");
		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		// Sizes are written in density-independent units: for example, width 1024, ratio 1.5 and
		// density 2 give ceil(1536/2) = 768.
		htmltext = htmltext.replace("_IMAGEWIDTH_", ( "" + (int) Math.ceil((ImageInfo.getWidth()*BasePageViewController.scalingRatio)/(double)density)));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", ("" + (int) Math.ceil((ImageInfo.getHeight()*BasePageViewController.scalingRatio)/(double)density)));
		htmltext = htmltext.replace("_TOPPAD_", "0");
		htmltext = htmltext.replace("_LEFTPAD_", "0");

        return htmltext;		
	}
	
	public String buildPinchPanHTMLStringPage(String filel, boolean fill)
	{
		String htmltext;
		float density = BasePageViewController.getScreenDensity();
		
		double scaleH;
		double scaleV;
		double scale;
		double minScale;

		if ( fill )
		{
			htmltext = String.valueOf(BaseGPApplication.html_pinch_pan_fill);
		}
		else 
		{
			htmltext = String.valueOf(BaseGPApplication.html_pinch_pan_fit);
		}
		
		
		htmltext = htmltext.replace("_LEFTIMAGE_", filel);
		htmltext = htmltext.replace("__THETITLE__", csa.name);
		htmltext = htmltext.replace("_IMAGEWIDTH_", ( "" + (int) Math.ceil((ImageInfo.getWidth()*BasePageViewController.scalingRatio)/(double)density)));
		htmltext = htmltext.replace("_IMAGEHEIGHT_", ("" + (int) Math.ceil((ImageInfo.getHeight()*BasePageViewController.scalingRatio)/(double)density)));
		// Per-axis ratios of the raw placement size to the scaled image size. For example,
		// placement 600x400 with an image scaled to 1200x400 gives scaleH 0.5 and scaleV 1.0.
		scaleH = (placement.width/(ImageInfo.getWidth()*BasePageViewController.scalingRatio));
		scaleV = (placement.height/(ImageInfo.getHeight()*BasePageViewController.scalingRatio));
		// Proportional sizing starts at the smaller ratio so the whole image fits (0.5 in the
		// example). Otherwise it starts at the larger ratio so the placement is filled (1.0).
		if ( csa.sizeProportionally )
		{
			scale = scaleH < scaleV? scaleH : scaleV;
		}
		else
		{
			scale = scaleH > scaleV? scaleH : scaleV;   // gives best fill, but can cut off edges.
		}
		// The minimum zoom is always the fit ratio, so the user can zoom out to see the entire
		// image in either mode.
		minScale = scaleH < scaleV? scaleH : scaleV;
		htmltext = htmltext.replace("_INITIALSCALE_", ("" + scale));
		htmltext = htmltext.replace("_MINSCALE_", ("" + minScale));

        return htmltext;		
	}
	
	public contentScrollerAction getCsa() 
	{
		return csa;
	}
	
	  /**
	   * Scales each axis separately with a Matrix and draws into a new bitmap of the exact target
	   * size, using the source's bitmap config. For example, 200x100 to 100x100 scales by 0.5 and
	   * 1.0. filter turns on bitmap filtering while drawing. Bitmap.createBitmap rejects a zero or
	   * negative target size.
	   */
	  public static Bitmap CreateScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter)
	  {
	    Matrix m = new Matrix();
	    m.setScale((float) dstWidth / src.getWidth(), (float) dstHeight / src.getHeight());
	    Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
	    Canvas canvas = new Canvas(result);
	    Paint paint = new Paint();
	    paint.setFilterBitmap(filter);
	    canvas.drawBitmap(src, m, paint);
	    return result;
	  }
	  
	/**
	 * Composites each content scroller image onto basethumb. Only placements with no layer name,
	 * on the given segment and orientation, are drawn, and the updated thumbnail is returned. Any
	 * decode or crop failure returns the thumbnail as composed so far and skips the remaining
	 * actions.
	 */
	public static Bitmap getAllcontentScrollerImagesResized(boolean isRetina, Bitmap basethumb, GPDocument document, int segment, boolean isLandscape, float theRatio)
	{
		ArrayList<GPTabletAction> tableActionList = document.tabletActionList;
        if (tableActionList != null && tableActionList.size() > 0) 
        {
	        for (GPTabletAction walkAction : tableActionList) 
			{
	            if (walkAction.getClass() == contentScrollerAction.class)
	            {
	                for (GPTabletActionPlacement pl : walkAction.tabletActionPlacementList)
	                {
	                    final String placementLayer = pl.layername;
	                    if(placementLayer != null && placementLayer.length() > 0)
	                    	continue;
	                    if(pl.segment == segment && pl.isLandscape == isLandscape)
	                    {            
	                    	final contentScrollerAction ca = (contentScrollerAction)walkAction;

			                String filename;

			                String orientation;

			                if (isLandscape)
			                    orientation = "L";
			                else
			                    orientation = "P";

			                String suffix;
			                if (ca.transparentBackground)
			                    suffix = ".png";
			                else
			                    suffix = ".jpg";

			                // File names follow "d<docID>-s<segment>-<L|P>-<layerName>" plus an
			                // optional "@2x", with .png for transparent backgrounds and .jpg
			                // otherwise.
			                String loResfilename = "d" + ca.docID + "-s" + segment + "-" + orientation + "-" + ca.layerName + suffix;
			                String hiResFilename = "d" + ca.docID + "-s" + segment + "-" + orientation + "-" + ca.layerName + "@2x" + suffix;
			                final String folder = BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder() + "/";
			                int hires = 1;
			                filename = hiResFilename;

			                // A high-resolution file is decoded at inSampleSize 2, which halves
			                // each dimension. hires = 2 later doubles the drawn size to make up
			                // for that.
			                if(FileUtilities.fileExistsAndIsNotZeroBytes(BasePageViewController.basePageViewControllerContext.readerManager.issue.getIssueFolder(), filename, true))
			                	hires = 2;
			                else
			                	filename = loResfilename;                

			                final Bitmap thumbImg;
			                if(hires == 2)
			                	{
				            	BitmapFactory.Options options = new BitmapFactory.Options();
				            	options.inPreferQualityOverSpeed = true;
				            	options.inSampleSize = 2;
				            	thumbImg = BitmapFactory.decodeFile(folder + filename, options); 
			                	}
			                else
			                	thumbImg = document.getLayerImg(folder + filename); 

			                if(thumbImg == null)
							{
								Helper.oppLog(Log.ERROR, "getAllcontentScrollerImagesResized", "failed to create thumb image");
								return basethumb;
							}

							Rect contentScrollerSize = new Rect(0,0,(int) pl.width, (int)pl.height);

							float offsetX = 0;
							float offsetY = 0;

							Bitmap croppedImage;
							float scaledWidth;
							float scaledHeight;
							// Pinch-pan-zoom images are not cropped. Proportional mode fits the
							// whole image inside the placement and centers it through offsetX and
							// offsetY. Otherwise the image is stretched to the placement size
							// divided by theRatio.
							if(ca.pinchPanZoom)
							{
								croppedImage = thumbImg;
								if(ca.sizeProportionally) // have to fit within defined placement wdp / hdp
								{
									float newScaledWidth;
									float newScaledHeight;
									scaledWidth = (int) (pl.width/theRatio);
									scaledHeight = (int) (pl.height/theRatio);

									float propScaleW = scaledWidth / (float)croppedImage.getWidth();
									float propScaleH = scaledHeight / (float)croppedImage.getHeight();
									if(propScaleW > propScaleH)
										propScaleW = propScaleH;
									newScaledWidth = ((float)croppedImage.getWidth() * propScaleW);
									newScaledHeight = ((float)croppedImage.getHeight() * propScaleW);
									offsetX = (scaledWidth - newScaledWidth)/2;
									offsetY = (scaledHeight - newScaledHeight)/2;
									scaledWidth = newScaledWidth;
									scaledHeight = newScaledHeight;
								}
								else // fill wdp / hdp
								{
									scaledWidth = (float) (pl.width/theRatio);
									scaledHeight = (float) (pl.height/theRatio);
								}
							}
							else
							{
								// A scroller shows its first page unless it is inverted, in which
								// case the crop moves to the far end. For example, a 3000-wide
								// image with a 1000-wide placement gives left 2000 and right 3000.
								// A negative start is clamped to 0.
								if (ca.invertScrollPosition)
								{
									if (ca.scrollOrientation == contentScrollerAction.eScrollHoriz)
									{
										contentScrollerSize.left = (int) (thumbImg.getWidth() - pl.width);
										if (contentScrollerSize.left < 0)
											contentScrollerSize.left = 0;
										if (contentScrollerSize.left > 0)
											contentScrollerSize.right += (contentScrollerSize.left);
									}
									if (ca.scrollOrientation == contentScrollerAction.eScrollVert)
									{
										contentScrollerSize.top = (int) (thumbImg.getHeight() - pl.height);
										if (contentScrollerSize.top < 0)
											contentScrollerSize.top = 0;
										if (contentScrollerSize.top > 0)
											contentScrollerSize.bottom += (contentScrollerSize.top);
									}
								}

								// clamp in case the contentScrollerSize rect is bigger than the actual thumbnail
								// this can happen if someone is invert scrolling a horizontal scroller where their layer
								// height is larger than vertical height of the image
								// and the image height is smaller then layer height

								int w = contentScrollerSize.width();
								int h = contentScrollerSize.height();

								// Width and height are capped at the image size so createBitmap
								// never reads past the image edge.
								if (w > thumbImg.getWidth())
									w = thumbImg.getWidth();

								if (h > thumbImg.getHeight())
									h = thumbImg.getHeight();

								croppedImage = Bitmap.createBitmap(thumbImg, contentScrollerSize.left, contentScrollerSize.top, w, h);
								if (croppedImage == null) 
								{
									Helper.oppLog(Log.ERROR, "getAllcontentScrollerImagesResized", "failed to create cropped image");
									return basethumb;
								}
								scaledWidth = (int) (croppedImage.getWidth() / theRatio);
								scaledHeight = (int) (croppedImage.getHeight() / theRatio);
							}

							// The offsets are added before the Retina doubling, so the centering
							// margins are doubled too, while the drawn size is scaled only by
							// hires.
							scaledWidth = scaledWidth * hires;
							scaledHeight = scaledHeight * hires;
							float scaledX = (float)(pl.x / theRatio)+offsetX;
							float scaledY = (float)(pl.y / theRatio)+offsetY;

							if (isRetina) 
							{
								scaledX = scaledX * 2;
								scaledY = scaledY * 2;
							} 
						            		
							final Bitmap scaledImage;
			
							scaledImage = croppedImage;
							
							if (scaledImage == null) 
							{
								Helper.oppLog(Log.ERROR, "getAllcontentScrollerImagesResized", "failed to create scaled image");
								return basethumb;
							}

							Bitmap scaledImage2;
							// The cast to int truncates fractional sizes before the bitmap is
							// scaled.
							scaledImage2 = CreateScaledBitmap(scaledImage, (int)scaledWidth, (int)scaledHeight, true);

							basethumb = GraphicsHelper.combineBitmaps(basethumb, scaledImage2, scaledX, scaledY);
	                    }
	                }
	            }
			}
        }
		return basethumb;

	}	
}
