package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.animationAction;
import com.sellanix.actions.audioAction;
import com.sellanix.actions.contentScrollerAction;
import com.sellanix.actions.jumpAction;
import com.sellanix.actions.overlayAction;
import com.sellanix.actions.revealAction;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.stackAction;
import com.sellanix.actions.videoAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.activities.IThreaded;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.database_access.downloadInfo;
import com.sellanix.viewcontrollers.BaseStoreViewController;
import com.sellanix.viewcontrollers.MessageTypes;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class GPEdition implements Serializable {
	private static final int SERIALIZATION_VERSION=14;
	static final long serialVersionUID = 1L;
	private String picturesFolder;
	public static String TAG = "com.sellanix.gp.GPEdition";
	public static int NOT_FOUND = -1;
	public static final boolean YES = Boolean.TRUE;
	public static final boolean NO = Boolean.FALSE;
	public String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String date;
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public String path;
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String descriptionStr;
	public String getDescriptionStr() {
		return descriptionStr;
	}
	public void setDescriptionStr(String descriptionStr) {
		this.descriptionStr = descriptionStr;
	}
	public String productID;
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public Boolean owned;
	public Boolean getOwned() {
		return owned;
	}
	public void setOwned(Boolean owned) {
		this.owned = owned;
	}
	public ArrayList<GPDocument> documentList = new ArrayList<GPDocument>();
	public ArrayList<GPDocument> getDocumentList() {
		return documentList;
	}
	public void setDocumentList(ArrayList<GPDocument> documentList) {
		this.documentList = documentList;
	}
	public ArrayList<GPProduct> productList = new ArrayList<GPProduct>();
	public ArrayList<GPProduct> getProductList() {
		return productList;
	}
	public void setProductList(ArrayList<GPProduct> productList) {
		this.productList = productList;
	}
	public GPDatabase comms = new GPDatabase(); 
	public GPDatabase getComms() {
		return comms;
	}
	public void setComms(GPDatabase comms) {
		this.comms = comms;
	}
	public Boolean streamVideo = false;
	public Boolean getStreamVideo() {
		return streamVideo;
	}
	public void setStreamVideo(Boolean streamVideo) {
		this.streamVideo = streamVideo;
	}
	public String issueFolder;
	public String getIssueFolder() {
		return issueFolder;
	}
	public void setIssueFolder(String issueFolder) {
		this.issueFolder = issueFolder;
	}
	public Boolean someContentDownloaded;
	public Boolean getSomeContentDownloaded() {
		return someContentDownloaded;
	}
	public void setSomeContentDownloaded(Boolean someContentDownloaded) {
		this.someContentDownloaded = someContentDownloaded;
	}
	public Boolean allContentDownloaded;
	public Boolean getAllContentDownloaded() {
		return allContentDownloaded;
	}
	public void setAllContentDownloaded(Boolean allContentDownloaded) {
		this.allContentDownloaded = allContentDownloaded;
	}
	public static final int DOWNLOAD_STATE_NOT_STARTED = 0;
	public static final int DOWNLOAD_STATE_IN_PROGRESS = 1;
	public static final int DOWNLOAD_STATE_COMPLETED = 3;
	public static final int DOWNLOAD_STATE_DELETED = 4;
	public static final int DOWNLOAD_STATE_CANCELLED = 5;
	public int downloadState;
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	public Boolean downloadThreadEnabled;
	public Boolean getDownloadThreadEnabled() {
		return downloadThreadEnabled;
	}
	public void setDownloadThreadEnabled(Boolean downloadThreadEnabled) {
		this.downloadThreadEnabled = downloadThreadEnabled;
	}
	public int versionNumber;
	public int getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}
	public int supportedReaderVersion;
	public int getSupportedReaderVersion() {
		return supportedReaderVersion;
	}
	public void setSupportedReaderVersion(int supportedReaderVersion) {
		this.supportedReaderVersion = supportedReaderVersion;
	}
	public int sizeinbytes;
	public int getSizeinbytes() {
		return sizeinbytes;
	}
	public void setSizeinbytes(int sizeinbytes) {
		this.sizeinbytes = sizeinbytes;
	}
	public int orientation;
	public static final int eControlledByApplication = -1;
	public static final int eSupportsPortraitOnly = 1;
	public static final int eSupportsLandscapeOnly = 2;
	public static final int eSupportsBoth = 3;
	public static final int eSupportsHalf = 4;
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public static int getNOT_FOUND() {
		return NOT_FOUND;
	}
	public static void setNOT_FOUND(int nOT_FOUND) {
		NOT_FOUND = nOT_FOUND;
	}
	public int serializationVersion;
	public int getSerializationVersion() {
		return serializationVersion;
	}
	public void setSerializationVersion(int serializationVersion) {
		this.serializationVersion = serializationVersion;
	}
	public Boolean purchased = false;
	public Boolean getPurchased() {
		return purchased;
	}
	public void setPurchased(Boolean purchased) {
		this.purchased = purchased;
	}
	public downloadInfo info = new downloadInfo();
	public Boolean downloadFailed = false;
	public Boolean getDownloadFailed() {
		return downloadFailed;
	}
	public void setDownloadFailed(Boolean downloadFailed) {
		this.downloadFailed = downloadFailed;
	}
	public boolean hasChanged = false;
	public Boolean isNew;
	public Boolean getIsNew() {
		return isNew;
	}
	public void setIsNew(Boolean isNew) {
		this.isNew = isNew;
	}
	public static ArrayList<Bitmap> pics = new ArrayList<Bitmap>();
	public static ArrayList<Bitmap> getPics() {
		return pics;
	}
	public static void setPics(ArrayList<Bitmap> pics) {
		GPEdition.pics = pics;
	}
	public Boolean downloading;
	public Boolean getDownloading() {
		return downloading;
	}
	public void setDownloading(Boolean downloading) {
		this.downloading = downloading;
	}
	public static String currentMessage = "";
	public static String getCurrentMessage() {
		return currentMessage;
	}
	public static void setCurrentMessage(String currentMessage) {
		GPEdition.currentMessage = currentMessage;
	}
	public String ua_number;
	public String getUa_number() {
		return ua_number;
	}
	public void setUa_number(String ua_number) {
		this.ua_number = ua_number;
	}
	public String metadata; 
	public String getMetadata() {
		return metadata;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	public int hires_sizeinbytes; 
	public int hires_sizeinbytes_jpeg; 
	public int getHires_sizeinbytes() {
		return hires_sizeinbytes;
	}
	public void setHires_sizeinbytes(int hires_sizeinbytes) {
		this.hires_sizeinbytes = hires_sizeinbytes;
	}
	public static final int ISSUE_STATUS_REVIEW=0; 
	public static final int ISSUE_STATUS_TEST=1;
	public static final int ISSUE_STATUS_PUBLISHED=2;
	public static final int ISSUE_STATUS_EXPIRED=3;
	public static final int ISSUE_STATUS_TAKEDOWN=5;
	
	public static final int ISSUE_STATUS_UNKNOWN=-1;
	public int issueStatusID;
	public int getIssueStatusID() {
		return issueStatusID;
	}
	public void setIssueStatusID(int issueStatusID) {
		this.issueStatusID = issueStatusID;
	}
	public int volumeNumber;
	public int getVolumeNumber() {
		return volumeNumber;
	}
	public void setVolumeNumber(int volumeNumber) {
		this.volumeNumber = volumeNumber;
	}
	public int issueNumber;
	public int getIssueNumber() {
		return issueNumber;
	}
	public void setIssueNumber(int issueNumber) {
		this.issueNumber = issueNumber;
	}
	public int pubID;
	public int getPubID() {
		return pubID;
	}
	public void setPubID(int pubID) {
		this.pubID = pubID;
	}
	public int issueID;
	public int getIssueID() {
		return issueID;
	}
	public void setIssueID(int issueID) {
		this.issueID = issueID;
	}
	public Boolean expiredIssue;
	public boolean isSingleFeatureChannelIssue = false;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public static int getEcontrolledbyapplication() {
		return eControlledByApplication;
	}
	public static int getEsupportsportraitonly() {
		return eSupportsPortraitOnly;
	}
	public static int getEsupportslandscapeonly() {
		return eSupportsLandscapeOnly;
	}
	public static int getEsupportsboth() {
		return eSupportsBoth;
	}
	public static int getIssueStatusUnknown() {
		return ISSUE_STATUS_UNKNOWN;
	}
	public static int getIssueStatusReview() {
		return ISSUE_STATUS_REVIEW;
	}
	public static int getIssueStatusTest() {
		return ISSUE_STATUS_TEST;
	}
	public static int getIssueStatusPublished() {
		return ISSUE_STATUS_PUBLISHED;
	}
	public static int getIssueStatusExpired() {
		return ISSUE_STATUS_EXPIRED;
	}

	private boolean hasbeenread = false;
	public void setHasBeenRead() {
		if (!hasbeenread) {
			hasbeenread = true;
			new SaveLibraryTask().execute();
		}
	}
	
	public class SaveLibraryTask extends AsyncTask<Void, Void, Boolean> { 
		 
        @Override  
        protected void onPreExecute()  
        {  
            super.onPreExecute();  
        }  
 
   
        @Override  
        protected Boolean doInBackground(Void... params) 
        {  
	        return BaseGPApplication.getLibrary().saveLibrary(BaseGPApplication.getLibrary().getLibraryPath(), "GPData");
	        
        }  
    } 
	
	public Boolean checkIssueDirtyPages() { 
		Boolean ret;
		
		ret = NO;
		
		for (GPDocument walkDoc : documentList) {
			if (walkDoc != null) {
				if (walkDoc.isDirty) {
					ret = YES;
					break;
				}
			}
		}
		
		return ret;
	}

	public void purgeDirtyPages( GPPagePosition theDocPos) {
		// delete the front cover images
		deleteFrontCoverImages();
	
		// delete the left and right documents
		deleteAllDocumentsForPosition( theDocPos);

	}
	
	public void deleteAllDocumentsForPosition( GPPagePosition thePos) {
		if (thePos.l_document != null)
			deleteAllContentInDocument(thePos.l_document);
		if (thePos.r_document != null)
			deleteAllContentInDocument(thePos.r_document);
	}
	
	public void deleteFrontCoverImages() {
		Boolean wantL, wantP;
		
		wantL = supportsOrientation(YES);
		wantP = supportsOrientation(NO);
		
		if (wantP) {
			FileUtilities.deleteFileFromDisc(issueFolder, "frontP.jpg");
			FileUtilities.deleteFileFromDisc(issueFolder, "frontP@2x.jpg");
		}
		if (wantL) {
			FileUtilities.deleteFileFromDisc(issueFolder, "frontL.jpg");
			FileUtilities.deleteFileFromDisc(issueFolder, "frontL@2x.jpg");
		}
	}
	
	public static ArrayList<GPEdition> getIssueListFromXML(String source, GPPublication thePub) {
		ArrayList<GPEdition>  array = new ArrayList<GPEdition> ();
		while (true) {
			String stok = "<issue>";
			String etok = "</issue>";
			int elementStart = source.indexOf(stok);
			int elementEnd = source.indexOf(etok);
			if (elementStart == -1)
				break;
			if (elementEnd == -1)
				break;
			String issueStr = source.substring(0, elementEnd+etok.length());
			GPEdition edition = new GPEdition();
			edition.setPicturesFolder(thePub.picturesFolder);
			edition.name = GPDatabase.extractStringParamFromString("issue_name", issueStr) ; 
			edition.descriptionStr = edition.name ;
			edition.issueID = GPDatabase.extractIntParamFromString("issue_id", issueStr); 
			edition.issueStatusID = GPDatabase.extractIntParamFromString("status_id", issueStr); 
			edition.issueNumber = GPDatabase.extractIntParamFromString("issue_number", issueStr); 
			edition.volumeNumber = GPDatabase.extractIntParamFromString("issue_volume", issueStr); 
			edition.ua_number = GPDatabase.extractStringParamFromString("ua_number", issueStr);
			edition.date = GPDatabase.extractStringParamFromString("date", issueStr);
			edition.path = GPDatabase.extractStringParamFromString("path", issueStr) ; 
			edition.pubID = thePub.getPubID(); 
			edition.productID = GPDatabase.extractStringParamFromString("store_id", issueStr); 
			if ((edition.productID == null) || (edition.productID.length() == 0))
				edition.productID = "FREE";
			int ownedVal = GPDatabase.extractIntParamFromString("owned", issueStr);
			if (ownedVal == 1)
				edition.owned = Boolean.TRUE;
			else
				edition.owned = Boolean.FALSE;
			edition.versionNumber= GPDatabase.extractIntParamFromString("version", issueStr);
			edition.supportedReaderVersion  = GPDatabase.extractIntParamFromString("reader_version", issueStr); 
			if (edition.supportedReaderVersion  == -1)
				edition.supportedReaderVersion = 1;
			edition.sizeinbytes = GPDatabase.extractIntParamFromString("size_in_bytes", issueStr); 
			if (edition.sizeinbytes < 0)
				edition.sizeinbytes = 0;
			edition.hires_sizeinbytes = GPDatabase.extractIntParamFromString("hires_size_in_bytes", issueStr);
			if (edition.hires_sizeinbytes < 0)
				edition.hires_sizeinbytes = 0;
			edition.hires_sizeinbytes_jpeg = GPDatabase.extractIntParamFromString("hires_size_in_bytes_jpg", issueStr);
			if (edition.hires_sizeinbytes_jpeg < 0)
				edition.hires_sizeinbytes_jpeg = 0;
			int androidsize = GPDatabase.extractIntParamFromString("android_size_in_bytes", issueStr);
			if (androidsize>0)
				edition.sizeinbytes = androidsize;
			int androidsizehires = GPDatabase.extractIntParamFromString("android_size_in_bytes_hires", issueStr);
			if (androidsizehires>0)
				edition.hires_sizeinbytes_jpeg = androidsizehires;
			
			edition.orientation = GPDatabase.extractIntParamFromString("orientation", issueStr);
			if (edition.orientation == -1)
				edition.orientation = eControlledByApplication;
			int expiredVal = GPDatabase.extractIntParamFromString("expired", issueStr);
			if (expiredVal == 1) {
				edition.expiredIssue = Boolean.TRUE;
			}else {
				edition.expiredIssue = Boolean.FALSE;
			}
			String metadataString = GPDatabase.extractStringParamFromString("metadata", issueStr);
				if (metadataString.startsWith("<![CDATA[")) {
					metadataString = metadataString.substring(9);
				}
				if (metadataString.endsWith("]]>")) {
					metadataString = metadataString.substring(0, metadataString.length()-3);
				}
			edition.metadata = metadataString;
			
			// find the <document> tag 
			int docLoc = issueStr.indexOf("<document>");
			if (docLoc != -1) {
				String docStr = issueStr.substring(docLoc);
				// parse out the documents
				edition.documentList = GPDocument.getDocListFromXML(docStr, edition);
			}
			// put it in the array
			array.add(edition);
			// check to see if the folder exists
			edition.getandCheckIssueFolder();
			// truncate it from the main string
			source = source.substring(elementEnd+etok.length());
			if ( source.length() == 0)
				break;
		}
		return array;
	}

	public static int RefreshMetaDataResultSuccess = 1;  // call successful and updated
	public static int RefreshMetaDataResultTicketExpired = 2;  // logout call was made
	public static int RefreshMetaDataResultFailed = 3; // call failed
	public int refreshIssueMetaData() {
		return refreshIssueMetaData(-1);
	}
	public int refreshIssueMetaData( int featureID) {
		int ret;
		IBaseURLFormatter formatter;
		String urlString;
		String responseStr;
		String pubStr;
		int walkPubID;
		
		formatter = BaseGPApplication.getURLFormatter();
		if (formatter == null) {
			ret = RefreshMetaDataResultFailed;
		}else {
			// build the URL
			urlString = formatter.formatListPubIssuesURL(this.pubID, this.issueID, null, Boolean.FALSE, -1, -1);
			if (urlString == null) {
				ret = RefreshMetaDataResultFailed;
			} else {
				
				if (featureID>0)
					urlString += "&doc_id="+featureID;
				
				// fetch the url
				responseStr = formatter.ExecuteFunction(urlString);
				if (responseStr==null) {
					Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " response null to:" + urlString);
					ret = RefreshMetaDataResultFailed;
				} else if (responseStr.startsWith("-1^")) {
					Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", " Invalid Response notification to GPEdition:" + responseStr);
					ret = RefreshMetaDataResultFailed;
				} else if (responseStr.startsWith("@@~~~~")) {
					Helper.oppLog(Log.DEBUG, "refreshIssueMetadata", "Invalid ticketID, Check that only one device is connected: "+responseStr);
					Intent i = new Intent(BaseStoreViewController.MSG_TYPE);
					i.putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_TICKETEXPIRED);
					BaseGPApplication.getAppContext().sendBroadcast(i);
					ret = RefreshMetaDataResultTicketExpired;
				} else {
					ret = RefreshMetaDataResultFailed;
				
					// walk though all the pubtags until we find the pub matching the pubid.
					while (true) {
						int rangeEnd = responseStr.indexOf(Tokens.pubEndToken);
						if (rangeEnd == NOT_FOUND)
							break;
						pubStr = responseStr.substring(0, rangeEnd);
						walkPubID = GPDatabase.extractIntParamFromString("id", pubStr);
						if (walkPubID == this.pubID) {
							int issueRange = pubStr.indexOf(Tokens.issueStartToken);
							if (issueRange != NOT_FOUND) {
								String issueStr = pubStr.substring(issueRange);
								updateIssueMetaDataFromXML(issueStr);
							}
							ret = RefreshMetaDataResultSuccess;
						}
						if (ret == RefreshMetaDataResultSuccess)
							break;
						else {
							responseStr = responseStr.substring(rangeEnd+Tokens.pubEndToken.length());
							if (responseStr.length() == 0) 
								break;
						}
					}
				}
			}
		}
		return ret;
	}
	
	public void updatePageJumpPositions() {
		ArrayList<jumpAction> tempArray = new ArrayList<jumpAction>();
		
		for (GPDocument walkDoc : documentList) { 
			for (GPTabletAction ta:walkDoc.tabletActionList) { 
				if (ta.getClass() == jumpAction.class) {
					tempArray.add((jumpAction)ta);
				}
			}
		}
		
		for (jumpAction ja : tempArray) {
			int pagePos = findPagePositionByID(ja.jumpToDocID);
			if (pagePos>0)
				ja.jumpToPage = pagePos;
		}
	}
	
	private int findPagePositionByID( int docID) {
		int ret;
		
		if (docID>0) {
			ret = 1;
			for (GPDocument walkDoc : documentList) { 
				try {
					int tdocID = Integer.parseInt(walkDoc.docID);
					if (tdocID == docID)
						return ret;
				}catch (NumberFormatException e) {
					Helper.oppLog( Log.ERROR, TAG, "Unable to parse docid in findPagePositionByID : "+docID);
				}
				ret++;
			}
			ret = 0; // not found
		}else
			ret = -1; // it is a page number so do nothing.
		
		return ret;
	}
	
	public void fetchDocument(GPDocument theDoc, IBaseURLFormatter formatter, boolean wantHiRes, int index) {
			int segment;
			Boolean wantP, wantL, isHiRes;
			// for the local tablet actions.
			wantL = supportsOrientation(YES)&&(theDoc.docType != GPDocument.INDESIGN_PINCHPAGE);
			wantP = supportsOrientation(NO); 
			isHiRes = wantHiRes&&(theDoc.docType != GPDocument.INDESIGN_PINCHPAGE);
			
			// for eSupportsHalf, even numbered pages past the first two skip the landscape content
			if (wantL && wantP && orientation == eSupportsHalf && index > 2 && (index & 1) == 0)
			{
				wantL = NO;
			}
			
			if (theDoc.docType == GPDocument.INDESIGN_BUTTON_BAR || theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
				String buttonFileName = null;
				if (theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
					buttonFileName = String.format("%s_shortcut",theDoc.docID);
				}
				theDoc.getButtonBarPath(false, true, buttonFileName, mDownloadProgress, false);
				
				if (!mFetchedDefaultButtonBarItems) {
					theDoc.getButtonBarPath(false, true, "buttonbar_home", mDownloadProgress, true);
					theDoc.getButtonBarPath(false, true, "buttonbar_contents", mDownloadProgress, true);
					mFetchedDefaultButtonBarItems = true;
				}
			}
			
			// walk through the segments of documents.
			for (segment = 1; (segment <= theDoc.numSegments) && (downloadState != DOWNLOAD_STATE_CANCELLED) ; segment++) {
				// the background
				if (wantP) {
					if (!theDoc.downloadSegmentPath(segment, false, isHiRes, mDownloadProgress))
						downloadFailed = true;
					// first Segment we need a Thumbnail 
					if (segment == 1)
						theDoc.downloadSegmentThumbnailPath(segment, false, isHiRes, mDownloadProgress);
					theDoc.downloadSegmentAndroidPath(segment, false, isHiRes, mDownloadProgress);
				}
				if (wantL) {
					if (!theDoc.downloadSegmentPath(segment, true, isHiRes, mDownloadProgress))
						downloadFailed = true;
					// first Segment we need a Thumbnail 
					if (segment == 1)
						theDoc.downloadSegmentThumbnailPath(segment, true, isHiRes, mDownloadProgress);
					theDoc.downloadSegmentAndroidPath(segment, true, isHiRes, mDownloadProgress);
				}
    			 if (theDoc.tabletActionList != null) {
    				 for (GPTabletAction ta : theDoc.tabletActionList) {
    					 if (downloadState == DOWNLOAD_STATE_CANCELLED)
    						 break;
    					 if (ta.isPlacedOn(segment)) {
    						 // process properly
    						 if (ta.getClass() == stackAction.class) {
    							 stackAction sa = (stackAction) ta;
    							 DownloadStack(segment, wantL, wantP, isHiRes, sa, theDoc);
    						 } else if (ta.getClass() == slideshowAction.class) {
    							 slideshowAction sa = (slideshowAction) ta;
    							 DownloadSlideShowAction(segment, wantL, wantP, sa, theDoc, formatter);
    						 }else if (ta.getClass() == contentScrollerAction.class) {
    							 contentScrollerAction csa = (contentScrollerAction) ta;
    							 DownloadContentScroller(segment, wantL, wantP, isHiRes, csa, theDoc);
    						 }else if (ta.getClass() == overlayAction.class) {
    							 overlayAction oa = (overlayAction) ta;
    							 DownloadOverlayAction(segment, wantL, wantP, isHiRes, oa, theDoc);
    						 } else if (ta.getClass() == videoAction.class) {
    							 videoAction va = (videoAction) ta;
    							 Boolean downloadVideo = YES; 
    							 if (streamVideo && (!va.isForceDownload) && (!BaseGPApplication.forceVideoDownload)) 
    								 downloadVideo = NO;
    							 if (downloadVideo)
    								 DownloadMovieAction(va, theDoc, formatter);
    						 } else if (ta.getClass() == audioAction.class) {
    							 audioAction va = (audioAction) ta;
    							 DownloadAudioAction(va, theDoc, formatter);
    						 } else if (ta.getClass() == widgetAction.class) {
    							 widgetAction wa = (widgetAction) ta;
    							 DownloadWidgetAction(segment, wantL, wantP, wa, theDoc);
    						 } else if (ta.getClass() == revealAction.class) {
    							 revealAction wa = (revealAction) ta;
    							 DownloadRevealAction(segment, wantL, wantP, isHiRes, wa, theDoc);
    						 } else if (ta.getClass() == animationAction.class) {
    							 animationAction wa = (animationAction) ta;
    							 DownloadAnimationPathAction(segment, wantL, wantP, isHiRes, wa, theDoc);
    						 } 
    					 }
    				 }
    			 }
			}
	}

	public int compareIssueDates(GPEdition ed) {
		Date lhs = new Date(this.date);
		Date rhs = new Date(ed.date);
		return (lhs.compareTo(rhs));
	}
	
	public Boolean supportsOrientation(Boolean landscape) {
		Boolean ret;
		if (landscape) {
			if (BaseGPApplication.supportsLandscapeOrientation()) {
				if (orientation == eControlledByApplication)
					ret = Boolean.valueOf(YES);
				else
					ret = Boolean.valueOf((orientation == eSupportsLandscapeOnly)||(orientation == eSupportsBoth) || (orientation ==eSupportsHalf));
			}else
				ret = NO;
			
		}else {
			if (BaseGPApplication.supportsLandscapeOrientation()) {
				if (orientation == eControlledByApplication)
					ret = Boolean.valueOf(YES);
				else
					ret = Boolean.valueOf((orientation == eSupportsPortraitOnly)||(orientation == eSupportsBoth) ||(orientation ==eSupportsHalf) );
			}else
				ret = NO;
		}
		return ret;
	}
	
	private void cleanname() {
		name = name.replaceAll("/", " ");
	}

	private void getandCheckIssueFolder() {
		cleanname();
	   issueFolder = FileUtilities.createFolder(BaseGPApplication.getAppContext(),name);
	}
	
	public void deleteIssueContents() {
		Helper.oppLog(Log.DEBUG, TAG, "Deleted issue contents!");
		File file = new File(issueFolder,"");
		file.delete();
		
		if (documentList != null) {
			for (GPDocument theDoc : documentList) { 
				for (GPTabletAction ta : theDoc.tabletActionList) {
					if (ta.getClass() == slideshowAction.class) {
						slideshowAction ss = (slideshowAction) ta;
						for (GPPicture thePic: ss.pictureList) {						
							if (FileUtilities.fileExists(theDoc.getIssue().getIssueFolder(), thePic.slidePath))
								FileUtilities.deleteFileFromDisc(theDoc.getIssue().getIssueFolder(), thePic.slidePath);
						}
					} else if (ta.getClass() == videoAction.class) {
						videoAction va = (videoAction) ta;
						
						String movieName = null;
						if (va.theVideoFile!=null)
							movieName = va.theVideoFile.getVideoName();
						
						if (getPicturesFolder()!=null && movieName!=null && (FileUtilities.fileExistsAndIsNotZeroBytes(getPicturesFolder(), movieName, Boolean.TRUE)))
							FileUtilities.deleteFileFromDisc(getPicturesFolder(), va.theVideoFile.getVideoName());
					} else if (ta.getClass() == audioAction.class) {
						audioAction va = (audioAction) ta;
						
						String movieName = null;
						if (va.theAudioFile!=null)
							movieName = va.theAudioFile.getVideoName();
						
						if (getPicturesFolder()!=null && movieName!=null && (FileUtilities.fileExistsAndIsNotZeroBytes(getPicturesFolder(), movieName, Boolean.TRUE)))
							FileUtilities.deleteFileFromDisc(getPicturesFolder(), va.theAudioFile.getVideoName());
					}
				}
			}
		}
		someContentDownloaded = NO;
		allContentDownloaded = NO;
		downloadState = DOWNLOAD_STATE_NOT_STARTED;
	}

	private Boolean updateIssueMetaDataFromXML(String source) {
		Boolean ret, foundIt;

		foundIt = Boolean.FALSE;
		
		while (true) {
			int elementStart = source.indexOf(Tokens.issueStartToken);
			int elementEnd = source.indexOf(Tokens.issueEndToken);
			if (elementStart == NOT_FOUND)
				break;
			if (elementEnd == NOT_FOUND)
				break;
			String issueStr = source.substring(0, elementEnd+Tokens.issueEndToken.length());
			int walkIssueID = GPDatabase.extractIntParamFromString("issue_id", issueStr); 
			if (walkIssueID == issueID) {
				name = GPDatabase.extractStringParamFromString("issue_name", issueStr) ; 
				descriptionStr = name ;
				issueStatusID = GPDatabase.extractIntParamFromString("status_id", issueStr); 
				issueNumber = GPDatabase.extractIntParamFromString("issue_number", issueStr); 
				volumeNumber = GPDatabase.extractIntParamFromString("issue_volume", issueStr); 
				ua_number = GPDatabase.extractStringParamFromString("ua_number", issueStr);
				date = GPDatabase.extractStringParamFromString("date", issueStr);
				path = GPDatabase.extractStringParamFromString("path", issueStr) ; 
				productID = GPDatabase.extractStringParamFromString("store_id", issueStr); 
				if ((productID == null) || (productID.length() == 0))
					productID = "FREE";
					int ownedVal = GPDatabase.extractIntParamFromString("owned", issueStr);
					if (ownedVal == 1)
						owned = Boolean.TRUE;
					else
						owned = Boolean.FALSE;
					versionNumber= GPDatabase.extractIntParamFromString("version", issueStr);
					supportedReaderVersion  = GPDatabase.extractIntParamFromString("reader_version", issueStr); 
					if (supportedReaderVersion  == -1)
						supportedReaderVersion = 1;
					sizeinbytes = GPDatabase.extractIntParamFromString("size_in_bytes", issueStr); 
					if (sizeinbytes < 0)
						sizeinbytes = 0;
					hires_sizeinbytes = GPDatabase.extractIntParamFromString("hires_size_in_bytes", issueStr);
					if (hires_sizeinbytes < 0)
						hires_sizeinbytes = 0;
					hires_sizeinbytes_jpeg = GPDatabase.extractIntParamFromString("hires_size_in_bytes_jpg", issueStr);
					if (hires_sizeinbytes_jpeg < 0)
						hires_sizeinbytes_jpeg = 0;
					int androidsize = GPDatabase.extractIntParamFromString("android_size_in_bytes", issueStr);
					if (androidsize>0)
						sizeinbytes = androidsize;
					int androidsizehires = GPDatabase.extractIntParamFromString("android_size_in_bytes_hires", issueStr);
					if (androidsizehires>0)
						hires_sizeinbytes_jpeg = androidsizehires;
					
					orientation = GPDatabase.extractIntParamFromString("orientation", issueStr);
					if (orientation == -1)
						orientation = eControlledByApplication;
					int expiredVal = GPDatabase.extractIntParamFromString("expired", issueStr);
					if (expiredVal == 1) {
						expiredIssue = Boolean.TRUE;
					}else {
						expiredIssue = Boolean.FALSE;
					}
					String metadataString = GPDatabase.extractStringParamFromString("metadata", issueStr);
					if (metadataString.startsWith("<![CDATA[")) {
						metadataString = metadataString.substring(9);
					}
					if (metadataString.endsWith("]]>")) {
						metadataString = metadataString.substring(0, metadataString.length()-3);
					}
					metadata = metadataString;
				int docRange = issueStr.indexOf(Tokens.docStartToken);
				if (docRange != NOT_FOUND) {
					String docStr = issueStr.substring(docRange);
					documentList = GPDocument.getDocListFromXML(docStr, this);
				}
				getandCheckIssueFolder();
				foundIt = Boolean.TRUE;
			} 
			if (!foundIt) {
				source = source.substring(elementEnd+Tokens.issueEndToken.length());
			}
			if (foundIt||(source.length()==0))
				break;
		
		}
		
		ret = foundIt;
		
		return ret;

	}

	public boolean supportsHiResJPEGContent() {
		boolean useHiRes;
	
		useHiRes = NO;
		
		if (!BaseGPApplication.FORCE_LORES_CONTENT) {
			if (BaseGPApplication.FORCE_HIRES_CONTENT) {
				useHiRes = YES;
			}
			else 
			{
				float screenDensity = BaseGPApplication.getAppContext().getResources().getDisplayMetrics().density;
				if (screenDensity > BaseGPApplication.HIRES_DENSITY_TRIGGER) 
				{
					if (hires_sizeinbytes_jpeg > 0)
						useHiRes = YES;
					else
						useHiRes = BaseGPApplication.usehirescontent;
				}
				else 
				{
					useHiRes = NO;
				}
			}
		}
		
		return useHiRes;
	}
	
	private GPDownloadProgress mDownloadProgress = null;

	public String downloadIssue(IThreaded handle, boolean isUpdate) {
		
		mDownloadProgress = new GPDownloadProgress(handle);
		
		mDownloadProgress.start();
		downloading = Boolean.valueOf(YES);
		
		if (documentList == null || documentList.size() == 0) {
			if (refreshIssueMetaData() != RefreshMetaDataResultSuccess) {
				if (mDownloadProgress!=null) {
					mDownloadProgress.finish();
					mDownloadProgress = null;
				}
				if (refreshIssueMetaData() != RefreshMetaDataResultTicketExpired)
					return "An error ocurred while fetching the issue " + name + ". Please check your internet connection and try again.";
				else {
					return "You have been logged out : please log in";
				}
			}
		} else if (isUpdate) {
			if (!updateIssue()) {
				return "An error ocurred while fetching the issue " + name + ". Please check your internet connection and try again.";
				
			}
		}
		
		
		if (mDownloadProgress!=null)
			mDownloadProgress.setbytesToDownload(getCorrectIssueSize());
		
		doThreadedDownload();

		if (mDownloadProgress != null) {
			mDownloadProgress.finish();
			mDownloadProgress.reportDownloadActivity();
			mDownloadProgress = null;
		}
		return "";
	}
	
	public void askForProgress() {
		if (mDownloadProgress!=null)
			mDownloadProgress.postProgress();
	}
	
	public Boolean IsCancelled() {
		Boolean ret;
		
		if (downloadState == DOWNLOAD_STATE_CANCELLED) {
			ret = true;
			downloading = Boolean.FALSE;
		}
		else
			ret = false;
		
		return ret;
	}

	private Boolean mFetchedDefaultButtonBarItems = NO;
	
	public void doThreadedDownload() {
		Helper.oppLog(Log.DEBUG, TAG, "Kicking off download");
		int index;
		// Create the issue folder if necessary
		boolean wantHiRes = supportsHiResJPEGContent();
		
		if (!isSingleFeatureChannelIssue)
			getandCheckIssueFolder();
		IBaseURLFormatter formatter = BaseGPApplication.getURLFormatter();
		ArrayList<GPDocument> processArray;
		// !!!: locking on documentList
		synchronized (documentList) {
			processArray = documentList;
		}
		mFetchedDefaultButtonBarItems = false;
		index = 0;
		for (GPDocument theDoc : processArray) {
			if (IsCancelled())
				return;

			++index;
			fetchDocument(theDoc, formatter, wantHiRes, theDoc.docType == GPDocument.INDESIGN_BUTTON_BAR ? 1 : index);
			
			// check for cancel here.
			if (IsCancelled())
				return;
		}
		
		// downloadState, may be 'cancelled' at this point.
		fetchECommerceBasket(formatter);
		if (downloadState == DOWNLOAD_STATE_IN_PROGRESS) {
			// didnt get cancelled
			if ((mDownloadProgress!=null) && (mDownloadProgress.getFailedCount()>0)) {
				downloadState = DOWNLOAD_STATE_CANCELLED;
			} else {
				downloadState = DOWNLOAD_STATE_COMPLETED;
	
				if(formatter != null && !isSingleFeatureChannelIssue) {
					formatter.notifyDownloadState(this.pubID, this.issueID, false);
					((BaseStoreViewController) BaseStoreViewController.storeContext).IssueDownloaded(this);
				}
			}
		} else if (downloadState != DOWNLOAD_STATE_COMPLETED) {
			downloadState = DOWNLOAD_STATE_CANCELLED;
		}
		if (!isSingleFeatureChannelIssue) {
			Intent i = new Intent(BaseStoreViewController.MSG_TYPE).putExtra(MessageTypes.MSG_TYPE, MessageTypes.MSG_STORE_REFRESH);
			BaseGPApplication.getAppContext().sendBroadcast(i);
		}
	}

	private void DownloadStack(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, stackAction sa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
																															
		placed_landscape = wantL ? sa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? sa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		
		// don't bother with the close button, there should be nothing in it
											// as it is system supplied.
		if (!sa.name.equalsIgnoreCase("close") && !sa.name.equalsIgnoreCase("layerclose")) {
			for (GPTabletActionPlacement pl : sa.tabletActionPlacementList) {
				String  placedActionLayer = pl.layername;
				if (placed_landscape) {
					if (!DownloadHelper.downloadLayerPath(segment, true, wantHiRes, placedActionLayer, sa.layerName, theDoc, mDownloadProgress)) {
						downloadFailed = true;
					}
				}
				if (placed_portrait) {
					if (!DownloadHelper.downloadLayerPath(segment, false, wantHiRes, placedActionLayer, sa.layerName, theDoc, mDownloadProgress)) {
						downloadFailed = true;
					}
				}
			}
		}
	}
	
	private void DownloadContentScroller(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, contentScrollerAction csa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
		
		placed_landscape = wantL ?  csa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? csa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		
		if (placed_landscape) {
			if (!DownloadHelper.downloadContentScrollerLayer(segment, true, wantHiRes, csa.layerName, csa.transparentBackground, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
		if (placed_portrait) {
			if (!DownloadHelper.downloadContentScrollerLayer(segment, false, wantHiRes, csa.layerName, csa.transparentBackground, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}
	
	private void DownloadOverlayAction(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, overlayAction oa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
		
		placed_landscape = wantL ?  oa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? oa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		
		if (placed_landscape) {
			if (!DownloadHelper.downloadOverlayLayer(segment, true, wantHiRes, oa.jpegContent, oa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
		if (placed_portrait) {
			if (!DownloadHelper.downloadOverlayLayer(segment, false, wantHiRes, oa.jpegContent, oa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}
	
	private void DownloadWidgetAction(int segment, Boolean wantL, Boolean wantP, widgetAction wa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
		placed_landscape = wantL ?  wa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? wa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		if (placed_landscape || placed_portrait) {
			if (!DownloadHelper.downloadWidget(wa, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}
	
	private void DownloadSlideShowAction(int segment, Boolean wantL, Boolean wantP, slideshowAction sa, GPDocument theDoc, IBaseURLFormatter formatter) {
		Boolean placed_landscape;
		Boolean placed_portrait;
		placed_landscape = wantL ? sa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? sa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		if (placed_landscape || placed_portrait) {
			if (!DownloadHelper.downloadSlideShowPics(sa, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}
	
	private void DownloadMovieAction(videoAction ta, GPDocument theDoc, IBaseURLFormatter formatter) {
		Boolean downloadVideo = YES; 
		if (streamVideo && (!ta.isForceDownload) && (!BaseGPApplication.forceVideoDownload))
		   downloadVideo = NO;
		  // we don't want to download the video locally and we are streaming the video
		if (downloadVideo) {
		   if (ta.theVideoFile!=null)
			   ta.theVideoFile.downloadVideo(BaseGPApplication.getURLFormatter(), picturesFolder, mDownloadProgress);
		}
	}
	private void DownloadAudioAction(audioAction ta, GPDocument theDoc, IBaseURLFormatter formatter) {
		if (ta.theAudioFile!=null)
		   ta.theAudioFile.downloadVideo(BaseGPApplication.getURLFormatter(), picturesFolder, mDownloadProgress);
	}
	private void DownloadAnimationPathAction(int segment, Boolean wantL, Boolean wantP, Boolean wantHiRes, animationAction apa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
		
		placed_landscape = wantL ?  apa.isPlacedOn(segment, Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ?  apa.isPlacedOn(segment, Boolean.valueOf(NO)) : NO;
		
		if (placed_landscape) {
			if (!DownloadHelper.downloadOverlayLayer(segment, true, wantHiRes, !apa.transparentBackground, apa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
		
		if (placed_portrait) {
			if (!DownloadHelper.downloadOverlayLayer(segment, false, wantHiRes, !apa.transparentBackground, apa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}
	
	private void DownloadRevealAction(int segment, boolean wantL, boolean wantP, boolean wantHiRes, revealAction wa, GPDocument theDoc) {
		Boolean placed_landscape, placed_portrait;
		
		placed_landscape = wantL ? wa.isPlacedOn(segment,	Boolean.valueOf(YES)) : NO;
		placed_portrait = wantP ? wa.isPlacedOn(segment, Boolean.valueOf(NO)): NO;
		
		if (placed_landscape) {
			if (!DownloadHelper.downloadRevealLayer("-obscure", segment, true, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
			if (!DownloadHelper.downloadRevealLayer("-reveal", segment, true, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
		
		if (placed_portrait) {
			if (!DownloadHelper.downloadRevealLayer("-obscure", segment, false, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
			if (!DownloadHelper.downloadRevealLayer("-reveal", segment, false, wantHiRes, wa.contentLayer, theDoc, mDownloadProgress)) {
				downloadFailed = true;
			}
		}
	}

	private void fetchECommerceBasket(IBaseURLFormatter formatter) {
	}
	
	public int getCorrectIssueSize() {
		int issueBytes;
		if ((hires_sizeinbytes_jpeg>0)&&(supportsHiResJPEGContent()))
			issueBytes = hires_sizeinbytes_jpeg; 
		else 
			issueBytes = sizeinbytes;
		return issueBytes;
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// a serialisation version tag comes first to tell which fields follow
		serializationVersion = SERIALIZATION_VERSION;
		oos.writeObject(serializationVersion);
		
		oos.writeObject(issueID);
		oos.writeObject(name);
		oos.writeObject(date);
		oos.writeObject(path);
		oos.writeObject(issueFolder);
		oos.writeObject(downloadState);
		oos.writeObject(info);
		oos.writeObject(streamVideo);
		oos.writeObject(documentList);
		oos.writeObject(productID);
		oos.writeObject(pubID);
		oos.writeObject(versionNumber);
		oos.writeObject(supportedReaderVersion );
		oos.writeObject(sizeinbytes);
		oos.writeObject(orientation);
		oos.writeObject(getPicturesFolder());
		oos.writeObject(purchased);
		if (serializationVersion > 1) {
			oos.writeObject(productList);
			oos.writeObject(isNew);
			oos.writeObject(issueNumber);
			oos.writeObject(volumeNumber);
			oos.writeObject(issueStatusID);
			oos.writeObject(ua_number);
			oos.writeObject(hires_sizeinbytes);
			oos.writeObject(metadata);
			oos.writeObject(allContentDownloaded);
			oos.writeObject(someContentDownloaded);
		}
		if (serializationVersion > 12) {
			oos.writeObject(hires_sizeinbytes_jpeg);
		} 
		if (serializationVersion > 13) {
			oos.writeObject(hasbeenread);
		}
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		versionNumber = 1;
		supportedReaderVersion = 1;
		sizeinbytes = 0;
		orientation = eControlledByApplication;
		isNew = false;
		issueStatusID = ISSUE_STATUS_PUBLISHED; // so we are backwards compatible

		// first read the version
		serializationVersion = (Integer)ois.readObject();
		
		issueID = (Integer)ois.readObject();
		name = (String) ois.readObject();
		date = (String) ois.readObject();
		path = (String) ois.readObject();
		issueFolder = (String) ois.readObject();
		downloadState = (Integer) ois.readObject();
		info = (downloadInfo)ois.readObject();
		streamVideo = (Boolean)ois.readObject();
		documentList = (ArrayList<GPDocument>)ois.readObject();
		for (GPDocument theDoc : documentList) { 
			theDoc.setIssue(this);
		}
		productID = (String) ois.readObject();
		pubID = (Integer)ois.readObject();
		versionNumber = (Integer)ois.readObject();
		supportedReaderVersion = (Integer)ois.readObject();
		sizeinbytes = (Integer)ois.readObject();
		orientation = (Integer)ois.readObject();
		setPicturesFolder((String)ois.readObject());
		purchased = (Boolean)ois.readObject();
		if (serializationVersion > 1) {
			productList = (ArrayList<GPProduct>)ois.readObject();
			isNew = (Boolean)ois.readObject();
			issueNumber = (Integer) ois.readObject();
			volumeNumber = (Integer) ois.readObject();
			issueStatusID = (Integer) ois.readObject();
			ua_number = (String) ois.readObject();
			hires_sizeinbytes = (Integer) ois.readObject();
			metadata = (String) ois.readObject();
			allContentDownloaded = (Boolean)ois.readObject();
			someContentDownloaded = (Boolean)ois.readObject();
		}
		if (serializationVersion > 12) {
			hires_sizeinbytes_jpeg = (Integer) ois.readObject();
		}
		if (serializationVersion > 13) {
			hasbeenread = (Boolean)ois.readObject();
		}
		descriptionStr= name;
	}
	

	// Delete the docments content when updating and deleting
	public void deleteAllContentInDocument(GPDocument theDoc) {
		Boolean wantL, wantP;
		int segment;
		wantL = supportsOrientation(YES);
		wantP = supportsOrientation(NO);

		for (segment = 1; segment <= theDoc.numSegments; segment++) {
			// the background
			if (wantL)
				theDoc.deleteSegmentPath(segment, YES);
			if (wantP)
				theDoc.deleteSegmentPath(segment, NO);
			
			if (theDoc.docType == GPDocument.INDESIGN_BUTTON_BAR || theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
				String buttonFileName = null;
				if (theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
					buttonFileName = String.format("%s_shortcut",theDoc.docID);
				}
				theDoc.deleteButtonBarPath(buttonFileName);
				theDoc.deleteButtonBarPath("buttonbar_home");
				theDoc.deleteButtonBarPath("buttonbar_contents");
			}

			for (GPTabletAction ta : theDoc.tabletActionList) {
				if (ta.isPlacedOn(segment)) {
					if (ta.getClass() == stackAction.class) {
						boolean placed_landscape, placed_portrait, isClose;
						placed_landscape = wantL ? ta.isPlacedOn(segment, YES) : NO;
						placed_portrait = wantP ? ta.isPlacedOn(segment, NO) : NO;
						stackAction sa = (stackAction) ta;

						int result = sa.name.toUpperCase().indexOf("Close".toUpperCase());
						isClose = (result != -1);
						
						if (!isClose) {
							for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
								String placedActionLayer = pl.layername;
								if ((placedActionLayer != null) && (placedActionLayer.length() > 0)) {
									if (placed_landscape) {
										theDoc.deleteLayerPath(segment, YES,
												placedActionLayer, sa.layerName);
									}
									if (placed_portrait) {
										theDoc.deleteLayerPath(segment, NO,
												placedActionLayer, sa.layerName);
									}								
								} else {
									if (placed_landscape) {
										theDoc.deleteLayerPath(segment, YES,
												sa.layerName, null);
									}
									if (placed_portrait) {
										theDoc.deleteLayerPath(segment, NO,
												sa.layerName, null);
									}
								}
							}						
						}
					} else if (ta.getClass() == slideshowAction.class) {
						slideshowAction  sa = (slideshowAction) ta;
						sa.deletePicture(getPicturesFolder());
					} else if (ta.getClass() == contentScrollerAction.class) {
						contentScrollerAction  csa = (contentScrollerAction) ta;
						csa.deleteContent(theDoc);
					} else if (ta.getClass() == overlayAction.class) {
						overlayAction  oa = (overlayAction) ta;
						oa.deleteContent(theDoc);
					} else if (ta.getClass() == audioAction.class) {
						audioAction  aa = (audioAction) ta;
						if (aa.theAudioFile!=null)
							aa.theAudioFile.delete(getPicturesFolder());
					} else if (ta.getClass() == videoAction.class) {
						videoAction  va = (videoAction) ta;
						if (va.theVideoFile!=null)
							va.theVideoFile.delete(getPicturesFolder());
					} else if (ta.getClass() == widgetAction.class) {
						widgetAction  wa = (widgetAction) ta;
						wa.deleteWidget(theDoc);
					} else if (ta.getClass() == revealAction.class) {
						revealAction  wa = (revealAction) ta;
						wa.deleteReveal(theDoc);
					} else if (ta.getClass() == animationAction.class) {
						animationAction  wa = (animationAction) ta;
						wa.deleteAnimationPath(theDoc);
					}
				}
			}
		}

			
	}
	
	// Copy all of the document's content to the scrapbook
	public void copyAllDocumentToScrapbook(GPDocument theDoc) {
		Boolean wantL, wantP;
		int segment;
		wantL = supportsOrientation(YES);
		wantP = supportsOrientation(NO);

		for (segment = 1; segment <= theDoc.numSegments; segment++) {
			// the background
			if (wantL)
				theDoc.makeCopySegmentPath(segment, YES);
			if (wantP)
				theDoc.makeCopySegmentPath(segment, NO);

			if (theDoc.docType == GPDocument.INDESIGN_BUTTON_BAR || theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
				String buttonFileName = null;
				if (theDoc.docType == GPDocument.INDESIGN_SHORTCUT) {
					buttonFileName = String.format("%s_shortcut",theDoc.docID);
				}
				theDoc.makeCopyButtonBarPath(buttonFileName);
			}
			
			theDoc.makeCopyButtonBarPath("buttonbar_home");
			theDoc.makeCopyButtonBarPath("buttonbar_contents");

			for (GPTabletAction ta : theDoc.tabletActionList) {
				if (ta.isPlacedOn(segment)) {
					if (ta.getClass() == stackAction.class) {
						boolean placed_landscape, placed_portrait, isClose;
						placed_landscape = wantL ? ta.isPlacedOn(segment, YES) : NO;
						placed_portrait = wantP ? ta.isPlacedOn(segment, NO) : NO;
						stackAction sa = (stackAction) ta;

						int result = sa.name.toUpperCase().indexOf("Close".toUpperCase());
						isClose = (result != -1);
						
						if (!isClose) {
							for (GPTabletActionPlacement pl : ta.tabletActionPlacementList) {
								String placedActionLayer = pl.layername;
								if ((placedActionLayer != null) && (placedActionLayer.length() > 0)) {
									if (placed_landscape) {
										theDoc.makeCopyLayerPath(segment, YES,
												placedActionLayer, sa.layerName);
									}
									if (placed_portrait) {
										theDoc.makeCopyLayerPath(segment, NO,
												placedActionLayer, sa.layerName);
									}								
								} else {
									if (placed_landscape) {
										theDoc.makeCopyLayerPath(segment, YES,
												sa.layerName, null);
									}
									if (placed_portrait) {
										theDoc.makeCopyLayerPath(segment, NO,
												sa.layerName, null);
									}
								}
							}						
						}
					} else if (ta.getClass() == slideshowAction.class) {
						slideshowAction  sa = (slideshowAction) ta;
						sa.makeCopyPictureToScrapbook();
					} else if (ta.getClass() == contentScrollerAction.class) {
						contentScrollerAction  csa = (contentScrollerAction) ta;
						csa.makeCopyContentToScrapbook(theDoc);
					} else if (ta.getClass() == overlayAction.class) {
						overlayAction  oa = (overlayAction) ta;
						oa.makeCopyContentToScrapbook(theDoc);
					} else if (ta.getClass() == audioAction.class) {
						audioAction  aa = (audioAction) ta;
						if (aa.theAudioFile!=null)
							aa.theAudioFile.makeCopyToScrapbook();
					} else if (ta.getClass() == videoAction.class) {
						videoAction  va = (videoAction) ta;
						if (va.theVideoFile!=null)
							va.theVideoFile.makeCopyToScrapbook();
					} else if (ta.getClass() == widgetAction.class) {
						widgetAction  wa = (widgetAction) ta;
						wa.makeCopyWidgetToScrapbook(theDoc);
					} else if (ta.getClass() == revealAction.class) {
						revealAction  wa = (revealAction) ta;
						wa.makeCopyRevealToScrapbook(theDoc);
					} else if (ta.getClass() == animationAction.class) {
						animationAction  wa = (animationAction) ta;
						wa.makeCopyAnimationPathToScrapbook(theDoc);
					}
				}
			}
		}

			
	}
	public String getPicturesFolder() {
		if ((picturesFolder!=null) && (picturesFolder.length()>0))
			return picturesFolder;
		else
			return BaseGPApplication.getPicturesFolder();
	}
	public void setPicturesFolder(String picturesFolder) {
		this.picturesFolder = picturesFolder;
	}

	//Update Current Issue
	public boolean updateIssue() {
		boolean ret = false;
		GPEdition newIssue = new GPEdition();
		newIssue.issueID = this.issueID;
		newIssue.pubID = this.pubID;

		if (newIssue.refreshIssueMetaData() == RefreshMetaDataResultSuccess) {
			if (newIssue.versionNumber != this.versionNumber) {
				
				deleteFrontCoverImages();
				
				for (GPDocument newDoc : newIssue.documentList) {
					for (GPDocument oldDoc : this.documentList) {
						if (newDoc.docID.equalsIgnoreCase(oldDoc.docID)) {
							if (newDoc.documentVersion != oldDoc.documentVersion) {
								deleteAllContentInDocument(oldDoc);
								break;							
							}
						}
					}
				}

				for (GPDocument oldDoc : this.documentList) {
					boolean foundDoc = false;
					for (GPDocument newDoc : newIssue.documentList) {
						if (oldDoc.docID.equalsIgnoreCase(newDoc.docID)) {
							foundDoc = true;
							break;
						}
					}
					if (!foundDoc) {
						deleteAllContentInDocument(oldDoc);
					}
				}
				
				// Update meta data
				this.refreshIssueMetaData();
				
				// reset hasChanged to allow checking for updates again
				this.hasChanged = false;			
				
			}
			ret = true;
		}
		return ret; 
	}
}
