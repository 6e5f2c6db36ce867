/*
 * Plays a video action inside the page, holding the player in an inner layout. initMovie picks
 * between two sources. One is a downloaded file, opened through a file descriptor whose stream is
 * kept in a field. The other is a stream whose URL is resolved by a background task before
 * playback. Taps either restart a stopped local movie or, when two come within 200 ms, toggle
 * between full screen and the page placement. isFullScreen, moviepath, lasttouch and the open file
 * stream are shared by the touch handler, the playback methods and the full-screen switch.
 */
package com.sellanix.actionviews;

import Helpers.AlertHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.videoAction;
import com.sellanix.fullscreen.FullScreenVideoViewActivity;
import com.sellanix.network.Connectivity;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;

import java.io.FileInputStream;
import java.util.UUID;

public class videoView extends BaseView {

	public static String TAG = "com.sellanix.actionview.videoView";
	public static Boolean YES = true;
	public static Boolean NO = false;
	private videoAction VideoAction = null;
	public MyVideoView player = null;
	private String VIDEOURL = "";
	private MediaController mediaController = null;
	public RelativeLayout view;
	public Boolean isFullScreen = false;
	/**
	 * A fresh random key per instance. It is passed to the page controller when the view returns
	 * from full screen, to restore the page position.
	 */
	public UUID uniqueKey = null;
	/**
	 * Milliseconds of the previous touch. It starts at zero, so the first tap's diff is huge and
	 * can never count as a double tap.
	 */
	public long lasttouch = 0;
	FileInputStream fileInputStream = null;

	public Context videoViewContext;
	public String moviepath = null;

