/*
 * Builds a URL action from one of two formats, and the JSON one wins whenever jMdata is non-empty.
 */
package com.sellanix.actions;

import JSON.JSONUtils;

import org.json.JSONObject;

public class urlAction extends GPTabletAction
{
	private static final long serialVersionUID = 1L;

	public static String TAG = "com.sellanix.actions.urlAction";
	
	/**
	 * These numbers are the values expected in openStyle, from either "openmode" or the third
	 * tilde field.
	 */
	public static int URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED = 0;
	public static int URLACTION_OPEN_IN_BROWSER_WHEN_TAPPED = 1;
	public static int URLACTION_OPEN_IN_SITU = 2;
	public static int URLACTION_OPEN_IN_SITU_INTERACTIVE = 3;
	
	public int parentID;
	public boolean hideWhenOtherLayersActive;
	public boolean hideInSituContent;
	public boolean scaleContentToFit;
	public boolean showLoadingIndicator;
	public int openStyle;
	public boolean showSafariSwitch;
	public String url;
	public String metadata;
	public String jMetadata;
	
	public urlAction() {}
	
	/**
	 * The JSON path never sets parentID, so it stays -1. If the JSON cannot be parsed into an
	 * object, no field beyond the defaults is set, and the tilde data is not used as a fallback.
	 */
	public urlAction(String theData, String jMdata)
	{
		super();
		parentID = -1;
		metadata = theData;
        jMetadata = jMdata;
		hideWhenOtherLayersActive = false;
		hideInSituContent = false;
		scaleContentToFit = false;
		showLoadingIndicator = false;
            
        if( jMdata.length() > 0 )
        {
            JSONObject jsonObj = JSONUtils.getJSONObject( jMetadata );
            if( jsonObj != null )
            {
                url = JSONUtils.getJSONString( jsonObj, "url" );
                openStyle = JSONUtils.getJSONInteger( jsonObj, "openmode" );
                
                // Each flag is true only when its key yields exactly 1.
                showSafariSwitch = JSONUtils.getJSONInteger( jsonObj, "safaributton" ) == 1;
                hideWhenOtherLayersActive = JSONUtils.getJSONInteger( jsonObj, "hiddenwhenpopupactive" ) == 1;
                hideInSituContent = JSONUtils.getJSONInteger( jsonObj, "hideinsitu" ) == 1;
                scaleContentToFit = JSONUtils.getJSONInteger( jsonObj, "scalecontenttofit" ) == 1;
                showLoadingIndicator = JSONUtils.getJSONInteger( jsonObj, "showactivityindicator" ) == 1;
            }
        }
        else if(theData.length() > 0 )
		{
			// The layout is
			// "parentID~url~openStyle~safari~hideWhenOthers~hideInSitu~scale~loading". Missing
			// trailing fields keep their defaults, so url stays null and openStyle stays 0, which
			// is URLACTION_OPEN_FULL_SCREEN_WHEN_TAPPED. For example, "4~u~1" gives parentID 4 and
			// browser mode.
			String[] chunks = theData.split("~");
			if(chunks.length > 0)
			{
				parentID = Integer.parseInt(chunks[0]);
			}
			if(chunks.length > 1)
			{
				url = chunks[1];
			}
			if(chunks.length > 2)
			{
				openStyle = Integer.parseInt(chunks[2]);
			}
			if(chunks.length > 3)
			{
				showSafariSwitch = chunks[3].equals("1");
			}
			if(chunks.length > 4)
			{
				hideWhenOtherLayersActive = chunks[4].equals("1");
			}
			if(chunks.length > 5)
			{
				hideInSituContent = chunks[5].equals("1");
			}
			if(chunks.length > 6)
			{
				scaleContentToFit = chunks[6].equals("1");
			}
			if(chunks.length > 7)
			{
				showLoadingIndicator = chunks[7].equals("1");
			}
		}
	} 
}
