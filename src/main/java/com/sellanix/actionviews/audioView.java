/*
 * Plays a local audio file for an audioAction inside a transparent RelativeLayout, using a
 * MyAudioView player. The controls are either the platform MediaController (controlType 1) or a
 * custom white bar with play/pause and stop buttons (controlType 0). The constructor builds the
 * player, both controllers and the completion listener. initAudio checks that the file exists, and
 * startTheAudio opens it, hands its descriptor to the player, picks a controller and either starts
 * or pauses playback. currentplaystate follows the PLAY_STATE values through playMovie and
 * stopMovie, and stopMovie also closes the open input stream.
 */
package com.sellanix.actionviews;

import Helpers.AlertHelper;
import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.audioAction;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.io.FileInputStream;

public class audioView extends BaseView
{
	public static String TAG = "com.sellanix.actionview.audioView";
	
	/**
	 * Boxed flags assigned to useCustomAudioPlayer.
	 */
	public static Boolean YES = true;
	public static Boolean NO = false;
	
	public GPTabletActionPlacement placement;
	public RelativeLayout view;
	public Context videoViewContext; 
	public Rect frame;
	public String FilePath = "";
	public Boolean hidden = false;
	public Boolean useCustomAudioPlayer = false;
	public LinearLayout theAudioController;
	public audioAction AudioAction = null;
	public BasePageViewController parentController;
	public MyAudioView player = null;
	public TextView noInternetView = null;
	private MediaController mediaController = null;
	public Boolean isFullScreen = false;
	public String AUDIONAME = "";
	/**
	 * This stream stays open after startTheAudio because the player reads through its descriptor;
	 * stopMovie closes it.
	 */
	FileInputStream fileInputStream = null;
	
	public int currentplaystate = 0;
  	
	/**
	 * These are instance fields holding the states 0 to 3 tracked in currentplaystate.
	 */
	public int PLAY_STATE_NOTSTARTED = 0;
	public int PLAY_STATE_PAUSED = 1;
	public int PLAY_STATE_STARTED = 2;
	public int PLAY_STATE_STOPPED = 3;

	public Button playPauseButton = null;
	public Button stopButton = null;
	
	public Context audioViewContext = null;
	

