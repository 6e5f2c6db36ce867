/*
 * Parses a stack or layer action from a tilde-separated string,
 * "parentID~layerName~isModal~hide~effect~shake~numShakes". Each position is optional, and a
 * missing one keeps the default set first. For example, "3~menu~1" gives parentID0 3, layer
 * "menu", modal, and all other values default.
 */
package com.sellanix.actions;

public class 											stackAction
				extends 								GPTabletAction
{
	private static final long 							serialVersionUID = 1L;
	
	//region Constants
	public static String 								TAG = "com.sellanix.actions.stackAction";
	
	public static final int 							eStack_EffectFadeIn = 0;
	public static final int 							eStack_EffectRotate = 1;
	/**
	 * These values double as the chunk indices for the shake fields, so changing them moves which
	 * position is read.
	 */
	public static final int 							fshakeToActivate_5 = 5;
	public static final int 							fnumShakes_6 = 6;
	//endregion
	
	//region Public Properties
	public boolean 										hideOtherContentWhenActive;
	public int 											parentID0;
	public String 										layerName;
	public boolean 										isModal;
	public int 											displayEffect;
	public Boolean 										shakeToActivate;
	public int 											numShakes;
	//endregion
	
	public stackAction()
	{
		super();
	}
	
	public stackAction(String theData)
	{
		super();

		parentID0 = -1;
		layerName = "";
		isModal = false;
        metadata = theData;
		hideOtherContentWhenActive = false;
		displayEffect = eStack_EffectFadeIn;
		shakeToActivate = false;
		numShakes = 0;
		
		// Non-numeric id, effect or shake count fields throw NumberFormatException out of the
		// constructor.
		String[] chunks = theData.split("~");
		if(chunks.length > 0)
		{
			parentID0 = Integer.parseInt(chunks[0]);
		}
		if(chunks.length > 1)
		{
			layerName = chunks[1];
		}
		if(chunks.length > 2)
		{
			isModal = chunks[2].equals("1");
		}
		if(chunks.length > 3)
		{
			hideOtherContentWhenActive = chunks[3].equals("1");
		}
		if(chunks.length > 4)
		{
			displayEffect = Integer.parseInt(chunks[4]);
		}
		if(chunks.length > fshakeToActivate_5)
		{
			shakeToActivate = chunks[fshakeToActivate_5].equals("1");
		}
		if(chunks.length > fnumShakes_6)
		{
			numShakes = Integer.valueOf(chunks[fnumShakes_6]);
		}
	}
}
