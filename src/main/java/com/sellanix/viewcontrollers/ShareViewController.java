/*
 * Share panel, hidden until shown, with two social media buttons and an email button; init sizes
 * and places it from the controller's button width and the screen density. show, hide and toggle
 * are driven by its own state field. Each button hides the panel, then picks an action from the
 * current document's tablet action list. The search tries actions placed on the current sub-layer,
 * then on the current layer unless the sub-layer is modal, then with no layer unless either is
 * modal, and falls back to application defaults. Email actions become an ACTION_SEND intent;
 * social media actions are shared, with an alert when sharing returns false.
 */
package com.sellanix.viewcontrollers;

import Helpers.AlertHelper;
import Helpers.GraphicsHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.R;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.socialMediaAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.urlAction;
import com.sellanix.gp.GPPagePosition;
import com.sellanix.views.ReaderManager;

public class ShareViewController extends RelativeLayout {
						
	
	/**
	 * Plain int states compared by value in toggle, show and hide.
	 */
	public static int HIDDEN = 1;
	public static int SHOWING = 2;
	/**
	 * Starts HIDDEN to match init, which sets the view GONE.
	 */
	private int currentsocialmenustate = HIDDEN;
	
	
	public ShareViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ShareViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ShareViewController(Context context) {
		super(context);
	}

	//toggle facebook/twitter menu
	public void toggle() {
		if (currentsocialmenustate == HIDDEN) {
			show();
		} else if (currentsocialmenustate == SHOWING)  {
			hide();
		}
	}
	

	public void hide(){
		//hide it
		if (currentsocialmenustate == SHOWING) {
			currentsocialmenustate = HIDDEN;
			setVisibility(View.GONE);
		}
	}
	
	public void show(){
		//show the share menu
		if (currentsocialmenustate == HIDDEN){
			currentsocialmenustate = SHOWING;
			setVisibility(View.VISIBLE);
		}
	}
	
	
	public void init()
	{
		
		// Every size derives from the button width. Example: btn_width 40 gives baseheight 80, so
		// the panel is 96 high and 280 wide and each button 80 square.
		int baseheight = BasePageViewController.basePageViewControllerContext.btn_width * 2;

		setVisibility(View.GONE);
		
		// init must run once the view sits in a RelativeLayout parent and its buttons are
		// inflated, because of this cast and the findViewById lookups below.
		RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) getLayoutParams();
		
		params.height = (int) (1.2 * baseheight);
		params.width = (int) (3.5 * baseheight);
		
		// Example: btn_width 40 at density 2 gives a bottom margin of 40 + 100 = 140 pixels.
		params.bottomMargin =   BasePageViewController.basePageViewControllerContext.btn_width + (int) (50.0 * GraphicsHelper.GetDensity());
			
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		setButtonSizes(baseheight);
		
