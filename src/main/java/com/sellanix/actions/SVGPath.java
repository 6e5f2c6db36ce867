/*
 * Parses SVG path data into a Path and a PathMeasure, can hand the measure to a PathView, and
 * moves a target view along the path. animate starts a java.util.Timer, and each tick posts
 * UpdatePosition to the UI thread through BasePageViewController's context. Each tick places the
 * view at framenumber, then moves stepper on and maps it through the chosen interpolator to a new
 * distance. loadpath must run before animate, animateToFinalPosition or any tick, because all of
 * them read measure. Path coordinates are scaled by BasePageViewController.scalingRatio and then
 * offset by the margins given to loadpath.
 */
package com.sellanix.actions;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.larvalabs.svgandroid.SVGParser;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.Timer;
import java.util.TimerTask;

public class SVGPath {
	private Path path;
	private PathMeasure measure;
	public static final int TOP_LEFT = 0; //Tells the animate call to render from top left of the view
	public static final int CENTER = 1; //Tells the animate call to render from the center of the view
	private int renderPosition = TOP_LEFT; // Set the render position of the view 
	private float pos[];
	private float[] tan;
	private String pathdata = "";
	/**
	 * framenumber is the current distance along the path in whole units. stepper is the
	 * interpolator input, running from 0 towards 1, and timestep is how much it moves each tick.
	 */
	int framenumber;
	float timestep=0,stepper=0;
	private View viewtoanimate = null;
	private Timer myTimer= null;
	/**
	 * Set by animate and cleared by stop or by the last loop. A second animate call is refused
	 * while it is true.
	 */
	public boolean animation_running = false;
	private boolean reverse = false;
	private boolean isreversing = false;
	/**
	 * A value of -1 loops forever. Any other value is counted down once per finished forward run.
	 */
	private int loopcount = 1;
	private long timeperframe;
	private int topmargin = 0;
	private int leftmargin = 0;
	Interpolator interpolator = null;
	
	public void loadpath(String p,PathView pv,View viewtoanimate,int left,int top){
		topmargin = top;
		leftmargin = left;
		pathdata = p; 
		this.viewtoanimate = viewtoanimate;	
		path = SVGParser.parsePath(pathdata);
		measure = new PathMeasure(path, false);
		if(pv != null){
			pv.setMeasure(measure);	
			pv.invalidate();
		}
		if(this.viewtoanimate != null){
			// Puts the view at the start of the path right away, before any animation runs.
			setViewPosition(0);
		}
		
	}
	
	public void stop(){
		if(myTimer != null)
		 myTimer.cancel();
		animation_running = false;
		// Resets the distance for the current direction, so the next run starts from the matching
		// end of the path.
		resetDistance();
	}
		
	public int getRenderPosition() {
		return renderPosition;
	}

	public void setRenderPosition(int renderPosition) {
		this.renderPosition = renderPosition;
	}

