/*
 * Holds one scrapbook entry by document ID and name, page, segment, orientation and description,
 * with no reference to the document object. The custom writeObject and readObject store the fields
 * as boxed objects in one fixed order, so the two methods must change together.
 */
package com.sellanix.bookmark;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ScrapBookItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int kBookmarkPortrait = 1;
	public static final int kBookmarkLandscape = 2;
	/**
	 * 3 equals kBookmarkPortrait | kBookmarkLandscape.
	 */
	public static final int kBookmarkBoth = 3;
	public long serializationVersion;
	public String documentID;
	public String documentName;
	public int documentPage;
	public int documentSegment;
	public int bookmarkOrientation;
	public String documentDescription;
	public boolean selected = false;

	public ScrapBookItem(String docid, String docname, int pageN, int segment,int orientation, String docDesc)
	{
		this.documentID = docid;
		this.documentName = docname;
		this.documentPage = pageN;
		this.documentSegment = segment;
		this.bookmarkOrientation = orientation;
		this.documentDescription = docDesc;
	}

	/**
	 * Only these seven values are written, with serializationVersion always 1. selected is not
	 * written, so after reading it keeps the boolean default, false.
	 */
	private void writeObject(ObjectOutputStream oos)throws IOException {
		serializationVersion = 1;
		oos.writeObject(serializationVersion);
		oos.writeObject(this.documentID);
		oos.writeObject(this.documentDescription);
		oos.writeObject(this.documentName);
		oos.writeObject(this.documentSegment);
		oos.writeObject(documentPage);
		oos.writeObject(bookmarkOrientation);

	}

	/**
	 * Must read in writeObject's order; each Integer is unboxed into its int field.
	 */
	private void readObject(ObjectInputStream ois)throws IOException, ClassNotFoundException {
		serializationVersion = (Long)ois.readObject();
		this.documentID = (String) ois.readObject();
		this.documentDescription = (String) ois.readObject();
		this.documentName = (String) ois.readObject();
		this.documentSegment = (Integer) ois.readObject();
		this.documentPage = (Integer) ois.readObject();
		this.bookmarkOrientation = (Integer) ois.readObject();
	}
}