	public audioView(Context context, audioAction theAudioAction, BasePageViewController parentController, GPTabletActionPlacement placement)
	{
		super(context);
		this.audioViewContext = context;
		this.AudioAction = theAudioAction;
		this.parentController = parentController;
		this.placement = placement;
		this.AUDIONAME = AudioAction.name;
		this.player = new MyAudioView(this.view_context);
		this.view = new RelativeLayout(context);
		this.view.setBackgroundColor(Color.TRANSPARENT);
		this.addView(view);
		this.view.addView(this.player);

		// The custom controller is always built here, but it is attached only later by
		// showCustomAudioPlayerView.
		this.createCustomAudioPlayer();
		
		this.mediaController = new MediaController(this.view_context);

		this.player.setMediaController(mediaController);
		this.mediaController.setEnabled(true);
		this.mediaController.setMediaPlayer(player);
		this.mediaController.setAnchorView(this.player);
		
		// preventToggle is turned off only in startTheAudio, when the platform controller is
		// shown.
		this.player.preventToggle = true;
	    
	    // With the custom controller, the play/pause button goes back to its play icon when
	    // playback ends.
	    if (AudioAction.showControls && AudioAction.controlType == 0)
	    {
		    this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	    	{
		  		public void onCompletion(MediaPlayer mediaPlayer)
		  		{
		  			playPauseButton.setBackgroundResource(R.drawable.play_audio);
		  		}
	    	});        
	    }
	}

	public void setNewPlacementPosition(GPTabletActionPlacement thePlacement)
	{
		this.placement = thePlacement;
	}
	
	public void initAudio(String picturesPath)
	{
		
		// movieName is null when the action has no audio file, and the checks below then send
		// control to the missing-content alert.
		String movieName = this.AudioAction.theAudioFile == null ? null : this.AudioAction.theAudioFile.getVideoName();
		String path = picturesPath + "/" + movieName;
				
    	if(picturesPath != null && movieName != null && FileUtilities.fileExistsAndIsNotZeroBytes(picturesPath, movieName, Boolean.valueOf(true)))
    	{
    		String hiPath = "";
    		
    		// hiPath is used only in the log message.
    		if(this.AudioAction.theAudioFile != null)
    		{
    			hiPath = this.AudioAction.theAudioFile.hiresPath;
    		}
    		
    		Helper.oppLog(Log.DEBUG, TAG, "Playing downloaded audio from local file system: " + hiPath);
    			
    		if (this.player != null)
    		{
    			startTheAudio(path);
    		}
    	}
    	else
    	{
    		Helper.oppLog(Log.ERROR, TAG, "Audio content missing");
    		AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext, "Audio content missing" );
    	}
	}
	
	public void startTheAudio(String url)
	{
		if (this.player != null)
		{
			useCustomAudioPlayer = NO;
	  		
	    	try
	    	{   	
		  		// Any exception here, such as a file that cannot be opened, is logged at debug
		  		// level and swallowed, leaving playback unstarted.
		  		if(url != null && url != "")
		  		{
	            	fileInputStream = new FileInputStream(url);
	            	
	            	player.setVideoFD(fileInputStream.getFD());
	
		    		//Decide what controller to use
		    		if(AudioAction.showControls && AudioAction.controlType == 0)
		    		{
		    			useCustomAudioPlayer = YES;
		    		}
	            	
		    		if(AudioAction.showControls)
		    		{
		    	    	if(!useCustomAudioPlayer && AudioAction.controlType == 1)
		    	    	{
		    				// A timeout of 0 keeps the platform controller on screen until hide is
		    				// called.
		    				mediaController.show(0);
		    				this.player.preventToggle = false;
	
		    	    	}
		    	    	else if(useCustomAudioPlayer && AudioAction.controlType == 0)
		    	    	{	
		    				//Show custom audio view controller
		    	    		RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    	    		// The player is offset by the scaled placement size less one pixel;
		    	    		// for example, width 200 at ratio 1.5 gives leftMargin 299.
		    	    		fp.leftMargin =  (int) (placement.width * BasePageViewController.scalingRatio) - 1;
		    	    		fp.topMargin =   (int)(placement.height * BasePageViewController.scalingRatio) - 1;			
		    	    		this.player.setLayoutParams(fp);
		
		    				this.showCustomAudioPlayerView();
		    				this.mediaController.hide();
		    	    	}
		    		}
	    			
		    		//Start the audio - If play immediately
		    		if(AudioAction.playImmediately)
		    		{
			    		// Marks the action as played so it can be honoured as play-once.
			    		if(AudioAction.playOnlyOnce)
			    		{
			    			AudioAction.hasPlayed = true;
			    		}
		    			this.player.start();
		    			this.currentplaystate = PLAY_STATE_STARTED;
		    		}
		    		else
		    		{
		    			// When not playing immediately, the player is left paused and waits for a
		    			// button or controller.
		    			this.player.pause();
		    			this.currentplaystate = PLAY_STATE_PAUSED;
		    		}			
		  		}
	    	}
	    	catch (Exception e)
	    	{
	    		Helper.oppLog(Log.DEBUG, TAG, String.valueOf(e.getMessage()));
	    	}
		}
	}
	
	public void showCustomAudioPlayerView()
	{
		//Only add the controller if it is not attached yet
		RelativeLayout parent = (RelativeLayout)theAudioController.getParent();
		if(parent == null)
		{
			this.addView(theAudioController);
		}
		
	}
	
	public void removeCustomAudioPlayerView()
	{
		// Removing the bar when it is detached does nothing.
		RelativeLayout parent = (RelativeLayout)theAudioController.getParent();
		if(parent != null)
		{
			parent.removeView(theAudioController);
		}
	}
	
	public void createCustomAudioPlayer()
	{
		theAudioController = new LinearLayout(this.audioViewContext);
		theAudioController.setBackgroundColor(Color.WHITE);
		theAudioController.setOrientation(LinearLayout.HORIZONTAL);
		
		playPauseButton = new Button(this.audioViewContext);
		playPauseButton.setBackgroundResource(R.drawable.play_audio);
		theAudioController.addView(playPauseButton);

		playPauseButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick(View view)
	        {
	        	Helper.oppLog(Log.INFO, TAG, "Play Button Clicked");
				playMovie();
			}
		});
		
		stopButton = new Button(this.audioViewContext);
		stopButton.setBackgroundResource(R.drawable.stop_audio);
		theAudioController.addView(stopButton);
		
		stopButton.setOnClickListener(new View.OnClickListener()
		{
	        @Override
	        public void onClick(View v)
	        {
	        	Helper.oppLog(Log.INFO, TAG, "Stop Button Clicked");
				stopMovie();
			}
		});
		
		// The bar wraps its two buttons and is centred in its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		theAudioController.setLayoutParams(params);
	}
	
    public void playMovie()
    {
		if(this.player != null)
		{
			// Toggles between playing and paused and swaps the button icon to match.
			if(this.player.isPlaying())
			{
				this.player.pause();
				this.currentplaystate = PLAY_STATE_PAUSED;
				playPauseButton.setBackgroundResource(R.drawable.play_audio);
			}
			else
			{
				this.player.start();
				this.currentplaystate = PLAY_STATE_STARTED;
				playPauseButton.setBackgroundResource(R.drawable.pause_audio);
			}
		}
  	}
      
    public void stopMovie()
    {
		if(this.player != null)
		{
			// The player rewinds to the start only if it is playing; the stream below is closed in
			// either case.
			if(this.player.isPlaying())
			{
				this.player.pause();
				this.currentplaystate = PLAY_STATE_STOPPED;
				this.player.seekTo(0);
				playPauseButton.setBackgroundResource(R.drawable.play_audio);
			}
		}
		
		try				
		{
			if(fileInputStream != null)
			{
				fileInputStream.close();
				fileInputStream = null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
    
}
