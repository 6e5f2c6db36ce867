package com.sellanix.actions;

import com.sellanix.gp.GPDocument;

/**
 * Widget settings parsed from "~"-separated data: parentID~widgetName~scaleToFit~hideWhenOtherLayersActive.
 */
public class widgetAction extends GPTabletAction {

	private static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.actions.widgetAction";

	public final static int fParentActionID_0 = 0;
	public final static int fWidgetName_1 = 1;
	public final static int fScaleToFit_2 = 2;
	public final static int fHideWhenOtherLayersActive_3 = 3;

	public int parentID;
	public String widgetName;
	public boolean scaleToFit;
	public boolean hideWhenOtherLayersActive;

	/**
	 * Slots that are absent keep their defaults. Flags are true only for exactly "1".
	 */
	public widgetAction(String theData)
	{
		super();
		parentID = -1;
		widgetName = "";
		scaleToFit = false;
		hideWhenOtherLayersActive = false;
		metadata = theData;

		String[] chunks = theData.split("~");
		if (chunks.length > 0 && chunks[0].length() > 0)	parentID = Integer.valueOf(chunks[fParentActionID_0]);
		if (chunks.length > 1)	widgetName = chunks[fWidgetName_1];
		if (chunks.length > 2)	scaleToFit = chunks[fScaleToFit_2].equals("1");
		if (chunks.length > 3)	hideWhenOtherLayersActive = chunks[fHideWhenOtherLayersActive_3].equals("1");
	}

	public void deleteWidget(GPDocument theDoc)
	{
		theDoc.deleteWidget(widgetName);
	}

	public void makeCopyWidgetToScrapbook(GPDocument theDoc)
	{
		theDoc.makeCopyWidget(widgetName);
	}
}