	public videoView(Context context,videoAction theAction,BasePageViewController theParentController,GPTabletActionPlacement thePlacement) {
		super(context);   	

		uniqueKey = UUID.randomUUID();
		videoViewContext = context;
		VideoAction = theAction;
		parentController = theParentController;
		placement = thePlacement;			
		player = new MyVideoView(view_context);			

		view = new RelativeLayout(context);
		this.addView(view);

		view.addView(player);	
		view.setBackgroundColor(Color.GREEN);
		
		// Controls exist only when the action asks for them. mediaController stays null otherwise,
		// and startPlayer checks for that.
		if (theAction.showControls) {

			mediaController = new MediaController(view_context);				
			player.setMediaController(mediaController);					

			mediaController.setEnabled(true);					

			mediaController.setMediaPlayer(player);					

			mediaController.setAnchorView(player);	

		}
		if (theAction.allowUserInteraction) {
			player.setOnTouchListener(new View.OnTouchListener() {					
				public boolean onTouch(View v, MotionEvent event) {
					Helper.oppLog(Log.INFO, TAG, "tapped");

					// Example: touches at 1000 ms and 1150 ms give a diff of 150, which is below
					// 200 and so counts as a double tap.
					long t = System.currentTimeMillis();
					long diff =   t - lasttouch;
					lasttouch = t;

					Helper.oppLog(Log.INFO, TAG, "Diff = " + diff);

					//Android hack - play after system releases movie
					if (moviepath != null) {
						if ((player != null) && (!player.isPlaying())){
							startTheMovie(moviepath);
						} else {
							if ((diff<200) && (!BaseGPApplication.DISALLOW_VIDEO_ONDOUBLETAP)) {

								//Kick off full screen
								if (isFullScreen) {
									showVideoInPlacement();
								} else {
									getFullScreen();
								}
							}
						}							
					} else {								

						if ((diff<200) && (!BaseGPApplication.DISALLOW_VIDEO_ONDOUBLETAP)) {

							//Kick off full screen
							if (isFullScreen) {
								showVideoInPlacement();
							} else {
								getFullScreen();
							}
						}
					}
					// Returning false leaves the touch unconsumed, so the player and its
					// controller still receive it.
					return false;
				}
			});	

		}
		if (theAction.hideWhenFinished) {	

			// startPlayer later replaces this listener with one that also handles repeat and hide.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {								
				public void onCompletion(MediaPlayer mp) {
					setVisibility(View.GONE); 
				}
			});	

		}
	}


	/**
	 * Expects the first child of the parent layout to be the page's PinchingWebView, and reveals
	 * it if it was hidden. It returns null in every case.
	 */
	public PinchingWebView ShowPageContentAfterVideoLoads() {
		//Show webview if was Hidden
		RelativeLayout pageView = (RelativeLayout) getParent();
		if (pageView != null) {
			PinchingWebView pview = (PinchingWebView) pageView.getChildAt(0);
			if (pview != null && pview.getVisibility() == View.INVISIBLE) {
				pview.setVisibility(View.VISIBLE);
			}
		}
		return null;
	}


	public void showVideoInPlacement() {

		Helper.oppLog(Log.INFO, TAG, "Showing in placement");

		// Restores the page position saved under this view's key, then rebuilds the layout at the
		// placement.
		BasePageViewController.basePageViewControllerContext.restorePageToPreviousPosition(uniqueKey);

		isFullScreen = false;

		removeView(view);

		this.setBackgroundColor(Color.GREEN);

		//Add it to the loader and place it in context 
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(
				(int)(placement.width * BasePageViewController.scalingRatio),
				(int)(placement.height * BasePageViewController.scalingRatio));
		// Placement coordinates are scaled and then offset by the page padding. For example, x
		// 100, ratio 1.5 and padLeft 20 give a left margin of 150 + 20 = 170. The top padding is
		// dropped for a tall page butted to the top.
		sp.leftMargin = (int)((int)(placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop = PinchingWebView.padTop ;
		if (BasePageViewController.isTallPageButtedToTheTop()) 	padTop = 0f;

		sp.topMargin = (int)((int)(placement.y * BasePageViewController.scalingRatio) + padTop );			

		this.setLayoutParams(sp);	


		view = new RelativeLayout(videoViewContext);
		this.addView(view);
		view.setBackgroundColor(Color.RED);

		// The player may still sit in another layout, such as the full-screen one. It must be
		// detached before it can be added here, because a view can have only one parent.
		RelativeLayout parent = (RelativeLayout)player.getParent();
		if (parent != null) {
			parent.removeView(player);
		}

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		p.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		player.setLayoutParams(p);	

		// The player is added straight to this view and fills it on all four edges, instead of
		// going into the new inner layout.
		this.addView(player);

	}

	public void getFullScreen() {
		// The static showing flag stops a second full-screen activity from starting. This view is
		// handed over through a static field, not through the intent.
		if (!FullScreenVideoViewActivity.showing) {
			Helper.oppLog(Log.INFO, TAG, "Get full screen");

			Intent fullscreen = new Intent(videoViewContext, FullScreenVideoViewActivity.class);
			FullScreenVideoViewActivity.parent = this;

			BasePageViewController.basePageViewControllerContext.startActivity(fullscreen);

			isFullScreen = true;					
		}
	}

	public void initMovie(String picturesPath)
	{
		Boolean willStream = NO;
		// Local playback is tried when the issue does not stream video, or when a download is
		// forced by the action or the application.
		if(!parentController.readerManager.issue.streamVideo ||VideoAction.isForceDownload ||BaseGPApplication.forceVideoDownload){
			String movieName = VideoAction.theVideoFile == null ? null : VideoAction.theVideoFile.getVideoName();
			// The path is built even when movieName is null, but it is used only after the null
			// and file checks below pass.
			String path = picturesPath+"/"+movieName;
			//Play local movie
			//If not download from remote server

			if ((picturesPath != null) && (movieName != null) && (FileUtilities.fileExistsAndIsNotZeroBytes(picturesPath,movieName,true))) {
				
				String hiPath = "";
				if (VideoAction.theVideoFile != null) {
					hiPath = VideoAction.theVideoFile.hiresPath;
				}

				Helper.oppLog(Log.DEBUG, TAG, "Playing downloaded video from local file system: "+hiPath);

				if (player == null) return;

				
				// moviepath is set even without autoplay, so a later tap can start the movie.
				moviepath = path;				
				if (VideoAction.isAutoPlay) startTheMovie(moviepath);


			}else{
				// When a download is forced globally and the file is missing, nothing plays and
				// nothing streams.
				if (!BaseGPApplication.forceVideoDownload) {
					String hiPath = "";
					if (VideoAction.theVideoFile != null) {
						hiPath = VideoAction.theVideoFile.hiresPath;
					}
					Helper.oppLog(Log.DEBUG, TAG, "Video content missing, attempting to stream: "+hiPath);	
					willStream = Boolean.TRUE;
				}
			}
		} else {
			willStream = YES;
		}
		// YES was autoboxed from true, so it is the same cached instance as Boolean.TRUE. That
		// lets this reference comparison match both assignments above.
		if (willStream == YES) {
			new StreamMovieNotOnMainThread().execute();		
		}							
	}

	public void startTheMovie(String url) {
		if((player != null) && (url != null)){	
			try{
				FileInputStream previous = fileInputStream;
				// The new stream is opened before the old one is closed, so the player always
				// holds a valid descriptor. If handing it over fails, the new stream is closed and
				// the exception goes on to the outer catch, which only logs it.
				FileInputStream fresh = new FileInputStream(url);
				try {
					player.setVideoFD(fresh.getFD());
				} catch (Exception e) {
					fresh.close();
					throw e;
				}
				fileInputStream = fresh;
				if (previous != null) {
					try { previous.close(); } catch (Exception e) { Helper.oppLog(Log.DEBUG, TAG, e.getMessage()); }
				}
				Helper.oppLog(Log.INFO, TAG, "Playing Movie From Local disc");
				startPlayer();
				ShowPageContentAfterVideoLoads();

			}catch(Exception e){
				Helper.oppLog(Log.DEBUG, TAG, e.getMessage());
			}
		}
	}

	public void startPlayer() {
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
				public void onCompletion(MediaPlayer arg0) {
					// With repeat set, the movie restarts on completion. Otherwise it hides only
					// if the action asks for that.
					if (VideoAction.repeat) {
						player.start();
					} else {
						if (VideoAction.hideWhenFinished) 	{ setVisibility(View.GONE); } 
					}
				}
			});	

			VideoAction.hasPlayed = true;
			player.start();	                            

			if(mediaController!=null){
				// Shows the playback controls for 5000 ms.
				mediaController.show(5000);
			}
		}

	}

	public void stopMovie() {
		if(player.isPlaying()){
			player.stopPlayback();
		}
		try {

			// The stream stays open while the player uses its descriptor, so it is closed only
			// when stopping.
			if(fileInputStream != null) fileInputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}    	
	}      

	private class StreamMovieNotOnMainThread extends AsyncTask <Void, Void, Void> {

		/**
		 * The dialog is created with the task and shown on the UI thread before the background
		 * work starts.
		 */
		private ProgressDialog dialog = new ProgressDialog(videoViewContext);
		private boolean canPlay = true;

		@Override                 
		protected void onPreExecute() {
			dialog.setMessage("getting content url");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			//see if network is fast enough
			if (!Connectivity.isConnectedFast(view_context)) {
				canPlay = false;
			}

			// now get the url we want
			if (VideoAction.theVideoFile != null) {
				VIDEOURL = VideoAction.theVideoFile.getVideoURL(true, BaseGPApplication.getURLFormatter());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}

			// A slow network takes precedence over a URL result, and both cases only show an
			// alert. Autoplay decides whether playback starts once the URI is set.
			if (canPlay == false)  {
				AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext, "Sorry. Video playback needs a fast network connection.");

			} else if (VIDEOURL == null)  {
				AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext, "Sorry. Can't find the video stream for playback.");
			} else {
				try {
					Uri videoURI = Uri.parse(VIDEOURL);

					player.setVideoURI(videoURI);
					if (VideoAction.isAutoPlay) startPlayer();

					 ShowPageContentAfterVideoLoads();

					Helper.oppLog(Log.INFO, TAG, "Playing Streamed Movie" );
				} catch (Exception e) {
					Helper.oppLog(Log.DEBUG, TAG, e.getMessage());
				}
			}
		}
	}


}
