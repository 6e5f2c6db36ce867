/*
 * Holds one position of a tablet action on a page: segment, orientation, enabled flag, alpha, a
 * rectangle, and metadata that names a layer and may carry content offsets. Placements are either
 * parsed from tagged text for their parent action or restored by custom deserialization. Both
 * paths rebuild frame as an integer rectangle and call decodeMetaData, since frame, layername and
 * the content offsets are never written to the stream.
 */
package com.sellanix.actions;

import com.sellanix.gp.GPDatabase;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GPTabletActionPlacement implements Serializable {

	static final long serialVersionUID = 2;
	public static String TAG = "com.sellanix.actions.GPTabletActionPlacment";
	
	public String tabletActionPlacementID;
	public String tabletActionID;
	public String metadata;
	public String actionPlacementModel;
	public int segment;
	public boolean isLandscape;
	public boolean enabled;
	public double alpha;
	public double x;
	public double y;
	public double width;
	public double height;
	/**
	 * Integer copy of x, y, width and height; the casts truncate toward zero, so an x of 12.9
	 * becomes 12 and -3.7 becomes -3.
	 */
	public myRect frame;
	public double content_x;
	public double content_y;
	public String layername;

	private int serializationVersion;
	private static final int SERIALIZATION_VERSION = 2;

	/**
	 * Field order must match readObject exactly; the booleans and numbers go out boxed and come
	 * back as Boolean, Integer and Double.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		
		serializationVersion = SERIALIZATION_VERSION;
		
		oos.writeObject(serializationVersion);

		oos.writeObject(tabletActionPlacementID);
		oos.writeObject(tabletActionID);
		oos.writeObject(metadata);
		oos.writeObject(actionPlacementModel);
		oos.writeObject(isLandscape);
		oos.writeObject(enabled);
		oos.writeObject(segment);
		oos.writeObject(alpha);
		oos.writeObject(x);
		oos.writeObject(y);
		oos.writeObject(width);
		oos.writeObject(height);

	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		
		serializationVersion = (Integer) ois.readObject();

		tabletActionPlacementID = (String) ois.readObject();
		tabletActionID = (String) ois.readObject();
		metadata = (String) ois.readObject();
		actionPlacementModel = (String) ois.readObject();
		// Each read is cast to the boxed type that writeObject produced; a stream in a different
		// order fails with ClassCastException.
		isLandscape = ((Boolean) ois.readObject()).booleanValue();
		enabled = ((Boolean) ois.readObject()).booleanValue();
		segment = (Integer) ois.readObject();
		alpha = (Double) ois.readObject();
		x = (Double) ois.readObject();
		y = (Double) ois.readObject();
		width = (Double) ois.readObject();
		height = (Double) ois.readObject();
		
		// The derived values are recomputed here because writeObject does not store them.
		frame = new myRect((int)x, (int)y, (int)width, (int)height);

		decodeMetaData();
		
	}

	//-----------
	public static ArrayList<GPTabletActionPlacement> getTabletActionListFromXML(String tabletActionPlacementStr, GPTabletAction theAction) {

		// Uses the same scan as the action parser: each pass reads the first start and end tags,
		// builds one placement, then cuts the text past the end tag. Text without those tags gives
		// an empty list.
		ArrayList<GPTabletActionPlacement> array = new ArrayList<GPTabletActionPlacement>();
		
		do {
			
			// Each placement is in <tablet_action_placement></tablet_action_placement> tags
			String elementStartTag = "<tablet_action_placement>";
			String elementEndTag = "</tablet_action_placement>";
			
			int elementStart = tabletActionPlacementStr.indexOf(elementStartTag);
			if (elementStart == -1) return array;
			
			int elementEnd = tabletActionPlacementStr.indexOf(elementEndTag);
			if (elementEnd == -1) return array;

			// Now, we have the string from the first '<tablet_action_placement>'
			String actionStr = tabletActionPlacementStr.substring(elementStart + elementStartTag.length(), elementEnd);
						
			GPTabletActionPlacement actionP = new GPTabletActionPlacement();
			actionP.tabletActionID = theAction.tabletActionID;
			actionP.tabletActionPlacementID = GPDatabase.extractStringParamFromString("tablet_action_placement_id", actionStr);			
			actionP.metadata = GPDatabase.extractStringParamFromString("metadata", actionStr);
			actionP.actionPlacementModel = GPDatabase.extractStringParamFromString("action_placement_model", actionStr);
			actionP.segment = GPDatabase.extractIntParamFromString("segment", actionStr);
			actionP.isLandscape = GPDatabase.extractBoolParamFromString("is_landscape", actionStr);
			actionP.enabled = GPDatabase.extractBoolParamFromString("enabled", actionStr);
			actionP.alpha = GPDatabase.extractDoubleParamFromString("alpha", actionStr);
			actionP.x = GPDatabase.extractDoubleParamFromString("x", actionStr);
			actionP.y = GPDatabase.extractDoubleParamFromString("y", actionStr);
			actionP.width = GPDatabase.extractDoubleParamFromString("width", actionStr);
			actionP.height = GPDatabase.extractDoubleParamFromString("height", actionStr);

			actionP.frame = new myRect((int)actionP.x, (int)actionP.y, (int)actionP.width, (int)actionP.height);
			
			// the metadata may not be well formed for the layer placements, so ...
			if(actionP.metadata.indexOf("~") != -1)
			{
				// Empty metadata splits into one empty component, so decodeMetaData sets layername
				// to "" and leaves both offsets at 0.
				actionP.metadata = "";  //should flush this one
			}
			
			actionP.decodeMetaData();
			
			array.add(actionP);

			tabletActionPlacementStr = tabletActionPlacementStr.substring(elementEnd + elementEndTag.length());

		} while (tabletActionPlacementStr.length() > 0);

		return array;
	}

	//-----------------------

	public void decodeMetaData() {
		
		// For some action placements, the content_y and content_x follow the layer name in the format "layer^y^x"
		//	example: "Layer 5^24444^12222" ==> layername = "Layer 5", content_y = 24444, content_x = 12222
	
		String[] components = metadata.split("\\^");
		
		// This branch is reached only when metadata consists entirely of carets, because split
		// drops trailing empty strings: "^^" gives no components, so layername becomes "^^"
		// itself.
		if (components.length == 0) {
			// Just use the layer name
			layername = metadata;
			content_x = 0;
			content_y = 0;
		} else {
			// Offsets are set only for the components present, so "Layer 5" alone keeps the
			// earlier values; a non-numeric component, as in "L^abc", makes Double.valueOf throw
			// NumberFormatException.
			layername = components[0];
			if (components.length > 1) content_y = Double.valueOf(components[1]);
			if (components.length > 2) content_x = Double.valueOf(components[2]);
		}
		
	}

	//-----------------------
}
