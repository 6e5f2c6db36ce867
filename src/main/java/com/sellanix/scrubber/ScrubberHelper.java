/*
 * Decides whether an entry's update badge shows. The badge is first set invisible, then made
 * visible only when the online rule allows, the issue is neither a subscribe button nor a
 * scrapbook cover, and its ed data has changed.
 */
package com.sellanix.scrubber;

import Helpers.ConnectivityHelper;

import android.view.View;

import com.sellanix.BaseGPApplication;

public class ScrubberHelper 
{
	public static void showUpdate(ScrubberEntry entry)
	{
		if(entry.updatebadge != null) 
		{
			// reset back to invisible so we can make it visible after all the checks have succeeded
			entry.updatebadge.setVisibility(View.INVISIBLE);
		}
		
		boolean notshowdue = true;
		
		// Badges are suppressed only when the online-only setting is on and there is no
		// connection.
		if(BaseGPApplication.ONLY_SHOW_UPDATE_BADGE_WHEN_ONLINE && !ConnectivityHelper.isConnected())
		{
			notshowdue = true;
		}
		else
		{
			notshowdue = false;
		}
		
		if(!notshowdue)
		{
			if(entry.content != null)
			{
				if (!entry.content.productID.equalsIgnoreCase("subscribebutton") && !entry.content.productID.equalsIgnoreCase("scrapbookcover"))
				{
					if (entry.content.ed.hasChanged)
					{
						entry.updatebadge.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
