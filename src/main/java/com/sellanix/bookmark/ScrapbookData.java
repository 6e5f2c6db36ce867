/*
 * Keeps scrapbook copies of documents as serialized GPEdition files, one per category. A null or
 * empty category maps to scrapIssueFilePath, and any other name maps to a file of that name under
 * scrapBookFolderPath. Each operation loads the edition for a category, changes its documentList
 * and writes the whole edition back through saveScrapbookIssue. The static paths start empty and
 * must be set before any call. Documents are matched by docID, ignoring case.
 */
package com.sellanix.bookmark;

import android.util.Log;
import Helpers.FileUtilities;
import Helpers.Helper;

import com.sellanix.Constants;
import com.sellanix.gp.GPDocument;
import com.sellanix.gp.GPEdition;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ScrapbookData implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String scrapBookFolderName = "SellanixScrapbook";
	public static final String scrapBookPicturesName = "SellanixScrapbookPictures";
	public static final String scrapBookCoversName = "SellanixScrapbookCovers";
	public static final String scrapBookIssueName = "IssueLib";
	
	public static String scrapBookFolderPath = "";
	public static String scrapBookPicturesFolderPath = "";
	public static String scrapIssueFilePath = "";

	public static String DEFAULT_CATEGORY = null;

	/**
	 * Copies the content of every document in theIssue whose docID matches and then stores that
	 * document in the category's edition. Returns true if at least one document matched.
	 */
	@SuppressWarnings("resource")
	public static boolean savePageToScrapBook(GPEdition theIssue, String docID, String category)
	{
		boolean saveIt = Constants.NO;
		for (GPDocument walkDoc : theIssue.documentList) {
			if(walkDoc.docID.equalsIgnoreCase(docID)){
				theIssue.copyAllDocumentToScrapbook(walkDoc);
				ScrapbookData.saveDocumentToScrapbook(walkDoc,theIssue,category );
				saveIt =  Constants.YES;
			}	
		}
		return saveIt;
	}

	/**
	 * Writes the document into tocatagory first, then removes it from fromcategory only when the
	 * two differ, with null and empty treated as equal; for example, a move from null to ""
	 * deletes nothing. Unlike savePageToScrapBook, it does not copy the document's content.
	 */
	@SuppressWarnings("resource")
	public static boolean movePageToCatagory(GPEdition theIssue, String docID, String fromcategory,String tocatagory)
	{
		boolean saveIt = Constants.NO;
		for (GPDocument walkDoc : theIssue.documentList) {
			if(walkDoc.docID.equalsIgnoreCase(docID)){
				ScrapbookData.saveDocumentToScrapbook(walkDoc,theIssue,tocatagory);
				if (!(fromcategory == null ? "" : fromcategory).equals(tocatagory == null ? "" : tocatagory))
					ScrapbookData.deleteDocumentOnlyFromScrapbook(walkDoc, fromcategory);
				saveIt =  Constants.YES;
			}	

		}
		return saveIt;
	}

	
	
	/**
	 * Removes the matching entry from the category's edition and saves the edition, leaving the
	 * document's content in place. Returns true whether or not an entry matched.
	 */
	public static Boolean deleteDocumentOnlyFromScrapbook(GPDocument doc,String category)
	{
		GPDocument deleteDocument = null;
		GPEdition  scrapIssue = null;
		String path = scrapIssueFilePath;
		if (category == null || category.length() == 0)
			path = scrapIssueFilePath;
		else
			path = scrapBookFolderPath + "/" + category;
		
		if (FileUtilities.fileExists(path))
			scrapIssue  = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(path));
		
		for(GPDocument walkDoc : scrapIssue.documentList){
			if(walkDoc.docID.equalsIgnoreCase(doc.docID)){
				deleteDocument = walkDoc;
				break;
			}	
		}
		
		if(deleteDocument != null)
		{
			scrapIssue.documentList.remove(deleteDocument);
		}
	
		saveScrapbookIssue(scrapIssue,category);
		return Constants.YES;
	}
	
	/**
	 * Works like deleteDocumentOnlyFromScrapbook but also deletes the document's content through
	 * deleteAllContentInDocument before removing the entry. Returns false when the category file
	 * is missing or cannot be deserialized. Otherwise it returns true and saves the edition even
	 * if nothing matched.
	 */
	public static Boolean deleteDocumentFromScrapbook(GPDocument doc,String category)
	{
		GPDocument deleteDocument = null;
		GPEdition  scrapIssue = null;
		String path = scrapIssueFilePath;
		if (category == null || category.length() == 0)
			path = scrapIssueFilePath;
		else
			path = scrapBookFolderPath + "/" + category;
		
		if (FileUtilities.fileExists(path))
		{
			scrapIssue  = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(path));
			if (scrapIssue == null)
				return Constants.NO;
		
			for(GPDocument walkDoc : scrapIssue.documentList){
				if(walkDoc.docID.equalsIgnoreCase(doc.docID)){
					deleteDocument = walkDoc;
					break;
				}	
			}
			
			if(deleteDocument != null)
			{
				scrapIssue.deleteAllContentInDocument(deleteDocument);
				scrapIssue.documentList.remove(deleteDocument);
			}
		
			saveScrapbookIssue(scrapIssue,category);
			return Constants.YES;
		}
		Helper.oppLog(Log.ERROR, "deleteDocumentFromScrapbook", "Trying to delete : scrapbook data does not exist");
		return Constants.NO;
	}

	/**
	 * Loads the category's edition. If the file is missing or unreadable, it builds a new edition
	 * with fixed placeholder metadata, taking only pubID and supportedReaderVersion from theIssue.
	 */
	private static Boolean saveDocumentToScrapbook(GPDocument saveDoc,GPEdition theIssue,String category) 
	{
		ArrayList<GPDocument>  thelist;
		GPEdition  scrapIssue = null;
		String path = scrapIssueFilePath;
		if (category == null || category.length() == 0)
			path = scrapIssueFilePath;
		else
			path = scrapBookFolderPath + "/" + category;
		
		if (FileUtilities.fileExists(path))
		{

			scrapIssue  = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(path));
		}
		if (scrapIssue == null)
		{
			// create a scrapbook
			scrapIssue = new GPEdition();

			scrapIssue.name = scrapBookFolderName;
			scrapIssue.issueID = 10000000;
			scrapIssue.date = "10-JUL-1970";
			scrapIssue.path = "aaa";
			scrapIssue.downloadState = GPEdition.DOWNLOAD_STATE_COMPLETED;
			scrapIssue.streamVideo = Constants.NO;
			scrapIssue.documentList = new ArrayList<GPDocument>();
			scrapIssue.productID = "FREE";
			scrapIssue.pubID = theIssue.pubID;
			scrapIssue.versionNumber = 1;
			scrapIssue.supportedReaderVersion = theIssue.supportedReaderVersion;
			scrapIssue.sizeinbytes = 0;
			scrapIssue.orientation = GPEdition.eControlledByApplication;
			scrapIssue.productList = null;
			scrapIssue.isNew = Constants.NO;
			scrapIssue.issueNumber = 1;
			scrapIssue.volumeNumber = 1;
			scrapIssue.issueStatusID = 2;
			scrapIssue.hires_sizeinbytes = 1;
			scrapIssue.hires_sizeinbytes_jpeg = 1;
		}
		
		// Set on every save, so even a loaded edition points at the current static folders.
		scrapIssue.issueFolder = scrapBookFolderPath;
		scrapIssue.setPicturesFolder(scrapBookPicturesFolderPath);
		
		// Replace any earlier copy of the document
		thelist = scrapIssue.documentList;
		for (GPDocument walkDoc : thelist) {
			if(walkDoc.docID.equalsIgnoreCase(saveDoc.docID)){
				thelist.remove(walkDoc);
				// Breaking right after remove stops the for-each iterator from stepping over the
				// changed list, which would throw ConcurrentModificationException. Only the first
				// match is dropped.
				break;
			}	
		}
		
		// The saved document is appended at the end of the list.
		thelist.add(saveDoc);
		
		saveScrapbookIssue(scrapIssue,category);

		return Constants.YES;
	}

	public static void saveScrapbookIssue(GPEdition  issue,String category)
	{
		String path = scrapIssueFilePath;
		if (category == null || category.length() == 0)
			path = scrapIssueFilePath;
		else
			path = scrapBookFolderPath + "/" + category;

		// Overwrites any earlier file for the category.
		FileUtilities.saveAndSerialiseObject(new File(path), issue);
	}
	
	/**
	 * Writes the edition stored under fromcategory again under tocategory and returns true; the
	 * fromcategory file is left in place. Both names are file names under scrapBookFolderPath, so
	 * here a null or empty category does not map to scrapIssueFilePath.
	 */
	public static boolean renameScrapbookIssue(String fromcategory,String tocategory)
	{
		boolean renameit = false;
		GPEdition  scrapIssue = null;
		String path = scrapBookFolderPath + "/" + fromcategory;
		if (FileUtilities.fileExists(path))
		{
			scrapIssue  = (GPEdition)FileUtilities.loadAndDeserialiseObject(new File(path));
			if(scrapIssue == null)
			{
				Helper.oppLog(Log.DEBUG, "renameScrapbookIssue", "Failed to rename category because from category issue is null");
			}
			else
			{
				path = scrapBookFolderPath + "/" + tocategory;
				FileUtilities.saveAndSerialiseObject(new File(path), scrapIssue);
				renameit = true;
			}
		}
		else
		{
			Helper.oppLog(Log.DEBUG, "renameScrapbookIssue", "Failed to rename category because from category issue does not exist");
		}
		return renameit;
	}

}
