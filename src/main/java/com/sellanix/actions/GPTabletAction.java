/*
 * Describes one interactive action in a document, such as a jump, URL, movie or overlay, together
 * with the places on pages where it appears. getTabletActionListFromXML scans tagged text, builds
 * a subclass chosen by action type, fills the shared fields and analytics, and hands the inner
 * placement text to GPTabletActionPlacement. Custom writeObject and readObject store the fields in
 * one fixed order behind a leading version number, adding the analytics fields only after version
 * 1. isPlacedOn lets callers ask whether any placement uses a given segment, optionally for one
 * orientation.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDatabase;
import com.sellanix.gp.GPDocument;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class GPTabletAction implements Serializable {

	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.GPTabletActionn";
	
	protected String metadata;
	
	public static final int ACTION_TYPE_JUMP           = 0;
	public static final int ACTION_TYPE_STACK          = 1;
	public static final int ACTION_TYPE_URL            = 2;
	public static final int ACTION_TYPE_MOVIE          = 3;
	public static final int ACTION_TYPE_SLIDESHOW      = 4;
	public static final int ACTION_TYPE_CANVAS         = 5;
	public static final int ACTION_TYPE_AUDIO          = 6;
	public static final int ACTION_TYPE_CONTENT_SCROLLER = 7;
	public static final int ACTION_TYPE_WIDGET 		   = 8;
	public static final int ACTION_TYPE_OVERLAY		   = 9;
	public static final int ACTION_TYPE_PRODUCT		   = 10;
	public static final int ACTION_TYPE_SOCIAL_MEDIA   = 11;
	public static final int ACTION_TYPE_REVEAL		   = 12;
	public static final int ACTION_TYPE_ANIMATION_PATH = 13;

	public String GUID;
	public String name;
	public String description;
	public int actionType;
	public int pubID;
	public int issueID;
	public String tabletActionID;
	public String docID;
	/**
	 * JSON metadata: it is passed to the URL, reveal and animation constructors, while the plain
	 * metadata goes to the others.
	 */
	public String jMetadata;
	public ArrayList<GPTabletActionPlacement> tabletActionPlacementList = new ArrayList<GPTabletActionPlacement>();
	
	public String category;
	public String analytics;
	public String label;
	public boolean noninteraction;
	public int enabled;
	
	/**
	 * Set to SERIALIZATION_VERSION on every write; on read it holds the stream's version and
	 * decides whether the version-2 fields follow.
	 */
	private int serializationVersion;
	private static final int SERIALIZATION_VERSION = 2;

	/**
	 * Integers are written with writeObject, so they travel boxed and readObject casts them back
	 * to Integer. The order here must match readObject step for step, and noninteraction alone
	 * uses writeBoolean and readBoolean.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {

		serializationVersion = SERIALIZATION_VERSION;
		
		oos.writeObject(serializationVersion);

		oos.writeObject(docID);
		oos.writeObject(tabletActionID);
		oos.writeObject(GUID);
		oos.writeObject(name);
		oos.writeObject(description);
		oos.writeObject(metadata);
		oos.writeObject(actionType);
		oos.writeObject(pubID);
		oos.writeObject(issueID);
		oos.writeObject(tabletActionPlacementList);
		

		// Always true on write, since the version was just set to 2; the check mirrors readObject,
		// where a version-1 stream leaves these six fields at their defaults.
		if(this.serializationVersion > 1)
		{			
			oos.writeObject(jMetadata);
			oos.writeObject(category);
			oos.writeObject(analytics);
			oos.writeObject(label);
			oos.writeBoolean(noninteraction);							
			oos.writeObject(enabled);			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
				
		// The version is read first so the optional block below knows whether to read further.
		serializationVersion = (Integer) ois.readObject();
		
		docID = (String) ois.readObject();		
		tabletActionID = (String) ois.readObject();
		GUID = (String) ois.readObject();
		name = (String) ois.readObject();
		description = (String) ois.readObject();
		metadata = (String) ois.readObject();
		actionType = (Integer) ois.readObject();
		pubID = (Integer) ois.readObject();
		issueID = (Integer) ois.readObject();

		tabletActionPlacementList = (ArrayList<GPTabletActionPlacement>) ois.readObject();
		


		if(this.serializationVersion > 1)
		{			
			jMetadata = (String) ois.readObject();			
			category = (String) ois.readObject();
			analytics = (String) ois.readObject();
			label = (String) ois.readObject();
			noninteraction = ois.readBoolean();							
			enabled = (Integer) ois.readObject();			
		}
	}
		
	//-----------
	public static ArrayList<GPTabletAction> getTabletActionListFromXML(String tabletActionStr, GPDocument theDoc) {
		
		// Each pass takes the text between the first start tag and the first end tag, builds one
		// action from it, then cuts the input just after that end tag. It stops when the rest is
		// empty or lacks either tag. Example:
		// "<tablet_action>A</tablet_action><tablet_action>B</tablet_action>" yields two actions,
		// built from A and B. Input without tags gives an empty list, and theDoc and its issue
		// must be non-null for the ID fields.
		ArrayList<GPTabletAction> array = new ArrayList<GPTabletAction>();

		String tabletActionID = null;
		String GUID = null;
		String name = null;
		String description = null;
		String metadata = null;
		String jMetadata = null;
		int actionType;
		String mediaList;
		String analytics_metdata;
		
		// not instantiated here so that subclasses can be created
	    GPTabletAction action;
	
		
		do {
			
			String elementStartTag = "<tablet_action>";
			String elementEndTag = "</tablet_action>";
			
			int elementStart = tabletActionStr.indexOf(elementStartTag);
			if (elementStart == -1) return array;
			
			int elementEnd = tabletActionStr.indexOf(elementEndTag);
			if (elementEnd == -1) return array;

			// Now, we have the string from the first '<tablet_action>'
			String actionStr = tabletActionStr.substring(elementStart + elementStartTag.length(), elementEnd);
			
			// Now Process the data
			tabletActionID = GPDatabase.extractStringParamFromString("tablet_action_id", actionStr);			
			actionType = GPDatabase.extractIntParamFromString("action_type", actionStr);			
			GUID = GPDatabase.extractStringParamFromString("guid", actionStr);			
			name = GPDatabase.extractStringParamFromString("name", actionStr);			
			description = GPDatabase.extractStringParamFromString("description", actionStr);			
			metadata = GPDatabase.extractStringParamFromString("metadata", actionStr);			
			jMetadata = GPDatabase.extractStringParamFromString("jmetadata", actionStr);
			mediaList = GPDatabase.extractStringParamFromString("media_list",actionStr); //media list used by the video, slideshow and audio actions
			analytics_metdata = GPDatabase.extractStringParamFromString("analytics_metadata",actionStr); // json encoded string with keys:category,label,analytics,enabled,noninteraction fields

			// Canvas, product and any unknown type fall back to a plain GPTabletAction. Movie,
			// slideshow and audio also receive the issue's publication and issue IDs, as strings
			// for the first two.
			switch (actionType) {
			       case ACTION_TYPE_JUMP : action = new jumpAction(metadata); break;
			       case ACTION_TYPE_STACK : action = new stackAction(metadata); break;
			       case ACTION_TYPE_URL : action = new urlAction(metadata, jMetadata); break;
			       case ACTION_TYPE_MOVIE : action = new videoAction(metadata, mediaList, String.valueOf(theDoc.getIssue().getPubID()), String.valueOf(theDoc. getIssue().getIssueID())); break;
			       case ACTION_TYPE_SLIDESHOW : action = new slideshowAction(metadata,  mediaList, String.valueOf(theDoc.getIssue().getPubID()), String.valueOf(theDoc. getIssue().getIssueID()));  break;
			       case ACTION_TYPE_CANVAS : action = new GPTabletAction(); break; // no dedicated canvas action
			       case ACTION_TYPE_AUDIO : action = new audioAction(metadata, mediaList, theDoc.getIssue().getPubID(),theDoc.getIssue().getIssueID());  break;
			       case ACTION_TYPE_CONTENT_SCROLLER : action = new contentScrollerAction(metadata);  break;
			       case ACTION_TYPE_WIDGET : action = new widgetAction(metadata); break;
			       case ACTION_TYPE_OVERLAY : action = new overlayAction(metadata); break;
			       case ACTION_TYPE_SOCIAL_MEDIA : action = new socialMediaAction(metadata); break;
			       case ACTION_TYPE_REVEAL : action = new revealAction(jMetadata); break;
			       case ACTION_TYPE_ANIMATION_PATH : action = new animationAction(jMetadata); break;
			       default : action = new GPTabletAction();				
			}
				
			// Analytics apply only when the field is non-empty and parses as a JSON object;
			// noninteraction is true only when its integer is exactly 1.
			if (analytics_metdata != null && analytics_metdata.length() > 0) {				
				JSONObject jsonObj = JSONUtils.getJSONObject(analytics_metdata);
				if (jsonObj != null) {
					action.category = JSONUtils.getJSONString(jsonObj, "category");
					action.analytics = JSONUtils.getJSONString(jsonObj, "analytics");
					action.label = JSONUtils.getJSONString(jsonObj, "label");
					action.noninteraction = (JSONUtils.getJSONInteger(jsonObj, "noninteraction") == 1);
					action.enabled = JSONUtils.getJSONInteger(jsonObj, "enabled");
				}
			}
				
			// These are assigned after construction, so they replace any values the subclass
			// constructor set for the same fields.
			action.docID = theDoc.getDocID();
			action.tabletActionID = tabletActionID;
			action.GUID = GUID;
			action.name = name;
			action.description = description;
			action.metadata = metadata;
			action.actionType = actionType;
			action.pubID = theDoc.getIssue().getPubID();
			action.issueID = theDoc.getIssue().getIssueID();
				
			String actionStartTag = "<tablet_action_placement>";
			int actionStart = actionStr.indexOf(actionStartTag);
			// The placement parser gets everything from the first placement tag to the end of this
			// action's text, and each placement takes this action's ID.
			if (actionStart != -1) {
				// There's a placement in here
				String actionPlacementStr = actionStr.substring(actionStart);

				action.tabletActionPlacementList = GPTabletActionPlacement.getTabletActionListFromXML(actionPlacementStr, action);
				}

			array.add(action);

			// Drops the consumed action; input that ends right after an end tag leaves an empty
			// string, which ends the loop.
			tabletActionStr = tabletActionStr.substring(elementEnd + elementEndTag.length());			
		} while (tabletActionStr.length() > 0);

		return array;
	}

	//-----------------------
	
	public Boolean isPlacedOn(int type, Boolean landscape) {
		
		// Returns true at the first placement whose orientation and segment both match; landscape
		// is unboxed, so it must not be null.
		if (tabletActionPlacementList != null) {
			for (GPTabletActionPlacement pl : tabletActionPlacementList) {
				if (pl.isLandscape == landscape.booleanValue()) {
					if (pl.segment == type) {
						return true;
					}
				}
			}
		}
		return false;
	}

	//-----------------------
	
	public Boolean isPlacedOn(int type) {
		
		// Same search, but ignoring orientation: a segment match in either portrait or landscape
		// counts.
		if (tabletActionPlacementList != null) {
			for (GPTabletActionPlacement pl : tabletActionPlacementList) {
				if (pl.segment == type) {
					return true;
				}
			}
		}
		return false;
	}
	
	//-----------------------

}
