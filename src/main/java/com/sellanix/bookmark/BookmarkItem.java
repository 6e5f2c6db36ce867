/*
 * Holds one bookmark: a page and segment within a GPDocument, with an orientation flag and a
 * description, stored together with the document itself. The custom writeObject and readObject
 * store the fields as boxed objects in one fixed order, so the two methods must change together.
 */
package com.sellanix.bookmark;

import com.sellanix.gp.GPDocument;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BookmarkItem implements Serializable{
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
	public GPDocument doc;
	public boolean selected = false;

	/**
	 * doc must be non-null, because its docID and docName are copied into the item.
	 */
	public BookmarkItem(GPDocument doc, int pageN, int segment,int orientation, String docDesc)
	{
		this.documentID = doc.docID;
		this.documentName = doc.docName;
		this.documentPage = pageN;
		this.documentSegment = segment;
		this.bookmarkOrientation = orientation;
		this.documentDescription = docDesc;
		this.doc = doc;
	}

	/**
	 * Only these eight values are written, and serializationVersion is always stamped 1. selected
	 * is not written, so a read item has selected false: field initializers do not run on
	 * deserialization, and the field keeps the boolean default.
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
		oos.writeObject(doc);

	}

	/**
	 * Reads in the same order that writeObject writes. Each int comes back as an Integer and is
	 * unboxed, so a stream in any other order fails on a cast.
	 */
	private void readObject(ObjectInputStream ois)throws IOException, ClassNotFoundException {
		serializationVersion = (Long)ois.readObject();
		this.documentID = (String) ois.readObject();
		this.documentDescription = (String) ois.readObject();
		this.documentName = (String) ois.readObject();
		this.documentSegment = (Integer) ois.readObject();
		this.documentPage = (Integer) ois.readObject();
		this.bookmarkOrientation = (Integer) ois.readObject();
		this.doc = (GPDocument)ois.readObject();
	}
}
