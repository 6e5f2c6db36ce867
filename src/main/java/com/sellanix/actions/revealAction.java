/*
 * Reads reveal settings (content layer, brush radius and alpha, reveal delay) from JSON metadata.
 * Once per placement, it has a document copy or delete the reveal path for that content layer.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import com.sellanix.gp.GPDocument;

import org.json.JSONObject;

public class revealAction extends GPTabletAction 
{
	private static final long serialVersionUID = 1L;
	public String activationGroup;
	public boolean hideWhenOtherLayersActive;
	public int parentID;
	public String contentLayer;
	public int brushRadius;
	public double brushAlpha;
	public double revealAfterThisTime;
	
	public revealAction(String jMetaData)
	{
		super();
		parentID = -1;
		brushRadius = 0;
		brushAlpha = 0;
		revealAfterThisTime = 0;
		// When the helper returns null, the numeric fields keep their zero defaults and
		// contentLayer stays null. parentID is never set from the data.
		JSONObject jsonObj = JSONUtils.getJSONObject(jMetaData);
		if (jsonObj != null)
		{
			contentLayer = JSONUtils.getJSONString(jsonObj, "contentlayer");
			brushRadius = JSONUtils.getJSONInteger(jsonObj, "brushradius");
			brushAlpha = JSONUtils.getJSONDouble(jsonObj, "brushalpha");
			revealAfterThisTime = JSONUtils.getJSONDouble(jsonObj, "revealdelay");
		}		
	}

	public void makeCopyRevealToScrapbook(GPDocument theDoc)
	{
		for (GPTabletActionPlacement pl : this.tabletActionPlacementList)
		{
			theDoc.makeCopyRevealPath(pl.segment, pl.isLandscape, contentLayer);
		}
	}

	public void deleteReveal(GPDocument theDoc)
	{
		for (GPTabletActionPlacement pl : this.tabletActionPlacementList)
		{
			theDoc.deleteRevealPath(pl.segment, pl.isLandscape, contentLayer);
		}
	}
		

}
