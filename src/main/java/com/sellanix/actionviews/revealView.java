/*
 * Builds the view for a reveal action. The constructor stores the context, action, parent
 * controller and placement, and init looks up the reveal image for the placement's segment,
 * orientation and the action's content layer, then adds a revealer child sized from the scaled
 * placement.
 */
package com.sellanix.actionviews;

import android.content.Context;
import android.widget.RelativeLayout;

import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.revealAction;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;
import com.sellanix.views.PinchingWebView;

public class revealView extends BaseView
{
	public Context context 					= null;

	private revealAction revealAction;
	private SimpleImageInfo RevealImageInfo = null;
	
	public revealView(Context context, revealAction theAction, BasePageViewController theParentController, GPTabletActionPlacement thePlacement)
	{
		super(context);
		this.context 			= context;
		this.revealAction 		= theAction;
		this.parentController 	= theParentController;
		this.placement 			= thePlacement;
    }
    	
	@Override
    public void init()
    {
		// Relies on parentController and placement having been set by the constructor, and reads
		// through the parent's reader manager to its current document.
		this.RevealImageInfo = this.parentController.readerManager.currentDoc.l_document.getRevealImageInformation(this.placement.segment, this.placement.isLandscape,this.revealAction.contentLayer);
		
		// Width and height are each the placement size times the shared scaling ratio, truncated
		// to int.
		RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams((int)((float)this.placement.width*BasePageViewController.scalingRatio), (int)((float)this.placement.height*BasePageViewController.scalingRatio));
		// The x offset is scaled and truncated before padLeft is added: x=100, ratio 1.5 and
		// padLeft 10 give 160.
		sp.leftMargin = (int)((float)((int)((float)placement.x*BasePageViewController.scalingRatio)) + PinchingWebView.padLeft);
		
		RevealerView rv = new RevealerView(BasePageViewController.basePageViewControllerContext);
		// Height is passed before width, both scaled as above.
		rv.init(this.RevealImageInfo, (int)((float)this.placement.height*BasePageViewController.scalingRatio), (int)((float)this.placement.width*BasePageViewController.scalingRatio), this.revealAction);
		
		this.addView(rv);
    }


}