		//add the click listeners
		final Button facebookbtn =  (Button) findViewById(R.id.facebookbtn);
        facebookbtn.setOnClickListener(new View.OnClickListener() {
         
         public void onClick(View view) {
             facebookButtonPressed();
         }
     });
        final Button twitterbtn =  (Button) findViewById(R.id.twitterbtn);
        twitterbtn.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View view) {
       		 twitterButtonPressed();
       	}
        });
		final Button emailbtn =  (Button) findViewById(R.id.emailbtn);
        emailbtn.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View view) {
       		 emailButtonPressed();
       	}
        });
	}
	
	
	 public void facebookButtonPressed() {
	     hide();
	     // The type number is matched against socialMediaAction.typeSocialMedia in
	     // showSocialMediaForType; the other social button passes 1.
	     showSocialMediaForType(0);
	 }
	 
	 public void twitterButtonPressed() {
	     hide();
	     showSocialMediaForType(1);
	 } 

	 public void emailButtonPressed() {
	    	
		 // Hidden first, so the panel closes whether or not an action is found.
		 hide();
	    	
		 ReaderManager rm =  BasePageViewController.basePageViewControllerContext.readerManager;
		 GPPagePosition pp = rm.currentDoc;
		 urlAction actionToShow = null;
		 // With no loaded document no action is chosen, and the method returns below before
		 // building an intent.
		 if (pp.l_document != null) {
			 stackAction currLayer = rm.findCurrentActionForSegment(rm.currentSegment, false);
			 stackAction currSubLayer = rm.findCurrentActionForSegment(rm.currentSegment, true);

			 boolean currLayerModal = false;
			 boolean currSublayerModal = false;
			 
			 // A missing layer counts as not modal.
			 currLayerModal = (currLayer == null) ? false : currLayer.isModal;
			 currSublayerModal = (currSubLayer == null) ? false : currSubLayer.isModal;
			 
			 // Iterate to see if there's a contained non-modal (sub-)layer with a url that has placement.
			 if (currSubLayer != null) {
				 for (GPTabletAction ta : pp.l_document.tabletActionList) {
					 if (ta.getClass() == urlAction.class) {
						 urlAction ua = (urlAction) ta;
						 if (ua.url.startsWith("mailto://") && BasePageViewController.basePageViewControllerContext.actionHasPlacement(ua, currSubLayer, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							 actionToShow = ua;
							 break;
						 }
					 }
				 }
			 }

			 // Falls back to the current layer, but a modal sub-layer blocks this step.
			 if ((actionToShow == null) && (currLayer != null) && !currSublayerModal) {
				 for (GPTabletAction ta : pp.l_document.tabletActionList) {
					 if (ta.getClass() == urlAction.class) {
						 urlAction ua = (urlAction) ta;
						 if (ua.url.startsWith("mailto://") && BasePageViewController.basePageViewControllerContext.actionHasPlacement(ua, currLayer, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							 actionToShow = ua;
							 break;
						 }
					 }
				 }
			 }

			 // A final pass with no layer, skipped if either layer is modal.
			 if ((actionToShow == null) && !currLayerModal && !currSublayerModal) {
				 for (GPTabletAction ta : pp.l_document.tabletActionList) {
					 if (ta.getClass() == urlAction.class) {
						 urlAction ua = (urlAction) ta;
						 if (ua.url.startsWith("mailto://") && BasePageViewController.basePageViewControllerContext.actionHasPlacement(ua, null, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							 actionToShow = ua;
							 break;
						 }
					 }
				 }
			 }
			 
			 if (actionToShow == null) {
				 // no actions with a placement were configured.  Missing button config uses config defaults
				 actionToShow = new urlAction();
				 // Within a loaded document this default means an email action is always found.
				 actionToShow.url = String.format("mailto://?subject=%s&body=%s", BaseGPApplication.DEFAULT_MAIL_SUBJECT, BaseGPApplication.DEFAULT_MAIL_BODY);
			 }
		 }
		 if (actionToShow == null) {
			 return;
		 }
		 // url is in the form of "mailto://<emailaddress1;email2>?subject=<subject>&body=<contents>
		 Uri uri = Uri.parse(actionToShow.url);
		 // The double slash makes the URI hierarchical, so query parameters parse; absent ones
		 // come back null and are replaced by empty strings below.
		 String subject = uri.getQueryParameter("subject");
		 String body = uri.getQueryParameter("body");
		 
		 // Everything up to an optional "?" is the mailto address
		 int questionMarkLocation = actionToShow.url.indexOf("?");
		 if (questionMarkLocation == -1) {
			 questionMarkLocation = actionToShow.url.length();
		 }
		 String email = actionToShow.url.substring("mailto://".length(), questionMarkLocation);
		 
		 if (subject == null) subject = "";
		 if (body == null) body = "";
		 if (email == null) email = "";
		 
		 final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				 new String[] {email});
		 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		 emailIntent.setType("text/richtext");
		 
		 // Launched through the static controller instance, which must be set for any button to
		 // work.
		 BasePageViewController.basePageViewControllerContext.startActivity(emailIntent);
	 }
	 
	 
	 public void setButtonSizes(int size)
	 {
		 //set the layout size of all share buttons
		 setButtonIconSize(size,size, R.id.facebookbtn);
		 setButtonIconSize(size,size, R.id.twitterbtn);
		 setButtonIconSize(size,size, R.id.emailbtn);
		 
	 }
	 
	 /**
	  * Writes the changed params back with setLayoutParams so the button is laid out again.
	  */
	 public void setButtonIconSize(int w, int h, int id)
	 {
		 Button btn = (Button)findViewById(id);
		 ViewGroup.LayoutParams params = btn.getLayoutParams();
		 params.height = h;
		 params.width = w;
		 btn.setLayoutParams(params);
	 }
	 
	public void showSocialMediaForType(int type) {

		ReaderManager rm = BasePageViewController.basePageViewControllerContext.readerManager;
		GPPagePosition pp = rm.currentDoc;
		// The same three-pass search as emailButtonPressed, but matching socialMediaAction entries
		// by typeSocialMedia instead of by mailto url.
		socialMediaAction actionToShow = null;
		if (pp.l_document != null) {
			stackAction currLayer = rm.findCurrentActionForSegment(rm.currentSegment, false);
			stackAction currSubLayer = rm.findCurrentActionForSegment(rm.currentSegment, true);

			boolean currLayerModal = false;
			boolean currSublayerModal = false;
			 
			currLayerModal = (currLayer == null) ? false : currLayer.isModal;
			currSublayerModal = (currSubLayer == null) ? false : currSubLayer.isModal;
			 
			// Iterate to see if there's a contained non-modal (sub-)layer with a social media action that has placement.
			if (currSubLayer != null) {
				for (GPTabletAction ta : pp.l_document.tabletActionList) {
					if (ta.getClass() == socialMediaAction.class) {
						socialMediaAction sma = (socialMediaAction) ta;
						if ((sma.typeSocialMedia == type) && BasePageViewController.basePageViewControllerContext.actionHasPlacement(sma, currSubLayer, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							actionToShow = sma;
							break;
						}
					}
				}
			}

			if ((actionToShow == null) && (currLayer != null) && !currSublayerModal) {
				for (GPTabletAction ta : pp.l_document.tabletActionList) {
					if (ta.getClass() == socialMediaAction.class) {
						socialMediaAction sma = (socialMediaAction) ta;
						if ((sma.typeSocialMedia == type) && BasePageViewController.basePageViewControllerContext.actionHasPlacement(sma, currLayer, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							actionToShow = sma;
							break;
						}
					}
				}
			}

			if ((actionToShow == null) && !currLayerModal && !currSublayerModal) {
				for (GPTabletAction ta : pp.l_document.tabletActionList) {
					if (ta.getClass() == socialMediaAction.class) {
						socialMediaAction sma = (socialMediaAction) ta;
						if ((sma.typeSocialMedia == type) && BasePageViewController.basePageViewControllerContext.actionHasPlacement(sma, null, rm.currentSegment, BasePageViewController.getIsLandscape())) {
							actionToShow = sma;
							break;
						}
					}
				}
			}
			 
			// The fallback copies the application's default post URL, title and description, with
			// image sharing set to Constants.NO.
			if (actionToShow == null) {
				// no actions with a placement were configured.  Missing button config uses config defaults
				actionToShow = new socialMediaAction("Store");
				actionToShow.typeSocialMedia = type;
				actionToShow.postURL = BaseGPApplication.DEFAULT_SOCIAL_POST_URL;
				actionToShow.postTitle = BaseGPApplication.DEFAULT_SOCIAL_POST_TITLE;
				actionToShow.postDescription = BaseGPApplication.DEFAULT_SOCIAL_POST_DESCRIPTION;
				actionToShow.shareImage = Constants.NO;
			}
		}
	
		// With no document the action stays null and nothing happens; otherwise a false result
		// from shareSocialMediaAction shows the no-keys alert.
		if ((actionToShow != null) && !actionToShow.shareSocialMediaAction()) {
			AlertHelper.showAlert(BasePageViewController.basePageViewControllerContext, "No Social Media Keys", "Social media is not configured for this publication.");
		}
	}
}
