/*
 * Serializable holder for the bookmark list. Java serialization skips static fields, so the
 * serialized form carries only serializationVersion and never BookmarksList.
 */
package com.sellanix.bookmark;

import java.io.Serializable;
import java.util.ArrayList;

public class BookmarkData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final boolean YES = true;
    public static final boolean NO = false;
	
	private static final Object SERIALIZATION_VERSION = 2L;
	
	public static ArrayList<BookmarkItem> BookmarksList = new ArrayList<BookmarkItem>();
	
	private Object serializationVersion;

    /**
     * Replaces the static list with a new list that holds the same items.
     */
    public void initBookmarkList() 
    {
		ArrayList<BookmarkItem> templist = new ArrayList<BookmarkItem>(); 
		
		templist.addAll(BookmarksList);
		
		if (templist != null)
			BookmarksList = templist;
    }

    public int numberOfBookmarks()
    {
    	return (BookmarksList == null) ? 0 : BookmarksList.size();
    }
	
}
