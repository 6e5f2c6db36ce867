/*
 * Holds one downloadable attachment: its ID, version, file name, a changed flag and an expiry
 * flag. It builds lists of attachments from a tagged response string and writes its own serialized
 * form. A version number leads each stream, so that a stream from before the expiry flag existed
 * still loads.
 */
package com.sellanix.gp;

import com.sellanix.Constants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GPAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This version is written first into every stream. Readers expect the expirable flag only when
	 * the stored version is above 2.
	 */
	private static final int SERIALIZATION_VERSION = 3;
	private int serializationVersion;
	
	public int attachmentID;
	public int attachmentVersion;
	public String filename;
	public boolean has_changed;
  public boolean expirable = false;
  
	// serialization - this controls the behavior of serialization
  private void writeObject(ObjectOutputStream oos) throws IOException {
      // Writing always stamps the current version, so the expirable flag is always written.
      serializationVersion = SERIALIZATION_VERSION;
      oos.writeObject(Integer.valueOf(serializationVersion));
      oos.writeObject(Integer.valueOf(attachmentID));
      oos.writeObject(Integer.valueOf(attachmentVersion));
      oos.writeObject(filename);
      oos.writeObject(Boolean.valueOf(has_changed));
      if(serializationVersion > 2)
      {
    	  oos.writeObject(Boolean.valueOf(expirable));
      }
  }

  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      // Fields must be read back in exactly the order they were written. A stream at version 2 or
      // below ends after has_changed, and expirable stays false.
      serializationVersion = (Integer) ois.readObject();
      attachmentID = (Integer) ois.readObject();
      attachmentVersion = (Integer) ois.readObject();
      filename = (String) ois.readObject();
     	has_changed = (Boolean) ois.readObject();
     	if(serializationVersion > 2)
     	{
     		expirable = (Boolean) ois.readObject();
     	}
  }

	
	/**
	 * @function	getAttachmentsListFromXML
	 * @abstract 	Takes an xml string that contains zero or more <attachment> tags and returns a GPAttachment set
	 * @param	string containing none or more <attachment> tags
	 * @return	attachment set
	 */
	static public ArrayList<GPAttachment> getAttachmentsListFromXML(String in) 
	{
		ArrayList<GPAttachment> array = new ArrayList<GPAttachment>();

		// loop through and process attachments 
		String remainingString = in;
		String elementStartTag = "<attachment>";
		String elementEndTag = "</attachment>";
		int elementStart, elementEnd;
		
		while(true)
		{
			elementStart = remainingString.indexOf(elementStartTag);
			if (elementStart == -1) return array;
			// The end tag is searched from the start of the remaining text, so each start tag must
			// be followed by its own end tag before the next one.
			elementEnd = remainingString.indexOf(elementEndTag);
			if (elementEnd == -1) return array;

			// Example:
			// '<attachment><id>4</id><version>2</version><filename>a.pdf</filename></attachment>'
			// yields ID 4, version 2 and file name a.pdf. A missing number becomes -1 and a
			// missing file name becomes null.
			String trimmedString = remainingString.substring(elementStart + elementStartTag.length(),elementEnd);
			
			GPAttachment item = new GPAttachment();
			item.filename = GPDatabase.extractStringParamFromString("filename",trimmedString); // filename
			item.attachmentID = GPDatabase.extractIntParamFromString("id",trimmedString); // id
			item.attachmentVersion = GPDatabase.extractIntParamFromString("version",trimmedString); // version
			// The changed flag is always set from Constants.YES rather than read from the XML.
			item.has_changed = Constants.YES;
			array.add(item);
			
			// Cutting off everything up to the end tag moves the scan to the next attachment. An
			// empty remainder ends the loop, and a missing tag returns the list built so far.
			remainingString	= remainingString.substring(elementEnd + elementEndTag.length());			
			if(remainingString.length() <= 0) break;
		}
		return array;
	}
	
}