	private Runnable UpdatePosition = new Runnable() {
		public void run() {
			
			if(animation_running){
				// Forward step. For example, with a path length of 200 and a linear stepper of
				// 0.5, framenumber becomes ceil(200 * 0.5) = 100.
				if (isreversing == false && framenumber <  measure.getLength()) {
					setViewPosition(framenumber);	
					stepper += timestep;
					//Use interpolator to work out smooth animation
					framenumber = (int) Math.ceil(measure.getLength() * interpolator.getInterpolation(stepper));		
				} else if (isreversing && framenumber > 0) {
					setViewPosition(framenumber);
					stepper -= timestep;
					//Use interpolator to work out smooth animation
					framenumber = (int) Math.ceil(measure.getLength() * interpolator.getInterpolation(stepper));
					
				} else {
					// The end has been reached, so the view is snapped exactly onto the end point,
					// because the last interpolated step can skip past it.
					if(isreversing){
						setViewPosition(0);
					}else{
						setViewPosition(measure.getLength()-1);			
					}
	
					if(reverse){
						isreversing = !isreversing;
					}
					// A loop is counted only once the direction is forward again. With reverse on,
					// one loop is a run out and back. With loops = 2, the timer stops after the
					// second return to the start.
					if(isreversing == false && loopcount != -1){
						loopcount--;						
						if(loopcount == 0){
							animation_running = false;
							myTimer.cancel();
							myTimer = null;
							
						}
					}
					// A reversing run restarts from the full length and keeps stepper near 1 to
					// step down from. A forward run restarts at 0.
					resetDistance();
				}
			}


		}
	};

	
	public void animate(int duration,View viewtoanimate,boolean bReverse,int loops,int startDelayMS,int easing){
		if(animation_running)
		 {
			// The running animation keeps all of its settings, and this call changes nothing.
			Log.d("SVGPATH Animate","Failed to start animation due to already animating");
		 }else{
			animation_running = true;
		 	framenumber = 0;
			reverse = bReverse;
			isreversing = false;
			loopcount = loops;	
			this.viewtoanimate = viewtoanimate;
			
			setEasing(easing);			
			// Works out to about 33 ms per tick for any non-zero duration. For example, 2000 ms
			// gives 60 frames, a timestep of 1/60 and 2000/60 = 33 ms. A duration of 0 ticks every
			// millisecond and lands at the end straight away.
			float frames = 30 * (duration/1000.0f);
			timeperframe = (long) (duration/frames);
			if (timeperframe < 1) timeperframe = 1;
			timestep = 1.0f / frames;
			stepper = 0;
			
			myTimer = new Timer();
			// The first tick comes after startDelayMS, and later ticks repeat with a fixed delay
			// of timeperframe.
			myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Timer ticks run on a background thread, so view moves are sent to the UI
					// thread.
					BasePageViewController.basePageViewControllerContext.runOnUiThread(UpdatePosition);				  
				}
			}, startDelayMS, timeperframe);	 
			
		} 
		
	}

	/**
	 * Jumps straight to the end without a timer. With bReverse true, the final position is the
	 * start of the path.
	 */
	public void animateToFinalPosition(View viewtoanimate,boolean bReverse){
		 this.viewtoanimate = viewtoanimate;
		 if(bReverse)
			setViewPosition(0);
		 else 
			setViewPosition(measure.getLength()-1);		
	}
	
	/**
	 * Codes match the aFunction constants in animationAction: 1 accelerate, 2 decelerate, 3 both,
	 * and any other value linear.
	 */
	private void setEasing(int easing) {
		switch(easing)
		{
			case 1:
				interpolator = new AccelerateInterpolator();
				break;
			case 2:
				interpolator = new DecelerateInterpolator();
				break;
			case 3:
				interpolator = new AccelerateDecelerateInterpolator();
				break;
			default:
				interpolator = new LinearInterpolator(); 
		}
		
	}

	private void setViewPosition(float position){
		
		if(viewtoanimate != null){
			pos = new float[2];
			tan = new float[2];
			measure.getPosTan(position, pos, tan);
			int x = (int) pos[0];
			int y = (int) pos[1];
			
			// Scaling comes before the margins, so the margins are not scaled. For example, x =
			// 100 with a ratio of 1.5 and leftmargin 20 gives 170.
			x = (int) ((x * BasePageViewController.scalingRatio) + leftmargin);
			y = (int) ((y * BasePageViewController.scalingRatio) + topmargin);
			// The centring offset is taken after scaling, so it is applied in screen pixels.
			if (renderPosition == CENTER) {
				// With CENTER, the view's middle sits on the point. For example, x = 170 with a
				// width of 40 becomes 150.
				x = (x - viewtoanimate.getWidth() / 2);
				y = (y - viewtoanimate.getHeight() / 2);
			}
			viewtoanimate.setX(x);
			viewtoanimate.setY(y);
		}
	}
	
	private void resetDistance() {
		if(isreversing){
			// A reverse run counts down, so it starts at the full length of the path.
			framenumber = (int) measure.getLength();			
		}else{
			framenumber = 0;
			stepper = 0;
		}
	}	
}
