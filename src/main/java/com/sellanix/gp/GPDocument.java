package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.GPTabletAction;
import com.sellanix.actions.GPTabletActionPlacement;
import com.sellanix.actions.stackAction;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.database_access.IBaseURLFormatter;
import com.sellanix.image_utilities.SimpleImageInfo;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GPDocument implements Serializable {

	static final long serialVersionUID = 1L;
	private static final int SERIALIZATION_VERSION = 4;
	public static final int UNKNOWN = 0;
	public static final int INDESIGN_PLANNED = 1;
	public static final int INDESIGN_BUTTON_BAR = 2;
	public static final int INDESIGN_MISC = 3;
	public static final int INDESIGN_ADVERT = 4;
	public static final int INDESIGN_PINCHPAGE = 5;
	public static final int INDESIGN_SHORTCUT = 6;
	public static String TAG = "com.sellanix.gp.GPDocument";

	public String docName;
	public String docID;
	public int numSegments;
	public String path;
	public int pageNumber;
	private int sectionID;
	public int docType;
	public GPEdition issue;
	public ArrayList<GPTabletAction> tabletActionList = new ArrayList<>();
	private int serializationVersion;
	public int l_startSegment;
	public boolean isDirty = false;
	private static final Boolean YES = true;
	private static final Boolean NO = false;
	public String sectionName;
	public Integer sectionColour;
	public int documentVersion;

	private void writeObject(ObjectOutputStream oos) throws IOException {
		serializationVersion = SERIALIZATION_VERSION;
		oos.writeObject(Integer.valueOf(serializationVersion));
		oos.writeObject(docID);
		oos.writeObject(path);
		oos.writeObject(Integer.valueOf(numSegments));
		oos.writeObject(Integer.valueOf(pageNumber));
		oos.writeObject(docName);
		oos.writeObject(tabletActionList);
		oos.writeObject(Integer.valueOf(docType));
		oos.writeObject(sectionName);
		oos.writeObject(sectionColour);
		oos.writeObject(issue);
		oos.writeObject(Integer.valueOf(documentVersion));
	}

	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// default initialize
		docType = INDESIGN_PLANNED;

		serializationVersion = (Integer)ois.readObject();
		docID = (String)ois.readObject();
		path = (String)ois.readObject();
		numSegments = (Integer)ois.readObject();
		pageNumber = (Integer)ois.readObject();
		docName = (String)ois.readObject();
		tabletActionList = (ArrayList<GPTabletAction>)ois.readObject();
		if(serializationVersion > 1) {
			docType = (Integer)ois.readObject();
		}
		if(serializationVersion > 2) {
			sectionName = (String)ois.readObject();
			sectionColour = (Integer)ois.readObject();
			issue = (GPEdition)ois.readObject();
		}
		if(serializationVersion > 3) {
			documentVersion = (Integer)ois.readObject();
		}
	}

	
	public static String removeExtension(String s) {

		String separator = System.getProperty("file.separator");
		String filename;

		// Remove the path upto the filename.
		int lastSeparatorIndex = s.lastIndexOf(separator);
		if (lastSeparatorIndex == -1) {
			filename = s;
		} else {
			filename = s.substring(lastSeparatorIndex + 1);
		}

		// Remove the extension.
		int extensionIndex = filename.lastIndexOf(".");
		if (extensionIndex == -1)
			return filename;

		return filename.substring(0, extensionIndex);
	}

	// fetch the zip of a widget unless it already exists on disc
	public void getWidget(final String widgetName, final Boolean downloadMissing, final GPDownloadProgress progress) {

		String lastStr = String.format("%s.zip", widgetName);

		String strSavePath = String.format("%s/%s", this.issue.issueFolder, lastStr);

		long size = FileUtilities.fileExistsWithSize(strSavePath, YES);

		// Check if resource already exists
		if (size > 0) {

			Helper.oppLog(Log.DEBUG, TAG, String.format("Already Fetched url: %s", lastStr) ); 
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, lastStr);
			}
		} else if (downloadMissing) {
			IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
			if (url_formatter != null) {
				String url_format_str = url_formatter.formatDocumentURL(lastStr, path, issue.pubID, issue.issueID);

				Helper.oppLog(Log.DEBUG, TAG, String.format("Fetching url: %s", url_format_str));

				FileUtilities.FileToStorage(url_format_str, strSavePath, progress, false);
			}
		}

	}

	public String getSegmentPathWithPDF(int segmentNumber, boolean landscape, boolean getPDF, boolean getHighRes) {

		String layerAppendage = "-P";
		String ext = ".jpg";
		if (landscape)
			layerAppendage = "-L";
		if (getPDF) {
			ext = ".pdf";
		} else if (getHighRes) {
			ext = "@2x.jpg";
		}
		String filename = String.format("d%s-s%d%s%s", docID, segmentNumber, layerAppendage, ext);

		return filename;
	}

	public String getOverlayPathWithPDF(int segmentNumber, String overlayID, boolean landscape, boolean getPDF,
			boolean getHighRes, boolean getJPEG) {

		String layerAppendage = "-P";
		String ext = "";

		if (landscape)
			layerAppendage = "-L";

		if (getPDF)
			ext = ".pdf";
		else if (getHighRes)
			if (getJPEG)
				ext = "@2x.jpg";
			else
				ext = "@2x.png";
		else if(getJPEG)
			ext = ".jpg";
		else
			ext = ".png";
		
		String filename = String.format("d%s-s%d%s-%s%s", docID, segmentNumber, layerAppendage, overlayID, ext);

		return filename;
	}

	public String getAnimationImagePath(int segmentNumber, String animationID, boolean landscape, boolean getHighRes) {

		String layerAppendage = "-P";

		if (landscape) {

			layerAppendage = "-L";
		}

		String ext = ".png";
		if (getHighRes)
			ext = "@2x.png";

		String filename = String.format("d%s-s%d%s-%s%s", docID, segmentNumber, layerAppendage, animationID, ext);
		return filename;
	}

	public String getLayerPathWithPDF(int segmentNumber, boolean landscape, String contentLayer, String obscureLayer,
			boolean getPDF, boolean getHighRes) {

		String suffix = "";
		String layerAppendage = "-P";

		if (landscape) {
			layerAppendage = "-L";
		}

		suffix = ".jpg";
		if (getHighRes)
			suffix = "@2x.jpg";

		if (getPDF)
			suffix = ".pdf";

		String lastStr = null;

		// nested background requested
		if (contentLayer != null && contentLayer.length() >= 1) {

			if (obscureLayer != null && obscureLayer.length() >= 1) {
				lastStr = String.format("d%s-s%d%s-%s.%s%s", docID, segmentNumber, layerAppendage, contentLayer,
						obscureLayer, suffix);
			} else {
				lastStr = String.format("d%s-s%d%s-%s%s", docID, segmentNumber, layerAppendage, contentLayer, suffix);
			}

		} else {
			lastStr = String.format("d%s-s%d%s%s", docID, segmentNumber, layerAppendage, suffix);
		}

		return lastStr;
	}

	public Bitmap getButtonBarPath(final boolean returnImage,
			final boolean downloadIfRequired, final String buttonPath, final GPDownloadProgress progress, final boolean canSkip) {
		String lastStr;
		String hiResPath;
		Bitmap img = null;
		long size;
		String strSavePath;
		String hiResSavePath;
		if (buttonPath == null) {
			lastStr = String.format("%s_buttonbar.png", this.docID);
			hiResPath = String.format("%s_buttonbar@2x.png", this.docID);
		} else {
			lastStr = String.format("%s.png", buttonPath);
			hiResPath = String.format("%s@2x.png", buttonPath);
		}

		strSavePath = String.format("%s/%s", this.issue.issueFolder,
				lastStr);
		hiResSavePath = String.format("%s/%s", this.issue.issueFolder,
				hiResPath);

		size = FileUtilities.fileExistsWithSize(hiResSavePath, YES);
		
		if (size > 0) {

			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, hiResPath);
			}
			
			if(returnImage) {

				img = FileUtilities.loadImageFromDisc(hiResSavePath);

			}
		}
		else {
			if(downloadIfRequired) {
	
				IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
				if(url_formatter  != null)
				{
					String url_format_str = url_formatter.formatDocumentURL(hiResPath, this.path, this.issue.pubID, this.issue.issueID);
					
					Helper.oppLog(Log.INFO, TAG, "Fetching url: " + url_format_str);
	
					img = FileUtilities.LoadBMPFromCloud(url_format_str, hiResSavePath, progress, canSkip);
				}
			}
		}
		
		size = FileUtilities.fileExistsWithSize(strSavePath, YES);
		if (size > 0) {

			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, lastStr);
			}
			
			// fall back to the low resolution image if no high resolution one was loaded
			if(returnImage && img == null)
			{

				img = FileUtilities.loadImageFromDisc(strSavePath);
			}
			return img;
		} 
		else 
		{
			if(downloadIfRequired) {
	
				IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
				if(url_formatter != null)
				{	
					String url_format_str = url_formatter.formatDocumentURL(lastStr, this.path, this.issue.pubID, this.issue.issueID);
					
					Helper.oppLog(Log.INFO, TAG, "Fetching url: " + url_format_str);
	
					img = FileUtilities.LoadBMPFromCloud(url_format_str, strSavePath, progress, canSkip);
				}
			}
		}
		
		return img;
	}
	
	public Bitmap getButtonBarIcon(String buttonPath)
	{
		String filename;
		if (buttonPath == null) {
			filename = String.format("%s_buttonbar.png", this.docID);
		} else {
			filename = buttonPath;
		}
		
		String saveFilename = String.format("%s/%s", this.issue.issueFolder, filename);
		
		String stem = (String) saveFilename.subSequence(saveFilename.length() - 4,saveFilename.length());
		String hiResSaveFilename = saveFilename.substring(0,saveFilename.length() - 4) + "@2x" + stem;
		
		Bitmap hiResBMP = null;
		
		if(FileUtilities.fileExistsAndIsNotZeroBytes(hiResSaveFilename, YES)) {
			hiResBMP = FileUtilities.loadImageFromDisc(hiResSaveFilename);
			return hiResBMP;
		}
		else if(FileUtilities.fileExistsAndIsNotZeroBytes(saveFilename, YES)) { //no hi res, so we go lo res
			hiResBMP = FileUtilities.loadImageFromDisc(saveFilename);
			return hiResBMP;
		}
		
		return null;
	}
	
	// see if a segment image exists on disc and is not zero bytes, otherwise
	// download it; returns false if the download failed
	public Boolean downloadSegmentPath(int segmentNumber, Boolean landscape, Boolean hiRes, GPDownloadProgress progress) {

		String ext = ".jpg";

		if (hiRes)
			ext = "@2x.jpg";

		String orientationStr = "-P";

		if (landscape)
			orientationStr = "-L";

		String sGpsFilename = "d" + this.docID + "-s" + Integer.toString(segmentNumber) + orientationStr + ext;

		long size = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				sGpsFilename, Boolean.valueOf(true));

		if (size > 0)
		{
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, sGpsFilename);
			}
			return true;
		}
		else {

			IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
			String strBaseZipFileURL = url_formatter.formatDocumentURL(sGpsFilename, this.path, this.issue.getPubID(),
					this.issue.getIssueID());

			Boolean res = FileUtilities.streamFileFromCloudToStorage(strBaseZipFileURL, this.issue.getIssueFolder(),
					sGpsFilename, "GPDocument:downloadSegmentPath", progress, false);

			if(res == false)
			{
				Helper.oppLog(Log.DEBUG, TAG,"Download Failed");
				return false;
			}
			return true;
		}

	}

	// simply return the Segment path given a segment number, landscape
	// orientation, portrait orientation and a flag to indicate that we want a high resolution image
	public String getSegmentFilePath(int segmentNumber, Boolean landscape, Boolean hiRes) {

		String filename;

		String ext = ".jpg";

		if (hiRes)
			ext = "@2x.jpg";

		String orientationStr = "-P";

		if (landscape)
			orientationStr = "-L";

		filename = "d" + this.docID + "-s" + Integer.toString(segmentNumber) + orientationStr + ext;

		return filename;
	}

	public Boolean downloadSegmentThumbnailPath(int segmentNumber, Boolean landscape, Boolean hiRes, GPDownloadProgress progress) {
		return downloadSegmentNamedItemPath(segmentNumber, landscape, hiRes, progress,"Thumbnail");
	}
	
	public Boolean downloadSegmentAndroidPath(int segmentNumber, Boolean landscape, Boolean hiRes, GPDownloadProgress progress) {
		return downloadSegmentNamedItemPath(segmentNumber, landscape, hiRes, progress,"Android");
	}
	
	// see if a named segment image exists on disc and is not zero bytes, otherwise
	// download it; returns false if the download failed
	public Boolean downloadSegmentNamedItemPath(int segmentNumber, Boolean landscape, Boolean hiRes, GPDownloadProgress progress, final String itemName) {

		String ext = ".jpg";

		if (hiRes)
			ext = "@2x.jpg";

		String orientationStr = "-P";

		if (landscape)
			orientationStr = "-L";

		String sGpsFilename = "d" + this.docID + "-s" + Integer.toString(segmentNumber) + orientationStr + "-" + itemName + ext;

		long size = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				sGpsFilename, Boolean.valueOf(true));

		if (size > 0)
		{
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, sGpsFilename);
			}
			return true;
		}
		else {

			IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
			String strBaseZipFileURL = url_formatter.formatDocumentURL(sGpsFilename, this.path, this.issue.getPubID(),
					this.issue.getIssueID());

			Boolean res = FileUtilities.streamFileFromCloudToStorage(strBaseZipFileURL, this.issue.getIssueFolder(),
					sGpsFilename, "GPDocument:downloadSegmentNamedItemPath" + itemName, progress, false);

			if(res == false)
			{
				Helper.oppLog(Log.DEBUG, TAG,"Download Failed");
				return false;
			}
			return true;
		}

	}
	
	public String getSegmentThumbnailPath(int segmentNumber, Boolean landscape, Boolean hiRes) {
		return getSegmentNamedItemPath(segmentNumber, landscape, hiRes, "Thumbnail");
	}
	
	public String getSegmentAndroidPath(int segmentNumber, Boolean landscape, Boolean hiRes) {
		return getSegmentNamedItemPath(segmentNumber, landscape, hiRes, "Android");
	}
	
	// simply return the Segment path given a segment number, landscape
	// orientation, portrait orientation and a flag to indicate that we want a high resolution image
	public String getSegmentNamedItemPath(int segmentNumber, Boolean landscape, Boolean hiRes, final String itemName) {

		String filename;

		String ext = ".jpg";

		if (hiRes)
			ext = "@2x.jpg";

		String orientationStr = "-P";

		if (landscape)
			orientationStr = "-L";

		filename = "d" + this.docID + "-s" + Integer.toString(segmentNumber) + orientationStr + "-" + itemName + ext;

		return filename;
	}
	
	// simply return the layer image path given a segment number, landscape
	// orientation and layer names
	public String getSegmentFilePath(int segmentNumber, Boolean landscape, Boolean hiRes, String contentLayer, String obscureLayer) {

		String filename;

		String ext = ".jpg";

		if (hiRes)
			ext = "@2x.jpg";

		String orientationStr = "-P";

		if (landscape)
			orientationStr = "-L";

		// nested background requested
		if (contentLayer != null && contentLayer.length() >= 1) {

			if (obscureLayer != null && obscureLayer.length() >= 1) {
				filename = "d" + this.docID + "-s" + segmentNumber + orientationStr + "-" + contentLayer + "."
						+ obscureLayer + ext;
			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + orientationStr + "-" + contentLayer + ext;
			}

		} else {
			filename = "d" + this.docID + "-s" + segmentNumber + orientationStr + ext;
		}

		return filename;
	}

	// return the segment path, pinch page issues always use the portrait image
	public String getSegmentFilePathPP(int segmentNumber, Boolean landscape, Boolean hiRes) {

		
			
			if(BasePageViewController.isPinchPageIssue) {
				String ext = "-P.jpg";

				return "d" + this.docID + "-s" + Integer.toString(segmentNumber) + ext;
			}
			else {
				return getSegmentFilePath(segmentNumber, landscape, hiRes);	
			}
		
	}

	// return a file URL if the slide exists on disc, otherwise its remote URL
	public String getGifSlidePath(final String filename, final String saveFilename, final Boolean returnImage,
			final Boolean downloadIfRequired) {

		String filePath = FileUtilities.getFilePathIfExists(this.issue.getIssueFolder(), saveFilename);

		IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();

		if (filePath != null) {
			filePath = "file:///" + filePath;
		} else if (url_formatter != null) {
			filePath = url_formatter.formatDocumentURL(filename, this.path, this.issue.getPubID(),
					this.issue.getIssueID());
		}
		return filePath;

	}

	// return image information of a slide, downloading it if required
	public SimpleImageInfo getSlideImageInformationPath(final String filename, final String saveFilename, final Boolean returnImage,
			final Boolean downloadIfRequired, final GPDownloadProgress progress) {

		SimpleImageInfo image_info = null;

		long size = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				saveFilename, Boolean.valueOf(true));

		if (size > 0) {
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, saveFilename);
			}
			
			if(returnImage)
			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), saveFilename);
			
			return image_info;
		}

		else {
			if (downloadIfRequired) {

				IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
				if (url_formatter != null) {
					String strBaseZipFileURL = url_formatter.formatDocumentURL(filename, this.path, this.issue.getPubID(),
							this.issue.getIssueID());

					Boolean res = FileUtilities.streamFileFromCloudToStorage(strBaseZipFileURL, this.issue.getIssueFolder(), saveFilename, "GPDocument : getslidePath", progress, false);

					if (res && returnImage) {
						image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), saveFilename);

					}

				}
			}

		}

		return image_info;
	}
	
	public static SimpleImageInfo getImageSize(final String folder, final String filename) {
	    return getImageSize(folder, filename, false);
	}
	
	public static SimpleImageInfo getImageSize(final String folder, final String filename, boolean do_full_scan) {

		SimpleImageInfo retval = null;
		
		if(folder == null || filename == null) {
			return null;
		}
		
		File image_file = new File(folder, filename);
		
		try {
		    retval = new SimpleImageInfo(image_file, !do_full_scan);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(retval != null) {
			retval.folder = folder;
			retval.filename = filename;
			Helper.oppLog(Log.DEBUG, TAG, retval.toString());
		}
		
		return retval;

	}
	// return image information of a layer image if it exists on disc, the
	// normal resolution image is preferred over the high resolution one
	public SimpleImageInfo getImageInformation(int segmentNumber, Boolean landscape, String saveFilename,
			Boolean wantJPEG) {

		String filename;

		
			String ext;

			if (wantJPEG)
				ext = "jpg";
			else
				ext = "png";
		String filenameHiRes;
		
		if (landscape) {
			filename = String.format("d%s-s%d-L-%s.%s", this.docID, segmentNumber, saveFilename, ext);
			filenameHiRes = String.format("d%s-s%d-L-%s@2x.%s", this.docID, segmentNumber, saveFilename, ext);
		} else {
			filename = String.format("d%s-s%d-P-%s.%s", this.docID, segmentNumber, saveFilename, ext);
			filenameHiRes = String.format("d%s-s%d-P-%s@2x.%s", this.docID, segmentNumber, saveFilename, ext);
		}

		SimpleImageInfo image_info = null;

		long hiResFileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filenameHiRes, Boolean.valueOf(true));
		
		
		if(hiResFileSize > 0)
		{
			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filenameHiRes);
		}
		
		long fileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filename, Boolean.valueOf(true));
		
		if (fileSize > 0) {

			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filename);

		} 

		return image_info;
	}

	// return path of a reveal file - this is a mask which defines the
	// transparent areas of the image ready to be revealed
	public String getRevealImagePath(int segmentNumber, String overlayID, boolean landscape, boolean getHighRes) {

		String suffix;
		if (getHighRes) {
			suffix = "reveal@2x.png";
		} else {
			suffix = "reveal.png";
		}

		String filename;

		if (landscape) {

			filename = String.format("d%s-s%d-L-%s-%s", this.docID, segmentNumber, overlayID, suffix);
		} else {
			filename = String.format("d%s-s%d-P-%s-%s", this.docID, segmentNumber, overlayID, suffix);
		}
		return filename;
	}

	// return path of a scratch file - a png file which obscures an image under
	// the reveal layer
	public String getScratchImagePath(int segmentNumber, String overlayID, boolean landscape, boolean getHighRes) {

		String suffix;
		if (getHighRes) {
			suffix = "scratch@2x.png";
		} else {
			suffix = "scratch.png";
		}

		String filename;

		if (landscape) {

			filename = String.format("d%s-s%d-L-%s-%s", this.docID, segmentNumber, overlayID, suffix);
		} else {
			filename = String.format("d%s-s%d-P-%s-%s", this.docID, segmentNumber, overlayID, suffix);
		}
		return filename;
	}

	// return image information of a reveal image if it exists on disc
	public SimpleImageInfo getRevealImageInformation(int segmentNumber, Boolean landscape, String saveFilename) {

		String filename;
		String filenameHiRes;
		
		if (landscape) {
			filename = String.format("d%s-s%d-L-%s-reveal.png", this.docID, segmentNumber, saveFilename);
			filenameHiRes = String.format("d%s-s%d-L-%s-reveal@2x.png", this.docID, segmentNumber, saveFilename);
		} else {
			filename = String.format("d%s-s%d-P-%s-reveal.png", this.docID, segmentNumber, saveFilename);
			filenameHiRes = String.format("d%s-s%d-P-%s-reveal@2x.png", this.docID, segmentNumber, saveFilename);
		}

		SimpleImageInfo image_info = null;

		long hiResFileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filenameHiRes, Boolean.valueOf(true));
		
		
		if(hiResFileSize > 0)
		{
			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filenameHiRes);
		}
		
		long fileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filename, Boolean.valueOf(true));
		
		if (fileSize > 0) {

			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filename);

		} 

		return image_info;
	}

	// return image information of an obscure image if it exists on disc
	public SimpleImageInfo getRevealScratchImageInformation(int segmentNumber, Boolean landscape, String saveFilename) {

		String filename;
		
		String filenameHiRes;
		
		if (landscape) {
			filename = String.format("d%s-s%d-L-%s-obscure.png", this.docID, segmentNumber, saveFilename);
			filenameHiRes = String.format("d%s-s%d-L-%s-obscure@2x.png", this.docID, segmentNumber, saveFilename);
		} else {
			filename = String.format("d%s-s%d-P-%s-obscure.png", this.docID, segmentNumber, saveFilename);
			filenameHiRes = String.format("d%s-s%d-P-%s-obscure@2x.png", this.docID, segmentNumber, saveFilename);
		}
		

		SimpleImageInfo image_info = null;

		long hiResFileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filenameHiRes, Boolean.valueOf(true));
		
		
		if(hiResFileSize > 0)
		{
			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filenameHiRes);
		}
		
		long fileSize = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filename, Boolean.valueOf(true));
		
		if (fileSize > 0) {

			image_info = GPDocument.getImageSize(this.issue.getIssueFolder(), filename);
		} 

		return image_info;
	}

	
	public static ArrayList<GPDocument> getDocListFromXML(String response, GPEdition theIssue) {

		ArrayList<GPDocument> list = new ArrayList<GPDocument>();
		String strSearchedResult = response;

		do {

			String s_elementStartTag = "<document>";
			String s_elementEndTag = "</document>";

			int s_elementStart = strSearchedResult.indexOf(s_elementStartTag);

			// Break if start of a document is not found
			if (s_elementStart == -1) {
				break;
			}

			// Find the position of the first end tag, if not found break
			int s_elementEnd = strSearchedResult.indexOf(s_elementEndTag);

			if (s_elementEnd == -1) {
				break;
			}

			String docStr = strSearchedResult.substring(0, s_elementEnd + s_elementEndTag.length());

			GPDocument doc = new GPDocument();

			doc.docID = GPDatabase.extractStringParamFromString("doc_id", docStr);
			doc.docName = GPDatabase.extractStringParamFromString("doc_name", docStr);
			doc.path = GPDatabase.extractStringParamFromString("path", docStr);
			doc.numSegments = GPDatabase.extractIntParamFromString("num_segments", docStr);
			doc.pageNumber = GPDatabase.extractIntParamFromString("page_number", docStr);
			doc.sectionID = GPDatabase.extractIntParamFromString("section_id", docStr);
			doc.docType = GPDatabase.extractIntParamFromString("doc_type", docStr);
			doc.documentVersion = GPDatabase.extractIntParamFromString("version", docStr);

			// documents are not dirty to start with

			doc.isDirty = NO;

			// add the issue record to the documents
			doc.issue = theIssue;

			do {

				String sectionStartTag = "<section>";
				String sectionEndTag = "</section>";

				int sectionStart = strSearchedResult.indexOf(sectionStartTag);

				// Break if start of a section is not found
				if (sectionStart == -1) {
					break;
				}

				// Find the position of the first section end tag, if not found break
				int sectionEnd = strSearchedResult.indexOf(sectionEndTag);

				if (sectionEnd == -1) {
					break;
				}

				String sectionsStr = strSearchedResult.substring(0, s_elementEnd + s_elementEndTag.length());

				doc.sectionName = GPDatabase.extractStringParamFromString("name", sectionsStr);

				int red = GPDatabase.extractIntParamFromString("r", sectionsStr);
				int green = GPDatabase.extractIntParamFromString("g", sectionsStr);
				int blue = GPDatabase.extractIntParamFromString("b", sectionsStr);

				int colour = Color.rgb(red, green, blue);

				doc.sectionColour = colour;
				
			} while (NO);

			String buttonBarTypePrefix = "button_";
			
			if(doc.docName.startsWith(buttonBarTypePrefix)){
				doc.docType = INDESIGN_BUTTON_BAR;
			}
			
			// default to planned
			if (doc.docType == -1)
				doc.docType = INDESIGN_PLANNED;
			
			// create a tablet action list
			// tablet actions need pages
			int tabletActionStart = docStr.indexOf("<tablet_action>");

			if (tabletActionStart == -1) {
				// no tablet actions found
			} else {
				// everything after <tablet_action>
				String tabletActionStr = docStr.substring(tabletActionStart);

				doc.tabletActionList = GPTabletAction.getTabletActionListFromXML(tabletActionStr, doc);

			}

			// add document to document array
			list.add(doc);

			// strip the doc string from the rest of the stream
			strSearchedResult = strSearchedResult.substring(s_elementEnd + s_elementEndTag.length());

		} while (strSearchedResult.length() > 0);
		return list;
	}

	/*
	 * We need to make sure we have an image for each segment and for each plane
	 * in each orientation
	 */
	public Boolean checkDocumentContent(Boolean l, Boolean p, Boolean hiRes) {

		for (int c = 1; c <= this.numSegments; c++) {
			String suffix = ".jpg";
			if (hiRes)
				suffix = "@2x.jpg";

			Boolean wantL = l;
			Boolean wantP = p;

			if (wantL) {

				// layer would be missing
				String fullnameL = "d" + this.docID + "-s" + c + "-L" + suffix;

				Helper.oppLog(Log.DEBUG, TAG + " Issue Folder", this.issue.getIssueFolder());

				Boolean exists = FileUtilities.fileExists(this.issue.getIssueFolder(), fullnameL);
				if (!exists) {

					return false;
				}
			}
			if (wantP) {

				// layer would be missing
				String fullnameL = "d" + this.docID + "-s" + c + "-P" + suffix;

				Boolean exists = FileUtilities.fileExists(this.issue.getIssueFolder(), fullnameL);
				if (!exists) {

					return false;
				}

			}

			if (this.tabletActionList != null) {
				if (this.tabletActionList.size() > 0) {

					for (GPTabletAction ta : this.tabletActionList) {

						// interested in lightbox action types (stack actions)
						if (ta.actionType == 1) {

							// landscape pages must contain ref to LANDSCAPE or
							// BOTH orientations

							Boolean l_plPage = false;
							Boolean p_plPage = false;

							if (wantL)
								l_plPage = ta.isPlacedOn(c, Boolean.valueOf(true));

							if (wantP)
								p_plPage = ta.isPlacedOn(c, Boolean.valueOf(false));

							if (l_plPage || p_plPage) {

								stackAction sa = (stackAction) ta;

								for (GPTabletActionPlacement pl : sa.tabletActionPlacementList) {

									if (p_plPage && pl.isLandscape == false) {

										// layer would be missing
										String fullnameL = "d" + this.docID + "-s" + c + "-P" + "-" + sa.layerName + suffix;

										Boolean exists = FileUtilities.fileExists(this.issue.getIssueFolder(),
												fullnameL);
										if (!exists) {

											return false;
										}

									}

									if (l_plPage) {

										// landscape page
										if (pl.isLandscape) {

											// layer would be missing
											String fullnameL = "d" + this.docID + "-s" + c + "-L" + "-" + sa.layerName
													+ suffix;

											Boolean exists = FileUtilities.fileExists(this.issue.getIssueFolder(),
													fullnameL);
											if (!exists) {

												return false;
											}

										}

									}
								}

							}

						}
					}

				}

			}

		}

		// success
		return true;
	}

	
	public Boolean downloadLayerPath(int segmentNumber, Boolean landscape, Boolean highres, String obscureLayer,
			String contentLayer, GPDownloadProgress progress) {

		String ext = ".jpg";

		if (highres)
			ext = "@2x.jpg";

		String orientationStr = "P";

		if (landscape)
			orientationStr = "L";

		// nested background requested
		String filename;
		if (contentLayer != null && contentLayer.length() >= -1) {

			if (obscureLayer != null && obscureLayer.length() >= 1) {
				filename = "d" + this.docID + "-s" + segmentNumber + "-" + orientationStr + "-" + contentLayer + "."
						+ obscureLayer + ext;
			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + "-" + orientationStr + "-" + contentLayer + ext;
			}

		} else {
			// no content layer, so nothing to download
			return true;
		}

		long size = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filename, Boolean.valueOf(true));
		
		if (size > 0) {
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, filename);
			}
			return true;
		}

		else {

			String escapedFilename;
			try {
				escapedFilename = URLEncoder.encode(filename, "UTF-8");
			}
			catch (Exception e) {
				Helper.oppLog(Log.DEBUG, TAG, e.toString());
				return false;
			}
			
			IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
			String strBaseZipFileURL = url_formatter.formatDocumentURL(escapedFilename, this.path, this.issue.getPubID(),
					this.issue.getIssueID());

			Boolean res = FileUtilities.streamFileFromCloudToStorage(strBaseZipFileURL, this.issue.getIssueFolder(),
					filename, "GPDocument:DownloadLayerPath", progress, false);
			if(res == false)
			{
				Helper.oppLog(Log.DEBUG, TAG,"Download Failed");
				return false;
			}
			return true;
		}
	}

	public void getLayerPath(int segmentNumber, Boolean landscape, Boolean highres, String contentLayer,
			String obscureLayer, final Boolean returnImage, final Boolean downloadIfRequired, final GPDownloadProgress progress) {

		String ext = ".jpg";

		if (highres)
			ext = "@2x.jpg";

		String filename;

		if (landscape) {

			// nested background requested
			if (contentLayer != null && contentLayer.length() >= 1) {

				if (obscureLayer != null && obscureLayer.length() >= 1) {
					filename = "d" + this.docID + "-s" + segmentNumber + "-L-" + contentLayer + "." + obscureLayer + ext;
				} else {
					filename = "d" + this.docID + "-s" + segmentNumber + "-L-" + contentLayer + ext;
				}

			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + "-L" + ext;
			}

		} else {
			// nested background requested
			if (contentLayer != null && contentLayer.length() >= 1) {

				if (obscureLayer != null && obscureLayer.length() >= 1) {
					filename = "d" + this.docID + "-s" + segmentNumber + "-P-" + contentLayer + "." + obscureLayer + ext;
				} else {
					filename = "d" + this.docID + "-s" + segmentNumber + "-P-" + contentLayer + ext;
				}

			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + "-P" + ext;
			}
		}

		String saveFilename = String.format("%s/%s", this.issue.getIssueFolder(), filename);

		long size = FileUtilities.fileExistsWithSize(this.issue.getIssueFolder(),
				filename, Boolean.valueOf(true));
		

		if (size > 0) {
			if(progress != null)
			{
				progress.incrementBytesDownloaded(size, filename);
			}
		}
		else {

			if (downloadIfRequired) {

				IBaseURLFormatter url_formatter = BaseGPApplication.getURLFormatter();
				if(url_formatter != null)
				{
					String strBaseZipFileURL = url_formatter.formatDocumentURL(filename, this.path, this.issue.getPubID(),
							this.issue.getIssueID());
	
					
					URL escapedEdString = null;
					try {
						escapedEdString = new URL(strBaseZipFileURL);
					} catch (MalformedURLException e1) {
						Helper.oppLog(Log.DEBUG, "error", e1.toString());
					}
					
					FileUtilities.streamFileFromCloudToStorage(escapedEdString.toString(), saveFilename, filename, "GPDocument:downloadMissing", progress, false);

					if(!FileUtilities.fileExists(this.issue.getIssueFolder(), filename))
					{
						Helper.oppLog(Log.DEBUG, "GetLayerPath : Image Failed to download :", strBaseZipFileURL);
					}
				}
			}
		}
		
	}

	public String getLayerPathStr(int segmentNumber, Boolean landscape, Boolean highres, String contentLayer,
			String obscureLayer, final Boolean returnImage, final Boolean downloadIfRequired) {

		String ext = ".jpg";

		if (highres)
			ext = "@2x.jpg";

		String filename;

		if (landscape) {

			// nested background requested
			if (contentLayer != null && contentLayer.length() >= 1) {

				if (obscureLayer != null && obscureLayer.length() >= 1) {
					filename = "d" + this.docID + "-s" + segmentNumber + "-L-" + contentLayer + "." + obscureLayer + ext;
				} else {
					filename = "d" + this.docID + "-s" + segmentNumber + "-L-" + contentLayer + ext;
				}

			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + "-L" + ext;
			}

		} else {
			// nested background requested
			if (contentLayer != null && contentLayer.length() >= 1) {

				if (obscureLayer != null && obscureLayer.length() >= 1) {
					filename = "d" + this.docID + "-s" + segmentNumber + "-P-" + contentLayer + "." + obscureLayer + ext;
				} else {
					filename = "d" + this.docID + "-s" + segmentNumber + "-P-" + contentLayer + ext;
				}

			} else {
				filename = "d" + this.docID + "-s" + segmentNumber + "-P" + ext;
			}
		}

		return String.format("%s/%s", this.issue.getIssueFolder(), filename);
	}

	// return full path of the scrapbook folder
	public String getScrapbookFolderPath() {

		return ScrapbookData.scrapBookFolderPath;
	}

	public void deleteButtonBarPath(final String buttonPath) {

		String lastStr;
		String hiResPath;
		String strSavePath;
		String hiResSavePath;

		if (buttonPath == null) {
			lastStr = String.format("%s_buttonbar.png", this.docID);
			hiResPath = String.format("%s_buttonbar@2x.png", this.docID);
		} else {
			lastStr = String.format("%s.png", buttonPath);
			hiResPath = String.format("%s@2x.png", buttonPath);
		}

		strSavePath = String.format("%s/%s", this.issue.issueFolder,
				lastStr);
		hiResSavePath = String.format("%s/%s", this.issue.issueFolder,
				hiResPath);

		String fileToDelete = strSavePath;

		Boolean exists = FileUtilities.fileExists(fileToDelete);

		// delete file at the file path
		if (exists) {

			Boolean res = new File(fileToDelete).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteButtonBarPath", "(1)Failed to delete file : " + fileToDelete);
		}
		fileToDelete = hiResSavePath;

		exists = FileUtilities.fileExists(fileToDelete);

		// delete file at the file path
		if (exists) {

			Boolean res = new File(fileToDelete).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteButtonBarPath", "(2)Failed to delete file : " + fileToDelete);
		}

	}

	public void deleteLayerPath(int segmentNumber, boolean landscape, String contentLayer, String obscureLayer) {

		String filename = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, NO, NO);

		String filenameHiRes = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, NO, YES);

		String filenamePDF = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, YES, NO);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);
		Boolean res = true;
		if (FileUtilities.fileExists(localPath)) {
			res = new File(localPath).delete();
		}
		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(1)Failed to delete file : " + localPath);

		if (FileUtilities.fileExists(localPathHiRes)) {
			res = new File(localPathHiRes).delete();
		}
		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(2)Failed to delete file : " + localPathHiRes);

		if (FileUtilities.fileExists(localPathPDF)) {
			res = new File(localPathPDF).delete();
		}
		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteLayerPath", "(3)Failed to delete file : " + localPathPDF);

	}

	public void deleteOverlayPath(int segmentNumber, boolean landscape, String overlayFileName) {

		String filename = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, NO, NO);
		String filenameHiRes = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, YES, NO);
		String filenameJPEG = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, NO, YES);
		String filenameJPEGHiRes = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, YES, YES);
		String filenamePDF = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, YES, NO, NO);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localJPEGPath = String.format("%s/%s", this.issue.issueFolder, filenameJPEG);
		String localJPEGPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameJPEGHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);

		if (FileUtilities.fileExists(localPath)) {
			Boolean res = new File(localPath).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(1)Failed to delete file : " + localPath);

		}

		if (FileUtilities.fileExists(localPathHiRes)) {
			Boolean res = new File(localPathHiRes).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(2)Failed to delete file : " + localPathHiRes);
		}

		if (FileUtilities.fileExists(localJPEGPath)) {
			Boolean res = new File(localJPEGPath).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(3)Failed to delete file : " + localJPEGPath);
		}

		if (FileUtilities.fileExists(localJPEGPathHiRes)) {
			Boolean res = new File(localJPEGPathHiRes).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(4)Failed to delete file : " + localJPEGPathHiRes);
		}

		if (FileUtilities.fileExists(localPathPDF)) {
			Boolean res = new File(localPathPDF).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteOverlayPath", "(5)Failed to delete file : " + localPathPDF);
		}

	}

	public void deleteRevealPath(int segmentNumber, boolean landscape, String overlayFileName) {

		String filename = getRevealImagePath(segmentNumber, overlayFileName, landscape, NO);
		String filenameHiRes = getRevealImagePath(segmentNumber, overlayFileName, landscape, YES);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);

		Boolean res = true;
		if (FileUtilities.fileExists(localPath))
			res = new File(localPath).delete();

		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath1", "(1)Failed to delete file : " + localPath);

		if (FileUtilities.fileExists(localPathHiRes))
			res = new File(localPathHiRes).delete();

		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath2", "(2)Failed to delete file : " + localPathHiRes);

		filename = getScratchImagePath(segmentNumber, overlayFileName, landscape, NO);
		filenameHiRes = getScratchImagePath(segmentNumber, overlayFileName, landscape, YES);

		localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		res = true;

		if (FileUtilities.fileExists(localPath))
			res = new File(localPath).delete();

		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath3", "(1)Failed to delete file : " + localPath);

		if (FileUtilities.fileExists(localPathHiRes))
			res = new File(localPathHiRes).delete();

		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteRevealPath4", "(2)Failed to delete file : " + localPathHiRes);

	}

	public void deleteWidget(String widgetName) {

		String strgLastPathComp = String.format("%s.zip", widgetName);

		String localPathZIP = String.format("%s/%s/", this.issue.issueFolder, strgLastPathComp);

		String localPathUnzipped = String.format("%s/%s/", this.issue.issueFolder, widgetName);

		Boolean res = true;

		if (FileUtilities.fileExists(localPathZIP)) {
			res = new File(localPathZIP).delete();
		}
		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteWidget", "(1)Failed to delete file : " + localPathZIP);

		if (FileUtilities.fileExists(localPathUnzipped)) {
			res = new File(localPathUnzipped).delete();
		}
		if (res == false)
			Helper.oppLog(Log.ERROR, "deleteWidget", "(1)Failed to delete file : " + localPathUnzipped);

	}

	public void deleteSegmentPath(int segmentNumber, boolean landscape) {

		String filename = getSegmentPathWithPDF(segmentNumber, landscape, NO, NO);
		String filenameHiRes = getSegmentPathWithPDF(segmentNumber, landscape, NO, YES);
		String filenamePDF = getSegmentPathWithPDF(segmentNumber, landscape, YES, NO);
		
		String filenameThumb = getSegmentThumbnailPath(segmentNumber, landscape, NO);
		String filenameThumbHiRes = getSegmentThumbnailPath(segmentNumber, landscape, YES);
		
		String filenameAndroid = getSegmentAndroidPath(segmentNumber, landscape, NO);
		String filenameAndroidHiRes = getSegmentAndroidPath(segmentNumber, landscape, YES);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);
		
		String localPathThumb = String.format("%s/%s", this.issue.issueFolder, filenameThumb);
		String localPathThumbHiRes = String.format("%s/%s", this.issue.issueFolder, filenameThumbHiRes);
		
		String localPathAndroid = String.format("%s/%s", this.issue.issueFolder, filenameAndroid);
		String localPathAndroidHiRes = String.format("%s/%s", this.issue.issueFolder, filenameAndroidHiRes);

		if (FileUtilities.fileExists(localPath)) {
			Boolean res = new File(localPath).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(1)Failed to delete file : " + localPath);
			
			if(segmentNumber == 1 || this.docType == INDESIGN_PINCHPAGE) {
				deleteScrubberThumbnails(localPath, landscape);
			}

		}

		if (FileUtilities.fileExists(localPathHiRes)) {

			Boolean res = new File(localPathHiRes).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(2)Failed to delete file : " + localPathHiRes);
			
			if(segmentNumber == 1 || this.docType == INDESIGN_PINCHPAGE) {
				deleteScrubberThumbnails(localPathHiRes, landscape);
			}
		}
		
		if (FileUtilities.fileExists(localPathPDF)) {
			Boolean res = new File(localPathPDF).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " + localPathPDF);
		}
		
		if (FileUtilities.fileExists(localPathThumb)) {
			Boolean res = new File(localPathThumb).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " + localPathThumb);
		}
		
		if (FileUtilities.fileExists(localPathThumbHiRes)) {
			Boolean res = new File(localPathThumbHiRes).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(3)Failed to delete file : " + localPathThumbHiRes);
		}
		
		if (FileUtilities.fileExists(localPathAndroid)) {
			Boolean res = new File(localPathAndroid).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(4)Failed to delete file : " + localPathAndroid);
		}
		
		if (FileUtilities.fileExists(localPathAndroidHiRes)) {
			Boolean res = new File(localPathAndroidHiRes).delete();
			if (res == false)
				Helper.oppLog(Log.ERROR, "deleteSegmentPath", "(5)Failed to delete file : " + localPathAndroidHiRes);
		}

	}
	
	public void deleteScrubberThumbnails(final String strFileToMakeCopy, final boolean landscape) {
		
		String filename = strFileToMakeCopy + "_THUMB";
		
		if(landscape)
			filename = filename + "_L";
		
		if(this.docType == INDESIGN_PINCHPAGE)
			filename = filename + "_PINCH";
		
		if (FileUtilities.fileExists(filename)) {
			new File(filename).delete();
		}
	}

	public void copyToScrapBook(final String strFileToMakeCopy, final String toScrapbookFolderPath) {

		// Take a file from a given position, make a copy and add to scrapbook
		// folder
		Boolean exists;

		exists = FileUtilities.fileExists(strFileToMakeCopy);
		if (exists) {

			exists = FileUtilities.fileExists(toScrapbookFolderPath);

			// delete the file if it already exists
			if (exists) {

				new File(toScrapbookFolderPath).delete();
			}

			FileUtilities.copy(new File(strFileToMakeCopy), new File(toScrapbookFolderPath));
		}
	}

	public void makeCopySegmentPath(int segmentNumber, boolean landscape) {

		String filename = getSegmentPathWithPDF(segmentNumber, landscape, NO, NO);
		String filenameHiRes = getSegmentPathWithPDF(segmentNumber, landscape, NO, YES);
		String filenamePDF = getSegmentPathWithPDF(segmentNumber, landscape, YES, NO);
		
		String filenameThumb = getSegmentThumbnailPath(segmentNumber, landscape, NO);
		String filenameThumbHiRes = getSegmentThumbnailPath(segmentNumber, landscape, YES);
		
		String filenameAndroid = getSegmentAndroidPath(segmentNumber, landscape, NO);
		String filenameAndroidHiRes = getSegmentAndroidPath(segmentNumber, landscape, YES);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);
		
		String localPathThumb = String.format("%s/%s", this.issue.issueFolder, filenameThumb);
		String localPathThumbHiRes = String.format("%s/%s", this.issue.issueFolder, filenameThumbHiRes);
		
		String localPathAndroid = String.format("%s/%s", this.issue.issueFolder, filenameAndroid);
		String localPathAndroidHiRes = String.format("%s/%s", this.issue.issueFolder, filenameAndroidHiRes);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), filename);
		String toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameHiRes);
		String toScrapbookFolderPathPDF = String.format("%s/%s", this.getScrapbookFolderPath(), filenamePDF);
		
		String toScrapbookFolderPathThumb = String.format("%s/%s", this.getScrapbookFolderPath(), filenameThumb);
		String toScrapbookFolderPathThumbHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameThumbHiRes);
		
		String toScrapbookFolderPathAndroid = String.format("%s/%s", this.getScrapbookFolderPath(), filenameAndroid);
		String toScrapbookFolderPathAndroidHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameAndroidHiRes);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);
		this.copyToScrapBook(localPathPDF, toScrapbookFolderPathPDF);
		
		this.copyToScrapBook(localPathThumb, toScrapbookFolderPathThumb);
		this.copyToScrapBook(localPathThumbHiRes, toScrapbookFolderPathThumbHiRes);
		
		this.copyToScrapBook(localPathAndroid, toScrapbookFolderPathAndroid);
		this.copyToScrapBook(localPathAndroidHiRes, toScrapbookFolderPathAndroidHiRes);

	}

	public void makeCopyButtonBarPath(final String buttonPath) {

		String lastStr;
		String hiResPath;

		if (buttonPath == null) {
			lastStr = String.format("%s_buttonbar.png", this.docID);
			hiResPath = String.format("%s_buttonbar@2x.png", this.docID);
		} else // specified path passed on (for specific button path, i.e. button3.png)
		{
			lastStr = String.format("%s.png", buttonPath);
			hiResPath = String.format("%s@2x.png", buttonPath);
		}

		String localPath = String.format("%s/%s", this.issue.issueFolder, lastStr);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, hiResPath);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), lastStr);
		String toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), hiResPath);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);

	}

	public void makeCopyLayerPath(int segmentNumber, boolean landscape, String contentLayer, String obscureLayer) {

		String filename = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, NO, NO);
		String filenameHiRes = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, NO, YES);
		String filenamePDF = getLayerPathWithPDF(segmentNumber, landscape, contentLayer, obscureLayer, YES, NO);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), filename);
		String toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameHiRes);
		String toScrapbookFolderPathPDF = String.format("%s/%s", this.getScrapbookFolderPath(), filenamePDF);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);
		this.copyToScrapBook(localPathPDF, toScrapbookFolderPathPDF);
	}

	public void makeCopyOverlayPath(int segmentNumber, boolean landscape, String overlayFileName) {

		String filename = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, NO, NO);
		String filenameHiRes = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, YES, NO);
		String filenameJPEG = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, NO, YES);
		String filenameJPEGHiRes = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, NO, YES, YES);
		String filenamePDF = getOverlayPathWithPDF(segmentNumber, overlayFileName, landscape, YES, NO, NO);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);
		String localJPEGPath = String.format("%s/%s", this.issue.issueFolder, filenameJPEG);
		String localJPEGPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameJPEGHiRes);
		String localPathPDF = String.format("%s/%s", this.issue.issueFolder, filenamePDF);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), filename);
		String toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameHiRes);
		String toScrapbookFolderJPEGPath = String.format("%s/%s", this.getScrapbookFolderPath(), filenameJPEG);
		String toScrapbookFolderJPEGPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameJPEGHiRes);
		String toScrapbookFolderPathPDF = String.format("%s/%s", this.getScrapbookFolderPath(), filenamePDF);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);
		this.copyToScrapBook(localJPEGPath, toScrapbookFolderJPEGPath);
		this.copyToScrapBook(localJPEGPathHiRes, toScrapbookFolderJPEGPathHiRes);
		this.copyToScrapBook(localPathPDF, toScrapbookFolderPathPDF);

	}

	public void makeCopyWidget(String widgetName) {

		String strgLastPathComp = String.format("%s.zip", widgetName);

		String localPathZIP = String.format("%s/%s/", this.issue.issueFolder, strgLastPathComp);
		String localPathUnzipped = String.format("%s/%s/", this.issue.issueFolder, widgetName);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), strgLastPathComp);
		String toScrapbookFolderPathUZ = String.format("%s/%s", this.getScrapbookFolderPath(), widgetName);

		this.copyToScrapBook(localPathZIP, toScrapbookFolderPath);
		this.copyToScrapBook(localPathUnzipped, toScrapbookFolderPathUZ);
	}

	public void makeCopyRevealPath(int segmentNumber, boolean landscape, String overlayFileName) {

		String filename = getRevealImagePath(segmentNumber, overlayFileName, landscape, NO);
		String filenameHiRes = getRevealImagePath(segmentNumber, overlayFileName, landscape, YES);

		String localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		String localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);

		String toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), filename);
		String toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameHiRes);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);

		filename = getScratchImagePath(segmentNumber, overlayFileName, landscape, NO);
		filenameHiRes = getScratchImagePath(segmentNumber, overlayFileName, landscape, YES);

		localPath = String.format("%s/%s", this.issue.issueFolder, filename);
		localPathHiRes = String.format("%s/%s", this.issue.issueFolder, filenameHiRes);

		toScrapbookFolderPath = String.format("%s/%s", this.getScrapbookFolderPath(), filename);
		toScrapbookFolderPathHiRes = String.format("%s/%s", this.getScrapbookFolderPath(), filenameHiRes);

		this.copyToScrapBook(localPath, toScrapbookFolderPath);
		this.copyToScrapBook(localPathHiRes, toScrapbookFolderPathHiRes);

	}

	public long getDocIDAsLong() {
		return Long.valueOf(this.docID);
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}
	
	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public int getNumSegments() {
		return numSegments;
	}

	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}

	public GPEdition getIssue() {
		return issue;
	}

	public void setIssue(GPEdition issue) {
		this.issue = issue;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getSectionID() {
		return sectionID;
	}

	public void setSectionID(int sectionID) {
		this.sectionID = sectionID;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public ArrayList<GPTabletAction> getTabletActionList() {
		return tabletActionList;
	}

	public void setTabletActionList(ArrayList<GPTabletAction> tabletActionList) {
		this.tabletActionList = tabletActionList;
	}

	public Bitmap getLayerImg(String layerPath)
	{
		Bitmap bmp = FileUtilities.loadFromDisc(layerPath);
		return bmp;
	}

}
