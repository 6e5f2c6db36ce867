/*
 * Draws a row of up to five page-indicator dots and places it against a scaled placement rectangle
 * inside a segment view. A location-based init builds a centered wrapper, then a switch on the
 * location code calls one draw method. That method sizes and positions this view with margins,
 * adds it to the segment view, inflates the horizontal or vertical dot layout and nests it in the
 * wrapper. For slideshows, init then calls setMaxDots, which drops unneeded dots and lights the
 * first. Later calls to setDots move the lit dot. A draw method must run before setMaxDots, and
 * setMaxDots before setDots, because each reads fields the earlier step fills.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellanix.R;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;

public class PageControlView extends RelativeLayout {
   
	/**
	 * The inflated dot layout. It is set by every draw method and by init(RelativeLayout), and
	 * setMaxDots and setDots read it, so it is null until a draw has run.
	 */
	LinearLayout controlview = null;
	/**
	 * Sits between this view and controlview. The location-based init methods create it for the
	 * horizontal draws, and each vertical draw replaces it with a fresh, fixed-width one.
	 */
	RelativeLayout wrapper = null;
	/**
	 * Size and margins of this view inside the segment view, rebuilt by each draw method.
	 */
	RelativeLayout.LayoutParams params = null;
	RelativeLayout.LayoutParams controlviewparams = null;
	
	/**
	 * Looked up by id in setMaxDots. Removing a dot from controlview does not clear its field, so
	 * setDots can still reach it.
	 */
	RelativeLayout dot1 = null;
	RelativeLayout dot2 = null;
	RelativeLayout dot3 = null;
	RelativeLayout dot4 = null;
	RelativeLayout dot5 = null;
	
	/**
	 * Number of usable dots, from 0 to 5, set by setMaxDots and used by setDots to clamp the
	 * position.
	 */
	int maxdots = 0;
	
	public PageControlView(Context context) {
		super(context);
	}
	
	/**
	 * Truncates the scaled value, e.g. a ratio of 1.5 gives (int)37.5 = 37 pixels.
	 */
	public int getControlHeight(){
		return (int)(25.0*BasePageViewController.scalingRatio);
	}
	
	/**
	 * E.g. a ratio of 1.5 gives 225 pixels.
	 */
	public int getControlWidth(){
		return (int)(150.0*BasePageViewController.scalingRatio);
	}
	
	/**
	 * Codes 1 to 9 pick above, below, top, middle, bottom, left, right, left inside and right
	 * inside. Any other code draws nothing and leaves controlview null, so the setMaxDots call
	 * below would then fail. The wrapper is built first because the horizontal draws add it as is.
	 */
	public void init(int location,RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl,slideshowAction sa){
		
		// create wrapper view
		wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		wrapper.setLayoutParams(p);
		
		// draw and initialize the control
		switch(location){
		case 1:
			drawAbove(currentSegmentView,view,pl);
			break;
		case 2:
			drawBelow(currentSegmentView,view,pl);
			break;
		case 3:
			drawTop(currentSegmentView,view,pl);
			break;
		case 4:
			drawMiddle(currentSegmentView,view,pl);
			break;
		case 5:
			drawBottom(currentSegmentView,view,pl);
			break;
		case 6:
			drawLeft(currentSegmentView,view,pl);
			break;
		case 7:
			drawRight(currentSegmentView,view,pl);
			break;
		case 8:
			drawLeftInside(currentSegmentView,view,pl);
			break;
		case 9:
			drawRightInside(currentSegmentView,view,pl);
			break;	
		}
	
		// One dot per picture, capped at five by setMaxDots. A null list gives zero dots, with
		// none highlighted.
		if (sa.pictureList!=null)
			setMaxDots(sa.pictureList.size());
		else
			setMaxDots(0);
	}
	
	/**
	 * Same placement as the slideshow variant, but it never calls setMaxDots, so the dot fields
	 * stay null and setDots cannot run until setMaxDots is called.
	 */
	public void init(int location,RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl,contentScrollerAction sa){
		
		// create wrapper view
		wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		wrapper.setLayoutParams(p);
		
		// draw and initialize the control
		switch(location){
		case 1:
			drawAbove(currentSegmentView,view,pl);
			break;
		case 2:
			drawBelow(currentSegmentView,view,pl);
			break;
		case 3:
			drawTop(currentSegmentView,view,pl);
			break;
		case 4:
			drawMiddle(currentSegmentView,view,pl);
			break;
		case 5:
			drawBottom(currentSegmentView,view,pl);
			break;
		case 6:
			drawLeft(currentSegmentView,view,pl);
			break;
		case 7:
			drawRight(currentSegmentView,view,pl);
			break;
		case 8:
			drawLeftInside(currentSegmentView,view,pl);
			break;
		case 9:
			drawRightInside(currentSegmentView,view,pl);
			break;	
		}
	
	}
	

	/**
	 * The parameter shadows the field, so the wrapper field is left unchanged. The layout params
	 * are changed after addView, on the same object the child already holds.
	 */
	public void init(RelativeLayout wrapper){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		
		wrapper.addView(controlview);
		// positioning the inner control view
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)controlview.getLayoutParams();
		// A raw 20 pixels, not scaled by scalingRatio as getControlHeight is.
		p.height = 20;
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	}
	
	
    // add me to segment view
	public void drawMiddle(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		// Top margin = scaled y + padTop + half the scaled height - control height. With ratio 2,
		// y 100, height 200 and padTop 10, that is 200 + 10 + (200 - 50) = 360, so the control
		// spans 360 to 410 and its bottom edge sits on the rectangle's vertical center at 410.
		params = new RelativeLayout.LayoutParams((int)(view.placement.width*BasePageViewController.scalingRatio),getControlHeight());
		params.leftMargin = (int)((int)(view.placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop = PinchingWebView.padTop;
		// When the page is butted to the top, the vertical padding is dropped for this placement.
		if (BasePageViewController.isTallPageButtedToTheTop())
			padTop = 0;
		params.topMargin = (int)((int)(view.placement.y * BasePageViewController.scalingRatio) + padTop + (view.placement.height*BasePageViewController.scalingRatio/2.0-getControlHeight()));
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		// draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root makes the inflated view carry RelativeLayout params. Because
		// attachToRoot is false, it is not added here and can go into the wrapper instead.
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		// The wrapper must already exist from init, or addView gets null.
		addView(wrapper);
		wrapper.addView(controlview);
	}
    // add me to segment view
	public void drawTop(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		params = new RelativeLayout.LayoutParams((int)(view.placement.width*BasePageViewController.scalingRatio),getControlHeight());
		params.leftMargin = (int)((int)(view.placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop = PinchingWebView.padTop;
		if (BasePageViewController.isTallPageButtedToTheTop())
			padTop = 0;
		// The control's top edge lines up with the rectangle's top edge, inside it.
		params.topMargin = (int)((int)(view.placement.y * BasePageViewController.scalingRatio) + padTop);
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		// draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		addView(wrapper);
		wrapper.addView(controlview);
	}
	
    // add me to segment view
	public void drawBottom(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		params = new RelativeLayout.LayoutParams((int)(view.placement.width*BasePageViewController.scalingRatio),getControlHeight());
		params.leftMargin = (int)((int)(view.placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop = PinchingWebView.padTop;
		
		if (BasePageViewController.isTallPageButtedToTheTop())
			padTop = 0;
		// The control's bottom lines up with the rectangle's bottom. With ratio 2, y 100, height
		// 200 and padTop 10, the margin is 200 + 10 + 400 - 50 = 560, and the control ends at 610,
		// the rectangle's bottom.
		params.topMargin = (int)((int)(view.placement.y * BasePageViewController.scalingRatio) + padTop + (view.placement.height*BasePageViewController.scalingRatio-getControlHeight()));
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		// draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		addView(wrapper);
		wrapper.addView(controlview);
	}
	
    // add me to segment view
	public void drawBelow(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		params = new RelativeLayout.LayoutParams((int)(view.placement.width*BasePageViewController.scalingRatio),getControlHeight());
		params.leftMargin = (int)((int)(view.placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop = PinchingWebView.padTop;
		if (BasePageViewController.isTallPageButtedToTheTop())
			padTop = 0;
		// The control's top starts at the rectangle's bottom edge, just outside it.
		params.topMargin = (int)((int)(view.placement.y * BasePageViewController.scalingRatio) + padTop + view.placement.height*BasePageViewController.scalingRatio);
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		// draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		addView(wrapper);
		wrapper.addView(controlview);
	}
	
    // add me to segment view
	public void drawAbove(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		params = new RelativeLayout.LayoutParams((int)(view.placement.width*BasePageViewController.scalingRatio),getControlHeight());
		params.leftMargin = (int)((int)(view.placement.x * BasePageViewController.scalingRatio) + PinchingWebView.padLeft);
		double padTop= PinchingWebView.padTop;
		if (BasePageViewController.isTallPageButtedToTheTop())
			padTop = 0;
		// The control's bottom touches the rectangle's top edge. With y 0 and no padding, the
		// margin is negative by one control height.
		params.topMargin = (int)((int)(view.placement.y * BasePageViewController.scalingRatio) + padTop - getControlHeight());
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		// draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrol, this, false);
		addView(wrapper);
		wrapper.addView(controlview);
	}

    // add me to segment view
	public void drawLeft(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
		// create wrapper view
		wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
		// A vertical wrapper 25 raw pixels wide and as tall as the scaled rectangle, replacing the
		// one init made.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(25,(int) (view.placement.height*BasePageViewController.scalingRatio));
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		wrapper.setLayoutParams(p);
		// Width and height are swapped relative to the horizontal draws. Unlike them, the vertical
		// placements add no padLeft or padTop.
		params = new RelativeLayout.LayoutParams(getControlHeight(),(int)(view.placement.width*BasePageViewController.scalingRatio));
		params.topMargin = (int) (view.placement.y * BasePageViewController.scalingRatio);
		params.leftMargin = (int) (view.placement.x * BasePageViewController.scalingRatio) ;
		setLayoutParams(params);
		currentSegmentView.addView(this);
		
		//draw components
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Vertical dot layout, inflated with this as root so the cast to RelativeLayout params
		// below holds.
		controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrolvert, this, false);
		
		// center control view in wrapper
		RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams)controlview.getLayoutParams();
		// Centers the dot column inside the wrapper.
		tp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(wrapper);
		wrapper.addView(controlview);
	}
	
	// add me to segment view
		public void drawRight(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
			// create wrapper view
			wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(25,(int) (view.placement.height*BasePageViewController.scalingRatio));
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapper.setLayoutParams(p);
			params = new RelativeLayout.LayoutParams(getControlHeight(),(int)(view.placement.width*BasePageViewController.scalingRatio));
			params.topMargin = (int)(view.placement.y * BasePageViewController.scalingRatio);
			// Placed one control width beyond the right edge. With x 100, width 300, ratio 2 and a
			// control height of 50, the margin is 800 + 50 = 850.
			params.leftMargin = (int)((view.placement.x+view.placement.width)*BasePageViewController.scalingRatio) + getControlHeight() ;
			setLayoutParams(params);
			currentSegmentView.addView(this);
			
			//draw components
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrolvert, this, false);
			
			// center control view in wrapper
			RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams)controlview.getLayoutParams();
			tp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(wrapper);
			wrapper.addView(controlview);
		}
		
		// add me to segment view
		public void drawLeftInside(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
			// create wrapper view
			wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(25,(int) (view.placement.height*BasePageViewController.scalingRatio));
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapper.setLayoutParams(p);
			params = new RelativeLayout.LayoutParams(getControlHeight(),(int)(view.placement.width*BasePageViewController.scalingRatio));
			params.topMargin = (int)(view.placement.y * BasePageViewController.scalingRatio);
			// Shifted one control width inside from the rectangle's left edge.
			params.leftMargin = (int)(view.placement.x * BasePageViewController.scalingRatio) + getControlHeight() ;
			setLayoutParams(params);
			currentSegmentView.addView(this);
			
			//draw components
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrolvert, this, false);
			
			// center control view in wrapper
			RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams)controlview.getLayoutParams();
			tp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(wrapper);
			wrapper.addView(controlview);
		}
		
		// add me to segment view
		public void drawRightInside(RelativeLayout currentSegmentView,BaseView view, GPTabletActionPlacement pl){
			// create wrapper view
			wrapper = new RelativeLayout(BasePageViewController.basePageViewControllerContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(25,(int) (view.placement.height*BasePageViewController.scalingRatio));
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapper.setLayoutParams(p);
			
			params = new RelativeLayout.LayoutParams(getControlHeight(),(int)(view.placement.width*BasePageViewController.scalingRatio));
			params.topMargin = (int)(view.placement.y * BasePageViewController.scalingRatio);
			// Straddles the right edge. With a right edge at 800 and a control height of 50, the
			// margin is 800 - 25 = 775, so the control spans 775 to 825. The integer division
			// rounds down, e.g. 25 / 2 = 12.
			params.leftMargin =  (int)((view.placement.x+view.placement.width) * BasePageViewController.scalingRatio) - getControlHeight()/2 ;
			setLayoutParams(params);
			currentSegmentView.addView(this);
			
			//draw components
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			controlview = (LinearLayout)inflater.inflate(R.layout.pagecontrolvert, this, false);
			
			// center control view in wrapper
			RelativeLayout.LayoutParams tp = (RelativeLayout.LayoutParams)controlview.getLayoutParams();
			tp.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(wrapper);
			wrapper.addView(controlview);
		}
	
	
	public void setMaxDots(int num){
		// get reference to dots
		dot1 = (RelativeLayout) controlview.findViewById(R.id.r1);
		dot2 = (RelativeLayout) controlview.findViewById(R.id.r2);
		dot3 = (RelativeLayout) controlview.findViewById(R.id.r3);
		dot4 = (RelativeLayout) controlview.findViewById(R.id.r4);
		dot5 = (RelativeLayout) controlview.findViewById(R.id.r5);
		
		// Removes every dot whose index exceeds num. For example, num 3 removes dot4 and dot5, and
		// num 0 removes all five.
		if (num<1){
			controlview.removeView(dot1);}
		if (num<2){
			controlview.removeView(dot2);}
		if (num<3){
			controlview.removeView(dot3);}
		if (num<4){
			controlview.removeView(dot4);}
		if (num<5){
			controlview.removeView(dot5);}
		
		// Caps the count at five, so num 8 keeps all dots and maxdots is 5.
		if (num>=5)
			maxdots = 5;
		else
			maxdots = num;
		
		// Starts with the first dot lit.
		setDots(0);
	}
	
	
	/**
	 * Turns every dot off, then lights the one at position. The dot fields must be set by
	 * setMaxDots first.
	 */
	public void setDots(int position){
		 dot1.findViewById(R.id.b1).setBackgroundResource(R.drawable.pagecontroloff);
	 	 dot2.findViewById(R.id.b2).setBackgroundResource(R.drawable.pagecontroloff);
	 	 dot3.findViewById(R.id.b3).setBackgroundResource(R.drawable.pagecontroloff);
	 	 dot4.findViewById(R.id.b4).setBackgroundResource(R.drawable.pagecontroloff);
	 	 dot5.findViewById(R.id.b5).setBackgroundResource(R.drawable.pagecontroloff);
	 	 
	 	 // Positions past the end light the last usable dot: with maxdots 3, position 7 becomes 2
	 	 // and dot3 lights. With maxdots 0 the position becomes -1, no case matches and every dot
	 	 // stays off, as does any negative position.
	 	 if (position>(maxdots-1))
	 	   position = (maxdots-1);
	 	 
	      switch(position){
	        case 0:
	        	dot1.findViewById(R.id.b1).setBackgroundResource(R.drawable.pagecontrolon);
	            break;
	        case 1:
	        	dot2.findViewById(R.id.b2).setBackgroundResource(R.drawable.pagecontrolon);
	            break;
	        case 2:
	        	dot3.findViewById(R.id.b3).setBackgroundResource(R.drawable.pagecontrolon);
	            break;
	        case 3:
	        	dot4.findViewById(R.id.b4).setBackgroundResource(R.drawable.pagecontrolon);
	            break;
	        case 4:
	        	dot5.findViewById(R.id.b5).setBackgroundResource(R.drawable.pagecontrolon);
	            break;
	      }

	}
	
	
}
