/*
 * Keeps the device's copy of publications with their issues and attachments as one serialized list
 * of GPPublication in a library folder. The constructor loads that list, and saveLibrary rewrites
 * it whenever a merge or removal changes it. loadPubs fetches the server list after a logon and
 * merges each publication through addNewIssues, which reconciles issues by ID, version and status
 * and merges the attachment lists. It then calls refreshAndFetchAllAttachments to download the
 * current publication's attachment files. Folder paths live in static fields here and in
 * BaseGPApplication and ScrapbookData, so the most recent constructor sets them for every
 * instance. clearLibrary and clearFileSystem leave pubList null until loadPubs recreates it.
 */
package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.Constants;
import com.sellanix.bookmark.ScrapbookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GPLibrary {
	public static String TAG = "com.sellanix.gp.GPLibrary";
	/**
	 * Static, so one value serves every instance; set by both constructor branches and by
	 * setPicturePath.
	 */
	public static String picturePath = "";
	/**
	 * Static folder of the serialized library. The constructor copies it into libraryPath, so an
	 * instance keeps its own folder even if a later constructor changes this field.
	 */
	public static String libPath = "";
	/**
	 * Only read and written through getLoadFromServer and setLoadFromServer in the shown code.
	 */
	private Boolean loadFromServer = false;
	private ArrayList<GPPublication> pubList = new ArrayList<GPPublication>();
	/**
	 * Publication ID asked for at construction. loadPubs matches against this field, not against
	 * its own argument, when it picks currentPub.
	 */
	public int pubID = 0;
	/**
	 * Null when pubList is empty or null; otherwise the publication whose ID matched, else the
	 * first in the list.
	 */
	public GPPublication currentPub = null;
	/**
	 * True while loadPubs runs; clearLibrary and clearFileSystem reset it.
	 */
	public boolean isLoading = false;
    public int siteID = 0;
	private String libraryPath = "";
	/**
	 * Set false at the start of loadPubs and set true by any merge that alters issues, product IDs
	 * or attachments; loadPubs saves the file only when it is true.
	 */
	public boolean changedLibrary = false;

	public GPLibrary(int pubid, int sID) 
	{
        siteID = sID;

		this.pubID = pubid;
		Helper.oppLog(Log.DEBUG, "oppLibrary", "starting :  pubid = " + pubid);
		// -1 selects folders made by FileUtilities.createFolder under the app context; any other
		// value builds a per-site tree.
		if (sID==-1) {
			libPath = FileUtilities.createFolder(BaseGPApplication.getAppContext(),"GPLib");
			setPicturePath( FileUtilities.createFolder(BaseGPApplication.getAppContext(),"Pictures"));
			setupAttachmentsFolder();
			setupScrapBookDataStructure();
		} else
			buildNewDirectoryStructure(sID);

		// Copied so that this instance keeps loading and saving in the folder chosen here,
		// whatever a later constructor writes into the static libPath.
		libraryPath = libPath;
		Helper.oppLog(Log.DEBUG, "oppLibrary", "Loading Library: " + libraryPath + "/GPData");
		// A missing file leaves pubList as the empty list from its initializer, and a failed read
		// leaves it unchanged, so the branches below see size 0.
		loadLibrary(libraryPath, "GPData");

		if (pubList.size() > 0) {
			boolean foundOne = false;
			Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = " + pubList.size() + " for pubID : " + pubid);
			// Example: pubid 7 with stored IDs [3, 7] selects 7; pubid 9 matches nothing and falls
			// back to 3, the first entry.
			for (GPPublication walkPub : pubList) {
				if (pubid == walkPub.getPubID()) {
					currentPub = walkPub;
					foundOne = true;
					break;
				}
			}
			if (!foundOne)
				currentPub = pubList.get(0);
		} else 
		{
			Helper.oppLog(Log.DEBUG, "oppLibrary", "publication list size = 0 for pubID : " + pubid);
			currentPub = null;
		}

		//Sort issueList
		if(currentPub!=null && currentPub.getIssueList()!=null && currentPub.getIssueList().size()>1) {
			Collections.sort(currentPub.getIssueList(), new DateComparator());
		}
	}

    /**
     * Every shared path points into one site folder. For sID 3: <filesDir>/site3/Pictures, /GPLib,
     * /Attachments and /SellanixScrapbook, with SellanixScrapbookPictures and IssueLib inside the
     * scrapbook folder.
     */
    private void buildNewDirectoryStructure(int sID) {

        File testFileIP = BaseGPApplication.baseGPApplication.getFilesDir();
        String newDirPath = testFileIP.getPath() + "/site" + sID;

        GPLibrary.picturePath  = newDirPath + "/" + "Pictures";
        GPLibrary.libPath  =  newDirPath + "/" + "GPLib";
        BaseGPApplication.AttachmentsFolderPath = newDirPath + "/" + "Attachments";
        ScrapbookData.scrapBookFolderPath =  newDirPath + "/" + "SellanixScrapbook" ;

        ScrapbookData.scrapBookPicturesFolderPath =  ScrapbookData.scrapBookFolderPath + "/" + "SellanixScrapbookPictures";
        // Only the path string is built; no directory is created for IssueLib.
        ScrapbookData.scrapIssueFilePath = ScrapbookData.scrapBookFolderPath + "/IssueLib";

        File picturesFile = new File(GPLibrary.picturePath);
        File gpLibFile = new File(GPLibrary.libPath);
        File attachmentsFolderFile = new File(BaseGPApplication.AttachmentsFolderPath);
        File scrapBookFolderFile = new File(ScrapbookData.scrapBookFolderPath);
        File scrapBookPicturesFolderFile = new File(ScrapbookData.scrapBookPicturesFolderPath);

        // mkdirs also makes missing parents, so the first call creates the site folder too. For a
        // folder that already exists it returns false, which makeDirectory then logs as a failure.
        makeDirectory(picturesFile);
        makeDirectory(gpLibFile);
        makeDirectory(attachmentsFolderFile);
        makeDirectory(scrapBookFolderFile);
        makeDirectory(scrapBookPicturesFolderFile);
    }

    public void setupAttachmentsFolder() {
        BaseGPApplication.AttachmentsFolderPath =FileUtilities.createFolder(BaseGPApplication.getAppContext(),"Attachments");
        // A null result is only logged and stays in the static path.
        if ( BaseGPApplication.AttachmentsFolderPath==null) {
            Helper.oppLog (Log.ERROR, "BaseGPApplication", "failed to create/get attachments base folder");
        }
    }

    public void makeDirectory(File f) {
        boolean success = f.mkdirs();
        if (success) {
            Helper.oppLog (Log.ERROR, "GPLibrary:makeDirectory" , "directory made"+ f.getPath()) ;
        } else {
            Helper.oppLog (Log.ERROR, "GPLibrary:makeDirectory" , "directory make failed" + f.getPath()) ;
        }
    }



    public void setupScrapBookDataStructure() {
             ScrapbookData.scrapBookFolderPath =FileUtilities.createFolder(BaseGPApplication.getAppContext(),"SellanixScrapbook");
             if (ScrapbookData.scrapBookFolderPath==null) {
                 Helper.oppLog (Log.ERROR, "BaseGPApplication", "failed to create/get scrapbook base folder");
             }
             ScrapbookData.scrapBookPicturesFolderPath =FileUtilities.createFolder(BaseGPApplication.getAppContext(),"SellanixScrapbookPictures");
             if (ScrapbookData.scrapBookPicturesFolderPath==null) {
                Helper.oppLog (Log.ERROR, "BaseGPApplication", "failed to create/get scrapbook pictures folder");
             }
            // Only a path is built; nothing creates this folder here.
            ScrapbookData.scrapIssueFilePath = ScrapbookData.scrapBookFolderPath + "/IssueLib";
    }

    //Refreshes attachment files of the current publication.
    //Missing or changed files are fetched from the server and stored on disk.
    public boolean refreshAndFetchAllAttachments()
    {
        boolean retVal = Constants.NO;

        // Each guard returns NO before any file is touched.
        if (BaseGPApplication.library==null) {
            return retVal;
        }

        if (currentPub==null) {
            return retVal;
        }

        if (currentPub.attachmentsList==null) {
            return retVal;
        }

        retVal=Constants.NO;

        // Read once, so every attachment in this pass uses the same folder even if a constructor
        // resets the static path meanwhile.
        final String attachmentsFolderPath = BaseGPApplication.AttachmentsFolderPath;

        // Holds the list's own monitor while walking it; addNewIssues takes this monitor when it
        // filters expirable entries.
        synchronized (currentPub.attachmentsList)
        {
            for (GPAttachment newAtt : currentPub.attachmentsList) {
                boolean refreshAttachmentFile = Constants.NO;

                String attFileName = String.format("%s",newAtt.filename);
                // Names that resolve outside the attachments folder, such as ../GPLib/GPData, are
                // skipped before any delete or download.
                if (!isInFolder(attachmentsFolderPath, attFileName)) {
                    Helper.oppLog(Log.ERROR, "refreshAndFetchAllAttachements", "Invalid attachment file name..." + attFileName );
                    continue;
                }
                if (!FileUtilities.fileExistsAndIsNotZeroBytes(String.format("%s/%s",attachmentsFolderPath,attFileName),Constants.YES)) {
                    refreshAttachmentFile = Constants.YES;
                }

                if (newAtt.has_changed) {
                    refreshAttachmentFile = Constants.YES;
                }

                // The old file is deleted and the flag is cleared and saved before the download.
                // If the download then fails, the attachment is no longer marked changed, and only
                // the file check above can select it again.
                if (refreshAttachmentFile==Constants.YES) {
                    if (newAtt.has_changed) {
                        FileUtilities.deleteFileFromDisc(String.format("%s/%s",attachmentsFolderPath,attFileName));
                        newAtt.has_changed=Constants.NO;
                        // Saves through BaseGPApplication.getLibrary() and its path, not through
                        // this instance's fields.
                        BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
                    }
                }


                if (refreshAttachmentFile==Constants.YES) {
                    // The publication ID comes from BaseGPApplication.library.currentPub, not from
                    // this instance's currentPub; the 5 is passed through unchanged.
                    String url = BaseGPApplication.urlFormatter.formatContentURL(attFileName, BaseGPApplication.library.currentPub.pubID,
                            newAtt.attachmentID, 5);
                    if (url != null) {
                        // A failed download is only logged; the loop continues and the method
                        // still returns YES.
                        if (!FileUtilities.FileToStorage(url, String.format("%s/%s",attachmentsFolderPath,attFileName), null, false)) {
                            Helper.oppLog(Log.INFO, "refreshAndFetchAllAttachements", "Error Downloading Attachment..." + attFileName );
                        }
                    }
                }


            }
        }

          retVal=Constants.YES;
          return retVal;
    }

    public ArrayList<GPPublication> getPubList() {
        return pubList;
    }

    public void setPubList(ArrayList<GPPublication> pubList) {
        this.pubList = pubList;
    }

    /**
     * Fetches the publication list from the server and merges it into pubList. The library is
     * saved only if something changed. A logon is attempted first, and if that fails nothing is
     * fetched. Attachments are refreshed in both cases. The load holds the library's lock before
     * any other, as the store's refresh does, since the saves within it take that lock too.
     */
    public synchronized void loadPubs(int pubid) {

        // Download publications and issues data.
        // Store in GPLibrary instance and write fresh copy to file system
        setIsLoading(true);
        Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: START pubid = " + pubID);

        changedLibrary = false;

        // Makes one logon attempt per call while logged off. If that attempt fails, the whole
        // fetch and merge block below is skipped.
        if (!GPUser.getLoggedOn()) {
            GPUser.logon(BaseGPApplication.getURLFormatter());
        }
        if (GPUser.getLoggedOn()) {
            ArrayList<GPPublication> newPubList = GPPublication.fetchPublicationList(pubid);

            // Recreated here because the clear methods set it null and addNewIssues iterates it
            // without a check.
            if (pubList==null){
                pubList=new ArrayList<GPPublication>();
            }
            if (newPubList != null) {

                for (GPPublication newPub : newPubList) {
                    // does the pub already exist?
                    Boolean foundPub = addNewIssues(newPub,false);
                    if (!foundPub) {
                        // The publication is added before its issues are filtered, so the status
                        // filter and the sort act on the object already in the list.
                        pubList.add(newPub);

                        // keep only issues whose status is not 5
                        ArrayList<GPEdition> issueList = newPub.getIssueList();
                        if (issueList != null) {
                            ArrayList<GPEdition> filteredIssueList = new ArrayList<GPEdition>();
                            for (GPEdition walkIssue : issueList) {
                                if (walkIssue.issueStatusID !=5) {
                                    filteredIssueList.add(walkIssue);
                                }
                            }
                            newPub.issueList = filteredIssueList;

                            if(newPub.getIssueList().size()>1)
                            {   //Sort newPub.issueList
                                Collections.sort(newPub.getIssueList(), new DateComparator());
                            }
                        }
                        changedLibrary = true;
                    }
                }
            }

            // Writes only when a merge or an added publication changed something, which avoids
            // rewriting an unchanged file on every load.
            if (changedLibrary) {
                saveLibrary(libraryPath, "GPData");
            }

            setIsLoading(false);
            if (pubList == null || pubList.size() < 1) {
                currentPub = null;
            } else {
                // An existing selection is kept, and only a null one is replaced. With pubID 0 the
                // match is skipped and the first publication is always chosen.
                if (currentPub == null && pubList.size() > 0) {
                    Boolean foundOne = false;
                    if (pubID > 0) {
                        for (GPPublication walkPub : pubList) {
                            if (pubID == walkPub.getPubID()) {
                                currentPub = walkPub;
                                foundOne = true;
                                break;
                            }
                        }
                    }
                    if (!foundOne)
                        currentPub = pubList.get(0);
                }
            }
        }

        //Load our publication Attachments..
        refreshAndFetchAllAttachments();

        if (changedLibrary) {
            Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - libchanged  pubid = " + pubID);
        }
        else {
            Helper.oppLog(Log.DEBUG, "oppLibrary", "loadPubs: END - nochanges  pubid = " + pubID);
        }
        setIsLoading(false);
    }


    /**
     * Every publication is searched, not only the edition's own. The break right after remove
     * leaves the inner loop before its iterator sees the change, and the search goes on in the
     * next publication. The cache cleared belongs to theEdition, not to the matched entry, and
     * each removal saves the file.
     */
    public synchronized void removeIssue(GPEdition theEdition) {

        if (theEdition!=null) {
            for (GPPublication thePub : pubList) {
                synchronized (thePub) {

                    for (GPEdition ed : thePub.getIssueList()) {
                        if (ed.getIssueID() == theEdition.getIssueID()) {
                            clearCacheForIssue(theEdition);
                            thePub.getIssueList().remove(ed);
                            saveLibrary(libraryPath, "GPData");
                            break;
                        }
                    }
                }
            }
        }
    }

    public void clearLibrary() {
        // for clearing local copy - deletes all files
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:BEGIN");

        // delete caches and picture folders
        clearCacheForAllIssues();
        File libDir = new File(libraryPath);
        // listFiles covers only the top level of the library folder.
        for (File fi : libDir.listFiles()) {
            FileUtilities.deleteFileFromDisc(libraryPath, fi.getName());
        }

        File picDir = new File(picturePath);
        for (File fi : picDir.listFiles()) {
            FileUtilities.deleteFileFromDisc(picturePath, fi.getName());
        }

        // clear pubList
        if (pubList != null) {
            pubList.clear();
        }
        // Stays null until loadPubs recreates it; removeIssue, deleteIssue, addNewIssue and
        // addNewIssues iterate it directly, so they must not run before that.
        pubList = null;

        currentPub = null;
        isLoading = false;
        // File.delete removes only files and empty folders, so a site folder that still has
        // contents remains.
        File[] remainingFiles = BaseGPApplication.getAppContext().getFilesDir().listFiles();
        for (File rem : remainingFiles) {
            rem.delete();
        }
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearLibrary:END");
    }

    /**
     * Only issue cache folders are deleted; the library file and picture folders stay, so a later
     * constructor reloads the saved list.
     */
    public void clearFileSystem() {
        // clears cached issue files and resets the in-memory library
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:BEGIN");
        clearCacheForAllIssues();
        if (pubList != null) {
            pubList.clear();
        }
        pubList = null;
        currentPub = null;
        isLoading = false;

        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearFileSystem:END");
    }

    public void clearCacheForAllIssues() {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:BEGIN");
        if (pubList != null) {
            for (GPPublication thePub : pubList) {
                synchronized (thePub) {
                    // Reads issueList directly, so each publication needs a non-null list here.
                    for (GPEdition theEd : thePub.issueList) {
                        clearCacheForIssue(theEd);
                    }
                }
            }
            // END is logged only when pubList is non-null.
            Helper.oppLog(Log.DEBUG, "oppLibrary", "clearCacheForAllIssues:END");
        }
    }


    public void clearCacheForIssue(GPEdition theEdition) {
        String[] fileList = FileUtilities.getFileList(theEdition.getIssueFolder());
        if (fileList == null) {
            // A null listing is only logged, and the folder is left as it is.
            Helper.oppLog(Log.DEBUG, "clearCacheForIssue", "Failed FileList is null");
        } else {
            for (int i = 0; i < fileList.length; i++) {
                FileUtilities.deleteFileFromDisc(theEdition.getIssueFolder(), fileList[i]);
            }
            FileUtilities.deleteFileFromDisc(theEdition.getIssueFolder(), "");
        }
    }


    /**
     * Returns true when the issue is found under pubid, even if deleteFiles is false and nothing
     * is removed. The outer break stops at the first publication with that ID, whether or not the
     * issue is there. Nothing is saved here.
     */
    public boolean deleteIssue(int pubid, int issueid, boolean deleteFiles) {
        Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:BEGIN");
        Boolean retval = false;
        synchronized (pubList) {
            for (GPPublication oldPub : pubList) {
                synchronized (oldPub) {
                    if (oldPub.getPubID() == pubid) {
                        for (GPEdition oldIssue : oldPub.getIssueList()) {
                            if (oldIssue.getIssueID() == issueid) {
                                retval = true;
                                if (deleteFiles) {
                                    oldIssue.deleteIssueContents();
                                    // The break that follows stops the loop before it advances
                                    // over the changed list.
                                    oldPub.removeIssue(oldIssue);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            Helper.oppLog(Log.DEBUG, "oppLibrary", "deleteIssue:END");
            return retval;
        }

    }

    /**
     * Returns true when a publication with newPub's ID exists, and merges into it in place; newPub
     * itself is never added here. Matched old issues are kept as the same objects, so their local
     * state survives. New unmatched issues and replacing ones come first, then the remaining old
     * ones, and the list is then sorted.
     */
    public boolean addNewIssues(GPPublication newPub, boolean reloadPublications) {
        // returns true if pub was found in existing list and was updated
        // also merges the attachment lists
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:BEGIN");
        Boolean retval = false;

        for (GPPublication oldPub : pubList) {
            synchronized (oldPub) {
                    if (oldPub.getPubID() == newPub.getPubID()) {
                        // we found the pub
                        retval = true;

                        // make a list of ALL issues that should be listed
                        ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();

                        // walk through list from newly downloaded publication
                        // add all issues found
                        // Remove intersection with issues from old pub

                        ArrayList<GPEdition> newpubIssueList = newPub.getIssueList();
                        // Returns true with issues and attachments untouched, so loadPubs treats
                        // the publication as known and does not add it.
                        if (newpubIssueList == null) {
                            return retval;
                        }
                        for (GPEdition newIssue : newpubIssueList) {
                            Boolean foundIssue = false;
                            if (oldPub != null && oldPub.getIssueList() != null) {
                            for (GPEdition oldIssue : oldPub.getIssueList()) {
                                if (oldIssue.getIssueID() == newIssue.getIssueID()) {
                                    // Status 5 marks the ID as handled, so the fetched copy is not
                                    // added. The old issue gets status 5 and is dropped by the
                                    // merge below, unless its download is in progress, in which
                                    // case it keeps its status and stays.
                                    if (newIssue.issueStatusID == 5) {
                                        foundIssue = true;
                                        if (oldIssue.getDownloadState() != GPEdition.DOWNLOAD_STATE_IN_PROGRESS) {
                                            oldIssue.deleteFrontCoverImages();
                                            oldIssue.deleteIssueContents();
                                            oldIssue.issueStatusID = 5;
                                        }
                                    } else if (oldIssue.getVersionNumber() == newIssue.getVersionNumber() && newIssue.getVersionNumber() != -1) {
                                        foundIssue = true;
                                        // product ID changed: take the new one and reset the purchase state
                                        if (!oldIssue.productID.equalsIgnoreCase(newIssue.productID)) {
                                            changedLibrary = true;
                                            oldIssue.productID = newIssue.productID;
                                            oldIssue.purchased = false;
                                        }

                                    } else if (oldIssue.getDocumentList() != null && oldIssue.getDocumentList().size() > 0) {
                                        if (newIssue.getVersionNumber() != -1) {
                                            if (oldIssue.hasChanged == false)  {
                                                oldIssue.deleteFrontCoverImages();
                                                changedLibrary = true;
                                            }
                                            oldIssue.hasChanged = true;
                                            foundIssue = true;

                                        }
                                        else {
                                            foundIssue = true;
                                            if (oldIssue.getDownloadState() != GPEdition.DOWNLOAD_STATE_IN_PROGRESS) {
                                                oldIssue.refreshIssueMetaData();
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                            }
                            // An ID match that took none of the branches above also lands here,
                            // for example an old issue without documents and a new version. The
                            // fetched issue is then added and replaces the old one in the merge.
                            if (foundIssue == false && newIssue.issueStatusID != 5) {
                                updatedIssueList.add(newIssue);
                                changedLibrary = true;
                                newIssue.deleteFrontCoverImages();
                            }
                        }

                        // now take the intersection from the old list
                        ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();
                        if (oldPub != null && oldPub.getIssueList() != null) {
                        for (GPEdition oldIssue : oldPub.getIssueList()) {
                            if (oldIssue.issueStatusID == 5) {
                                continue;
                            }
                            Boolean foundIssue = false;
                            for (GPEdition newIssue : updatedIssueList) {
                                if (oldIssue.getIssueID() == newIssue.getIssueID()) {
                                    foundIssue = true;
                                    break;
                                }
                            }
                            if (foundIssue == false) {
                                mergeIssueList.add(oldIssue);
                            }
                        }
                        }
                        if (mergeIssueList.size() > 0) {
                            updatedIssueList.addAll(mergeIssueList);
                        }

                        // sort by most recent
                        Collections.sort(updatedIssueList, new DateComparator());


                        // now set up the issues list after all of this
                        oldPub.issueList = updatedIssueList;


                        //Collect the new or changed attachments of the NEW pub (same ID and version means we already have it)
                        ArrayList<GPAttachment> updatedAttachments = new ArrayList<GPAttachment>();

                        // Example: old (1 v1, 2 v1), fetched (1 v2, 2 v1, 3 v1). Updated gets 1 v2
                        // and 3 v1, and old 2 is kept, so the list becomes 2 v1, 1 v2, 3 v1. A
                        // version match needs both ID and version to agree.
                        synchronized (newPub.attachmentsList) {
                        for (GPAttachment newAtt : newPub.attachmentsList) {

                           boolean found=false;
                            for (GPAttachment oldAtt : oldPub.attachmentsList) {
                                if (oldAtt.attachmentID==newAtt.attachmentID && oldAtt.attachmentVersion==newAtt.attachmentVersion) {
                                    //This is just a old attachment that we already have in our instance of the library
                                    found = true;
                                }
                            }
                            if (!found)
                            {
                                //OK we should add this new attachement....
                                updatedAttachments.add(newAtt);
                            }
                        }
                        }

                        if (updatedAttachments.size()>0) {

                            //Now lets pick up all the old attachments that have not been changed and add them to the updatedAttachementslist.
                            ArrayList<GPAttachment> mergeAttList = new ArrayList<GPAttachment>();
                            synchronized (oldPub.attachmentsList) {
                            for (GPAttachment oldAtt : oldPub.attachmentsList) {

                                boolean foundIssue = false;
                                for (GPAttachment newAtt : updatedAttachments) {
                                    if (oldAtt.attachmentID == newAtt.attachmentID) {
                                        //found
                                        foundIssue = true;
                                        break;
                                    }
                                }
                                //If we did not find this old attachment ID number in the list of new Attachments we will add it to our intersection list
                                if (!foundIssue) {


                                    mergeAttList.add(oldAtt);
                                }
                            }
                            }

                            //merge the new attachments and the unchanged attachements...
                            mergeAttList.addAll(updatedAttachments);


                            //...... and set the oldPub list of attachements to this merged list.

                            oldPub.attachmentsList =mergeAttList;
                            changedLibrary=true;
                        }


                        //Expirable attachments no longer listed by the server are deleted from disk and dropped from the list


                        ArrayList<GPAttachment> nonExpiredList = new ArrayList<GPAttachment>();

                        synchronized(oldPub.attachmentsList) {
                            for (GPAttachment att : oldPub.attachmentsList) {
                                // Only expirable entries are checked. isExpired is true when the
                                // ID is missing from the fetched list, so an entry the server
                                // still lists survives whatever its version.
                                if (att.expirable) {
                                    boolean foundIt = isExpired(att.attachmentID, newPub.attachmentsList);
                                    if (foundIt) {
                                        if (isInFolder(BaseGPApplication.AttachmentsFolderPath, att.filename)) {
                                            FileUtilities.deleteFileFromDisc(String.format("%s/%s",BaseGPApplication.AttachmentsFolderPath, att.filename));
                                        }
                                        continue;
                                    }
                                }
                                nonExpiredList.add(att);
                            }
                        }

                        // Cleared and refilled instead of replaced, so oldPub keeps the same list
                        // object. This removal does not set changedLibrary.
                        oldPub.attachmentsList.clear();
                        oldPub.attachmentsList.addAll(nonExpiredList);


                    }
                }
            }
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssues:END");
        return retval;
    }


    /**
     * Both paths go through getCanonicalPath, which resolves .. and symbolic links. The prefix
     * always ends in the separator, so folder /f/att does not admit /f/att2/x, and ../GPData under
     * /f/att resolves to /f/GPData and gives false. Null or empty names and resolution errors give
     * false.
     */
    private static boolean isInFolder(String folder, String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        try {
            String basePath = new File(String.format("%s/", folder)).getCanonicalPath();
            String filePath = new File(String.format("%s/%s", folder, fileName)).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Linear search by ID. Example: ID 4 against IDs [2, 4] gives false; against [2, 3] or an
     * empty list it gives true.
     */
    public boolean isExpired(int attid,ArrayList<GPAttachment> newpub) {
        for (GPAttachment att : newpub) {
            if (att.attachmentID ==attid){
                return false;
            }
        }

        return true;
    }

    /**
     * Inserts one issue into its publication by ID. In both branches of an ID match foundIssue
     * stays false, so newIssue is always added and any old entry with that ID is dropped by the
     * merge. When the old one is not downloading, its streamVideo carries over and its download is
     * marked cancelled first. The publication's issue list must be non-null, and nothing is saved
     * here.
     */
    public boolean addNewIssue(GPEdition newIssue) {
        // returns true if pub was found in existing list and was updated
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:BEGIN");
        Boolean retval = false;
        for (GPPublication oldPub : pubList) {
            synchronized (oldPub) {
                if (oldPub.getPubID() == newIssue.getPubID()) {
                    retval = true;
                    // make a list of ALL issues that should be listed
                    ArrayList<GPEdition> updatedIssueList = new ArrayList<GPEdition>();

                    Boolean foundIssue = false;
                    for (GPEdition oldIssue : oldPub.getIssueList()) {
                        if (oldIssue.getIssueID() == newIssue.getIssueID()) {
                            if (oldIssue.getDownloadState() == GPEdition.DOWNLOAD_STATE_IN_PROGRESS) {
                                foundIssue = false;
                            } else {
                                newIssue.streamVideo = oldIssue.streamVideo;
                                oldIssue.setDownloadState(GPEdition.DOWNLOAD_STATE_CANCELLED);
                            }
                            break;
                        }
                    }

                    if (foundIssue == false) {
                        newIssue.setPicturesFolder(oldPub.picturesFolder);
                        updatedIssueList.add(newIssue);
                    }


                    // now take the intersection
                    ArrayList<GPEdition> mergeIssueList = new ArrayList<GPEdition>();
                    for (GPEdition oldIssue : oldPub.getIssueList()) {
                        Boolean foundIssue2 = false;
                        for (GPEdition newIssue2 : updatedIssueList) {
                            if (oldIssue.getIssueID() == newIssue2.getIssueID()) {
                                foundIssue2 = true;
                                break;
                            }
                        }
                        if (foundIssue2 == false) {
                            mergeIssueList.add(oldIssue);
                        }
                    }
                    if (mergeIssueList.size() > 0) {
                        updatedIssueList.addAll(mergeIssueList);
                    }

                    // sort by most recent
                    Collections.sort(updatedIssueList, new DateComparator());

                    // now set up the issues list
                    oldPub.setIssueList(updatedIssueList);
                }
            }
        }
        Helper.oppLog(Log.DEBUG, "oppLibrary", "addNewIssue:END");
        return retval;
    }

    /**
     * The old file is deleted before writing. If writing then fails, no library file is left, and
     * the next load starts with an empty list. The save holds the library's lock, as the store's
     * draw and refresh do, so that no other thread sorts or changes the lists while they are written.
     */
    public synchronized Boolean saveLibrary(String folder, String file) {
        Boolean ret = false;
        ObjectOutputStream oo = null;
        FileOutputStream fos = null;
        try {
            FileUtilities.deleteFileFromDisc(folder, file);
            File x = new File(folder, file);
            fos = new FileOutputStream(x);
            oo = new ObjectOutputStream(fos);
            // Writes the whole object graph, so each publication, edition and attachment class
            // must be serializable. Otherwise NotSerializableException, an IOException, is logged
            // and false is returned.
            oo.writeObject(pubList);
            ret = true;
        } catch (IOException ioe) {
            Helper.oppLog(Log.ERROR, TAG + " : saveLibrary ", ioe.toString());
        } finally {
            try {
                if (oo != null) {
                    oo.flush();
                    oo.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public Boolean loadLibrary(String folder, String file) {
        Boolean retval = true;
        ObjectInputStream oi = null;
        FileInputStream fis = null;

        try {
            File x = new File(folder, file);
            // A missing file counts as success and leaves pubList as it is.
            if (!x.exists())
                return retval;
            fis = new FileInputStream(x);
            oi = new ObjectInputStream(fis);

            pubList = (ArrayList<GPPublication>) oi.readObject();
        } catch (Exception e) {
            Helper.oppLog(Log.ERROR, TAG + " : loadLibrary ", e.toString());
            retval = false;
        } finally {

            try {
                if (oi != null)
                    oi.close();

                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return retval;
    }

    public String getLibraryPath() {
        return libraryPath;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        GPLibrary.picturePath = picturePath;
    }

    public Boolean getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(Boolean isLoading) {
        this.isLoading = isLoading;
    }

    public Boolean getLoadFromServer() {
        return loadFromServer;
    }

    public void setLoadFromServer(Boolean loadFromServer) {
        this.loadFromServer = loadFromServer;
    }

    /**
     * siteID above 0 gives <filesDir>/<siteID>, -2 gives <filesDir>/_voucher_issues_, and any
     * other value gives filesDir itself. A result ending in files loses its last six characters,
     * the length of /files, so /a/b/files becomes /a/b. These paths differ from the /site<id>
     * folders that buildNewDirectoryStructure makes.
     */
    public static String calculateBasePath(int siteID) {

        String basePath="";

        if (siteID>0)
        {
            basePath=String.format("%s/%d",BaseGPApplication.getAppContext().getFilesDir().getPath(),siteID);
        }else if (siteID==-2){
            basePath=String.format("%s/_voucher_issues_",BaseGPApplication.getAppContext().getFilesDir().getPath());
        }
        else
        {
            basePath=BaseGPApplication.getAppContext().getFilesDir().getPath();
        }


        if (basePath.endsWith("files")==true) {
            basePath = basePath.substring(0,basePath.length()-6);
        }
        return basePath;
    }
}
