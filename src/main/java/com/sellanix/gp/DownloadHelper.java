/*
 * Fetches the image and widget assets that a document segment needs into the issue's local folder,
 * with one static method per kind of asset. Each method builds a file name and then checks the
 * issue folder for a non-empty copy. If one exists, it credits that copy's size to the optional
 * progress tracker and skips the network. Otherwise it URL-encodes the name, asks the
 * application's URL formatter for the remote address and streams the file into storage. Slide show
 * pictures use the content URL form; every other asset uses the document URL built from the
 * document path and the issue's publication and issue IDs.
 */
package com.sellanix.gp;

import android.util.Log;
import Helpers.FileUtilities;
import Helpers.Helper;

import com.sellanix.BaseGPApplication;
import com.sellanix.actions.slideshowAction;
import com.sellanix.actions.widgetAction;
import com.sellanix.database_access.IBaseURLFormatter;

import java.net.URLEncoder;

public class DownloadHelper {

	public static String TAG = "com.sellanix.gp.DownloadHelper";
	
	
	/**
	 * @function	downloadSlideShowPics
	 * @abstract 	Download slide show pictures for a document segment into the folder specified by the GPEdition class
	 */
	public static Boolean downloadSlideShowPics(slideshowAction sa, GPDocument doc, GPDownloadProgress downloadProgess)
	{
  	
		GPEdition issue = doc.getIssue();
		
		// loop through the pictures and download each of them
    for (GPPicture pic : sa.pictureList)
    {
    	// The picture is saved locally under its slide path but fetched remotely by its hi-res
    	// path, so the existence check looks for the slide path.
    	String saveFilename = pic.slidePath;
    	
      // check if we have a file locally
      long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), saveFilename, true);
      // A positive size counts as already present, and the picture is skipped. Its bytes are
      // credited to the tracker, which ignores a name it has already counted and counts nothing
      // before start() has created its name list.
      if(filesize > 0)
    	{
      	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,saveFilename);
    		continue;
    	}
      
      String URLfilename = pic.hiresPath;
      
      String escaped_filename = "";
      try {
        escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
      } catch (Exception e) {
        Helper.oppLog(Log.DEBUG, TAG, e.toString());
        // A picture whose name cannot be encoded is logged and skipped, and the rest of the list
        // still downloads.
        continue;
      }
			
			IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
			// Slide pictures use the content URL form with the issue's publication and issue IDs,
			// not the document path used by the other methods.
			String url = urlFormatter.formatContentURL(escaped_filename, doc.getIssue().getPubID(), doc.getIssue().getIssueID(), 0);
      Helper.oppLog(Log.DEBUG, "Downloading Slide", url);
      if(!FileUtilities.streamFileFromCloudToStorage
      						( url, issue.getIssueFolder(),
      							saveFilename,
      							"DownloadLayerSlide",
      							downloadProgess,
      							false))
      {
      	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
      	// carry on with the remaining pictures
      }
      
			
    }
    
    // Encoding and download failures are only logged inside the loop, so the result is true
    // whenever the loop completes.
    return true;
	}
	
	
	/**
	 * @function	downloadWidget
	 * @abstract 	Download and unpack a widget for a document segment into the folder specified by the GPEdition class
	 */
	public static Boolean downloadWidget(widgetAction wa, GPDocument doc, GPDownloadProgress downloadProgess)
	{
  
    // The widget is checked for and fetched as a zip named after the widget, so 'clock' gives
    // 'clock.zip'.
    String URLfilename = wa.widgetName + ".zip";
    String escaped_filename = "";
    GPEdition issue = doc.getIssue();

    // check if we have a file locally
    long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), URLfilename, true);
    // An existing non-empty zip counts as done and returns true without downloading or unpacking
    // again.
    if(filesize > 0)
  	{
    	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,URLfilename);
    	return true;
  	}
      
    
    try {
      escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
    } catch (Exception e) {
      Helper.oppLog(Log.DEBUG, TAG, e.toString());
      // Unlike the slide show, one encoding or download failure makes this method return false.
      return false;
    }
			
		IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
		String url = urlFormatter.formatDocumentURL(escaped_filename, doc.getPath(),doc.getIssue().getPubID(), doc.getIssue().getIssueID());
    Helper.oppLog(Log.DEBUG, "Downloading Widget", url);
    // The download-and-unzip variant also receives the widget action, and the zip is saved in the
    // issue folder under the unencoded name.
    if(!FileUtilities.streamFileFromCloudToStorageAndUnzip
    						( url, issue.getIssueFolder(),
    							URLfilename,
    							"DownloadLayerWidget",
    							wa,
    							downloadProgess,
    							false))
    {
    	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
    	return false;
    }
    
    return true;
	}
	
	
  /**
	 * @function	downloadOverlayLayer
	 * @abstract 	Download an OA for a document segment into the folder specified by the GPEdition class
	 */
	public static Boolean downloadOverlayLayer(int segmentNo, Boolean wantLandscape, Boolean wantHiRes, Boolean wantJPEG, String overlayLayer,  GPDocument doc, GPDownloadProgress downloadProgess)
	{
  	
    String escaped_filename = "";
    GPEdition issue = doc.getIssue();
    // The layout letter is L for landscape and P otherwise. The Boolean flags are unboxed here, so
    // none of them may be null.
    String layoutType = "P";
    if (wantLandscape) layoutType = "L";
    
    // Suffixes: hi-res JPEG gives '@2x.jpg', hi-res PNG '@2x.png', normal JPEG '.jpg', and normal
    // PNG '.png'.
    String hires = ".jpg";
    if (wantHiRes) {
      if (wantJPEG) {
    	  hires = "@2x.jpg"; 
      } else {
    	  hires = "@2x.png";
      }
    } else if (!wantJPEG) {
    	hires = ".png";
    }
   
    
    // A missing or empty overlay name means there is nothing to fetch, which counts as success.
    if (overlayLayer==null || overlayLayer.length() < 1) return true;
    
    String URLfilename = "d" + doc.getDocID() + "-s" + segmentNo + "-" + layoutType + "-"+ overlayLayer + hires;
    
    // check if we have a file locally
    long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), URLfilename, true);
    if(filesize > 0)
  	{
    	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,URLfilename);
    	return true;
  	}
  	
    try {
      escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
    } catch (Exception e) {
      Helper.oppLog(Log.DEBUG, TAG, e.toString());
      return false;
    }
		
    IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
		String url = urlFormatter.formatDocumentURL(escaped_filename, doc.getPath(),doc.getIssue().getPubID(), doc.getIssue().getIssueID());
    Helper.oppLog(Log.DEBUG, "Downloading OA", url);
    if(!FileUtilities.streamFileFromCloudToStorage
    						( url, issue.getIssueFolder(),
    							URLfilename,
    							"DownloadLayerOA",
    							downloadProgess,
    							false))
    {
    	Helper.oppLog(Log.DEBUG, "Error", "Download Failed");
    	return false;
    }
    return true;
	}
	
	
	/**
	 * @function	downloadLayerPath
	 * @abstract 	Download a sublayer, layer or sublayer.layer combination for a document segment into the folder specified by the GPEdition class
	 * 							If they have been downloaded already, then don't fetch
	 */
	public static Boolean downloadLayerPath(int segmentNo, Boolean wantLandscape, Boolean wantHiRes, String subLayer, String layer, GPDocument doc, GPDownloadProgress downloadProgess)
	{
    Helper.oppLog(Log.INFO, "downloadLayerPath", "Segement = "+segmentNo);

    
    String escaped_filename = "";
    GPEdition issue = doc.getIssue();
    // Layer images are always JPEG; only resolution and orientation change the suffix and the
    // layout letter.
    String hires = ".jpg";
    if (wantHiRes) hires = "@2x.jpg";
    String layoutType = "P";
    if (wantLandscape) layoutType = "L";
   
    
    // Only the layer is required. An empty layer returns true, while an empty sublayer only drops
    // the 'sublayer.' part of the name.
    if (layer==null || layer.length() == 0) return true;
    
    String URLfilename = "";
    if (subLayer != null && subLayer.length() >= 1) {
      // With document 12, segment 3, portrait, normal resolution, sublayer 'bg' and layer 'main',
      // the name is 'd12-s3-P-bg.main.jpg'. Without the sublayer it would be 'd12-s3-P-main.jpg'.
      URLfilename = "d" + doc.getDocID() + "-s" + segmentNo + "-" + layoutType + "-" + subLayer + "." + layer + hires;
    } else {
      URLfilename = "d" + doc.getDocID() + "-s" + segmentNo + "-" + layoutType + "-" + layer + hires;
    }
    Helper.oppLog(Log.INFO, "downloadLayerPath", "filename = "+URLfilename);
    
    // check if we have a file locally
    long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), URLfilename, true);
    if(filesize > 0)
  	{
    	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,URLfilename);
    	return true;
  	}
  	
    try {
      escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
    } catch (Exception e) {
      Helper.oppLog(Log.DEBUG, TAG, e.toString());
      return false;
    }
		
    IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
    Helper.oppLog(Log.INFO, "downloadLayerPath", "escapedfilename = "+escaped_filename);
		String url = urlFormatter.formatDocumentURL(escaped_filename, doc.getPath(),doc.getIssue().getPubID(), doc.getIssue().getIssueID());
    Helper.oppLog(Log.DEBUG, "Downloading SA", url);
    if(!FileUtilities.streamFileFromCloudToStorage
    						( url, issue.getIssueFolder(),
    							URLfilename,
    							"DownloadLayerPath",
    							downloadProgess,
    							false))
    {
  		// The failure log includes the full URL, which makes it possible to see which layer name
  		// was requested.
  		Helper.oppLog(Log.DEBUG, TAG, "Download Failed : download layer path" + url);
    	return false;
    }
    return true;
	}
	
	
  /**
   * @function  downloadContentScrollerLayer
   * @abstract  Download a CSA for a document segment into the folder specified by the GPEdition class
   */
  public static Boolean downloadContentScrollerLayer(int segmentNo, Boolean wantLandscape, Boolean wantHiRes, String contentScrollerLayer, Boolean uncompressed, GPDocument doc, GPDownloadProgress downloadProgess)
  {
    
    String escaped_filename = "";
    GPEdition issue = doc.getIssue();
    String layoutType = "P";
    if (wantLandscape) layoutType = "L";
   
    // Uncompressed means PNG, and the hi-res branch overrides the plain choice, so the four
    // results are '.jpg', '.png', '@2x.jpg' and '@2x.png'.
    String hires = ".jpg";
    if (uncompressed) hires = ".png";
    if (wantHiRes) {
      if (uncompressed) {
        hires = "@2x.png";
      } else {
        hires = "@2x.jpg";
      }
    }
    
    // An empty or missing scroller name returns true without touching the disk or the network.
    if (contentScrollerLayer==null || contentScrollerLayer.length() < 1) return true;
    
    
    String URLfilename = "d" + doc.getDocID() + "-s" + segmentNo + "-" + layoutType + "-" + contentScrollerLayer + hires;
    Helper.oppLog(Log.DEBUG, "Download Content Scroller", URLfilename);
    
    // check if we have a file locally
    long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), URLfilename, true);
    if(filesize > 0)
    {
    	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,URLfilename);
    	return true;
    }
    
    try {
      escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
    } catch (Exception e) {
      Helper.oppLog(Log.DEBUG, TAG, e.toString());
      return false;
    }
		
    IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
		String url = urlFormatter.formatDocumentURL(escaped_filename, doc.getPath(),doc.getIssue().getPubID(), doc.getIssue().getIssueID());
    Helper.oppLog(Log.DEBUG, "Downloading CSA", url);
    if(!FileUtilities.streamFileFromCloudToStorage
    						( url, issue.getIssueFolder(),
    							URLfilename,
    							"downloadContentScrollerLayer",
    							downloadProgess,
    							false))
    {
    	Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
    	return false;
    }
    return true;
	}
	
	
  /**
	 * @function	downloadRevealLayer
	 * @abstract 	Download a Reveal Layer for a document segment into the folder specified by the GPEdition class
	 */
	public static boolean downloadRevealLayer(String tag, int segmentNo, boolean wantLandscape, boolean wantHiRes, String layer,  GPDocument doc, GPDownloadProgress downloadProgess)
	{
  	
    String escaped_filename = "";
    GPEdition issue = doc.getIssue();
    String hires = ".png";
    if (wantHiRes) hires = "@2x.png";
    hires = tag + hires;
    String layoutType = "P";
    if (wantLandscape) layoutType = "L";
    
    if (layer==null || layer.length() < 1) return true;
    
    String URLfilename = "d" + doc.getDocID() + "-s" + segmentNo + "-" + layoutType + "-" + layer + hires;
    // check if we have a file locally
    long filesize = FileUtilities.fileExistsWithSize(issue.getIssueFolder(), URLfilename, true);
    if(filesize > 0)
  	{
    	if(downloadProgess != null) downloadProgess.incrementBytesDownloaded(filesize,URLfilename);
    	return true;
  	}
    
    try {
      escaped_filename = URLEncoder.encode(URLfilename,"UTF-8");
    } catch (Exception e) {
      Helper.oppLog(Log.DEBUG, TAG, e.toString());
      return false;
    }
			
    IBaseURLFormatter urlFormatter = BaseGPApplication.getURLFormatter();
    String url = urlFormatter.formatDocumentURL(escaped_filename, doc.getPath(),doc.getIssue().getPubID(), doc.getIssue().getIssueID());
    Helper.oppLog(Log.DEBUG, "Downloading RA", url);
    if(!FileUtilities.streamFileFromCloudToStorage
        ( url, issue.getIssueFolder(),
          URLfilename,
          "downloadRevealLayer",
          downloadProgess,
          false))
    {
      Helper.oppLog(Log.DEBUG, "Error", "Download Failed");
      return false;
    }
    return true;
	}
	
}
