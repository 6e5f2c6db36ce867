/*
 * Builds the in-page view for a URL action. A URL starting with one of three fixed video-site
 * prefixes gets a centred image button, and a tap on it starts the YouTubeVimeo activity with a
 * type, a video id and the placement size. Any other URL is loaded into an embedded web view. The
 * constructor fixes visibility, interactivity and scaling from the action, and init reads them, so
 * it must run afterwards. While a drag is under way, the touch handler asks the enclosing scroll
 * view or pager not to take the gesture.
 */
package com.sellanix.actionviews;

import Helpers.Helper;
import Helpers.MessageHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.view.DirectionalViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.urlAction;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.viewcontrollers.YouTubeVimeo;
import com.sellanix.views.LockableScrollview;

public class urlView extends BaseView {


	public View webView;
	protected urlAction URLAction;
	public static String TAG = "com.sellanix.actionview.urlView";
	protected Context urlViewContext;
	protected double alpha;
	protected boolean userInteractionEnabled;
	protected boolean scaleContententToFit;
	protected int backgroundColor ;
	protected String mVideoId = null;
	public static Boolean askedIfweWantToWatchYouTube = false;

	protected static final FrameLayout.LayoutParams ZOOM_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

	
	public urlView(Context context,urlAction theAction,BasePageViewController theParentController,GPTabletActionPlacement thePlacement) {
		super(context);   	
		this.urlViewContext = context;
		URLAction = theAction;
		parentController = theParentController;
		placement = thePlacement;
		// Hidden content starts fully transparent and is never interactive, whatever openStyle
		// says. Only the in-situ interactive style lets touches reach the web view.
		if (theAction.hideInSituContent) {
			alpha = 0.0; //Hide it for now
			setAlpha((float)alpha);
			userInteractionEnabled = false;			
		} else if (theAction.openStyle == urlAction.URLACTION_OPEN_IN_SITU_INTERACTIVE) {
			userInteractionEnabled = true;
		} else {
			userInteractionEnabled = false;
		}
		scaleContententToFit = URLAction.scaleContentToFit;
		backgroundColor = Color.TRANSPARENT;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only moves matter, because stopping the ancestor from intercepting a drag keeps the
		// gesture here. This expects the parent and the grandparent to both be RelativeLayouts,
		// and checks the type of the next ancestor up.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			RelativeLayout rl = (RelativeLayout) this.getParent();
			RelativeLayout rl2 = (RelativeLayout) rl.getParent();
			ViewParent p = rl2.getParent();
			//check parent type 
			if ((p.getClass() == ScrollView.class)|| (p.getClass() == LockableScrollview.class)) {				
				ScrollView sv = (ScrollView) p;
				sv.requestDisallowInterceptTouchEvent(true);
			}

			if ((p.getClass() == DirectionalViewPager.class)) {				
				DirectionalViewPager dvp = (DirectionalViewPager) p;
				dvp.requestDisallowInterceptTouchEvent(true);
			}


		}
		return super.onTouchEvent(event);
	}

	public void showAlert(String theTitle, String theMessage) {

		AlertDialog.Builder builder = new AlertDialog.Builder(urlViewContext);
		
		builder.setTitle(theTitle);
		builder.setMessage(theMessage)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		
		alert.show();
		
	}

	public void init() {
	
		// The checks run in this order, and only the first matching prefix is used. The prefixes
		// are case-sensitive and plain http, so an https link falls through to the web view.
		if ((URLAction.url .startsWith("http://www.youtube.com/"))) {

			backgroundColor = Color.WHITE;
			final String url = URLAction.url ;
			Button btn =  new Button(urlViewContext);	
			btn.setBackgroundResource(R.drawable.youtube);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			btn.setLayoutParams(p);

			addView(btn);

			btn.setOnTouchListener(new  View.OnTouchListener() {							
				public boolean onTouch(View v, MotionEvent event) {
				
					// Only the finger lift is acted on, and returning true consumes it. Down and
					// move events return false.
					if(event.getAction() == MotionEvent.ACTION_UP){

						// On devices older than Honeycomb, the URL is handed off by message
						// instead of the activity. That branch returns false, so the lift is not
						// consumed there.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							MessageHelper.sendYouTubeMessageToPageView(url);
							return false;
						} else {
							Intent youtubeView = new Intent(urlViewContext, YouTubeVimeo.class);
							int s = url.lastIndexOf("=");			
							youtubeView.putExtra("TYPE", "YOUTUBE");
							youtubeView.putExtra("VIDEOID", url.substring(s + 1));  	

							//Also send width and height					
							youtubeView.putExtra("WIDTH", placement.width );  	
							youtubeView.putExtra("HEIGHT", placement.height );  	

							BasePageViewController.basePageViewControllerContext.startActivity(youtubeView);
							
					    
						}
						return true;
					}else{return false;}	
				}
			});			

		} else if ((URLAction.url  .startsWith("http://player.vimeo.com"))) {
			backgroundColor = Color.WHITE;
			final String url = URLAction.url ; 
			Button btn =  new Button(urlViewContext);	
			btn.setBackgroundResource(R.drawable.vimeo);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			btn.setLayoutParams(p);

			addView(btn);

			btn.setOnTouchListener(new  View.OnTouchListener() {							
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){


						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
							showAlert("Information", "Vimeo not available");
						}  else {
							Helper.oppLog(Log.INFO, TAG, "vimeo Button Clicked");
							Intent youtubeView = new Intent(urlViewContext, YouTubeVimeo.class);
							int s = url.lastIndexOf("/");			
							youtubeView.putExtra("TYPE", "VIMEO");
							youtubeView.putExtra("VIDEOID", url.substring(s + 1));  	

							//Also send width and height					
							youtubeView.putExtra("WIDTH", placement.width );  	
							youtubeView.putExtra("HEIGHT", placement.height );  	

							BasePageViewController.basePageViewControllerContext.startActivity(youtubeView);
						}



						return true;
					}else{return false;}	
				}
			});
		} else if ((URLAction.url  .startsWith("http://www.mymovies.net/"))) {
			backgroundColor = Color.WHITE;
			final String url = URLAction.url ; 	
			Button btn =  new Button(urlViewContext);	
			// Connectivity is checked once, when the view is built. Offline, the button shows the
			// no-internet image and gets no touch listener, so it stays inert even if the network
			// returns.
			boolean connected = isConnected();
			if(connected){
				btn.setBackgroundResource(R.drawable.mymovies);
			}
			else{
				btn.setBackgroundResource(R.drawable.mymovies_nointernet);
			}

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			btn.setLayoutParams(p);

			addView(btn);
			if (connected){
				btn.setOnTouchListener(new  View.OnTouchListener() {							
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){

							Helper.oppLog(Log.INFO, TAG, "MyMovies Button Clicked");
							Intent myMoviesView = new Intent(urlViewContext, YouTubeVimeo.class);
							String partPath = url.substring(24);
							partPath = partPath+"/"+URLAction.name+"/"+URLAction.description;

							myMoviesView.putExtra("TYPE", "MYMOVIES");
							myMoviesView.putExtra("VIDEOID", partPath);  	
							//Also send width and height					
							myMoviesView.putExtra("WIDTH", placement.width );
							myMoviesView.putExtra("HEIGHT", placement.height );  	

							BasePageViewController.basePageViewControllerContext.startActivity(myMoviesView);

							return true;

						}else{return false;}	
					}
				});	
			}

		}else {

			OppWebView owv = new OppWebView(urlViewContext);
			webView = owv;
			// Uses the client below, so links that are followed stay in this view.
			owv.setWebViewClient(new urlView.myWebClient());
			owv.getSettings().setJavaScriptEnabled(true);
			owv.getSettings().setPluginState(WebSettings.PluginState.ON);
			owv.getSettings().setDomStorageEnabled(true);

			// Scale-to-fit lays the page out at its full width and zoomed out, with pinch zoom
			// available. Otherwise the page keeps its own scale and shows both scroll bars.
			if (scaleContententToFit) {
				owv.getSettings().setLoadWithOverviewMode(true);
				owv.getSettings().setUseWideViewPort(true);
				owv.getSettings().setBuiltInZoomControls(true);
			} else {
				owv.setVerticalScrollBarEnabled(true);
				owv.setHorizontalScrollBarEnabled(true);
			}
			if (!userInteractionEnabled) {
				//Don't allow touches to reach the web view and mess up the scrolling
				owv.setAllowScroll(0);
			}
			// The settings are applied before loading so they take effect on the first page. The
			// analytics event is logged only on this web-view path.
			owv.loadUrl(URLAction.url);
			
			//Log an event - 
			parentController.readerManager.logEventChangeAnalytics(URLAction);
			
			addView(webView);
		}			
	}


	/**
	 * Loads every followed link into the same web view. Returning true tells WebView that the
	 * navigation has been handled here.
	 */
	public class myWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true; 


		}
	}



	/**
	 * Uses the application context, so it can run without a view. It returns false when there is
	 * no active network, as well as when one exists but is not connected.
	 */
	public static boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) BaseGPApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null && activeNetInfo.isConnected();
	}
	
	/**
	 * Only the reference is replaced; no relayout happens here.
	 */
	public void setNewPlacementPosition(GPTabletActionPlacement thePlacement) {
		//Update the placement position for when the actionSet needs to be in a different page
		placement = thePlacement;
		
	}
	
}
