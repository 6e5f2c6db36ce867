/*
 * Shows a video player full screen by moving its existing player view into a black layout with a
 * close button, then moving it back. The static parent supplies the player. onStart sets the
 * static showing flag and builds the layout once, and finish() clears the flag. The close button
 * and Back both stop the movie, after which closeView() restores the player's former parent and
 * layout parameters, clears parent and finishes.
 */
package com.sellanix.fullscreen;

import Helpers.Helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.R;
import com.sellanix.actionviews.videoView;

public class FullScreenVideoViewActivity extends Activity {
     private static final String TAG="FullScreenVideoViewActivity";
	
	public static videoView parent;
	/**
	 * True from onStart until finish() runs.
	 */
	public static boolean showing=false;
	private RelativeLayout previousParent=null;
	private RelativeLayout fullscreen=null;
	private RelativeLayout.LayoutParams previousParentlp=null;
	private ViewGroup.LayoutParams previousPlayerlp=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_video);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showing=true;
		// Built only once, so a later onStart does not move the player a second time.
		if (fullscreen == null) {
			showVideo();
		}
		
	}
	
	@Override
	protected void onPause() {
		if (BaseGPApplication.readerStats != null) {
			BaseGPApplication.readerStats.pause(BaseGPApplication.readerManager.issue);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (BaseGPApplication.readerStats != null) {
			BaseGPApplication.readerStats.resume(BaseGPApplication.readerManager.issue);
		}
		super.onResume();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       
        super.onConfigurationChanged(newConfig);
       
  
     
    }
	
	private void showVideo() {
		if (parent == null) {
			Helper.oppLog(Log.ERROR,TAG,
					"No videoView reference supplied");
		} else {
			 ViewGroup.LayoutParams sp= new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			 fullscreen= new RelativeLayout(this);
			 fullscreen.setLayoutParams(sp);
			 fullscreen.setBackgroundColor(Color.BLACK);
			 // The close button is created with the video view's own context and pinned to the top
			 // right corner.
			 Button closebutton=new Button(parent.videoViewContext);
			 closebutton.setBackgroundResource(R.drawable.closebtn);
			 
			 fullscreen.addView(closebutton);
			 
			 RelativeLayout.LayoutParams close_button_params=new   RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			 close_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 close_button_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 closebutton.setLayoutParams(close_button_params);
			 closebutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					parent.stopMovie();
					closeView();
					
				}
			});
			 RelativeLayout rootPageLayout = (RelativeLayout) findViewById(R.id.layout);
			 rootPageLayout.addView(fullscreen);
			 RelativeLayout.LayoutParams p= new  RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			 p.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			 // The player's own layout parameters are saved before being replaced, so
			 // restoreParentagePlayer() can put them back.
			 previousPlayerlp=parent.player.getLayoutParams();
			 parent.player.setLayoutParams(p);
			
			reParentPlayer(); 
			
			parent.player.bringToFront();
       
		}
		
	}
	@Override
	public void onBackPressed() {
		// With no parent, the player was never moved or has already been restored, so only the
		// default Back handling runs.
		if (parent != null) {
			parent.stopMovie();
			closeView();
		}
		super.onBackPressed();
	}
	@Override
	public void finish() {
		showing=false;
		super.finish();
	}
	
	private void reParentPlayer() {
		 // The player's parent and that parent's layout parameters must be RelativeLayout types,
		 // or these casts throw; both are saved for the restore.
		 previousParent=(RelativeLayout)parent.player.getParent(); 
		previousParentlp=(RelativeLayout.LayoutParams) previousParent.getLayoutParams();
		previousParent.removeView(parent.player);
		fullscreen.addView(parent.player);
		
	}
	private void restoreParentagePlayer() {
		// The player is removed from the full-screen layout before it is added back, since a view
		// that still has a parent cannot be added to another.
		fullscreen.removeView(parent.player);
		parent.player.setLayoutParams(previousPlayerlp);
		previousParent.addView(parent.player);
		previousParent.setLayoutParams(previousParentlp);
		parent.player.bringToFront();
		
	}
	

    public void closeView() {
    	restoreParentagePlayer();
		// Clearing parent makes a later Back press skip the restore.
		parent=null;
		finish();
	}
   
	
}
