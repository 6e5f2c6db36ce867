package com.sellanix.gp;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;
import com.sellanix.bookmark.ScrapbookData;
import com.sellanix.database_access.IBaseURLFormatter;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class GPPicture extends GPItem implements Serializable
{
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.gp.GPPicture";
	public int pubID;
	public int issueID;
	public int typeID;
	public String pictureID;
	public String name;
	public String IDStr;
	public String ext;
	public String thumbPath0;
	public String hiresPath;
	public String caption;
	public String slidePath;
	
	
	
	// The defaults read/write object methods work fine for objects
	// not requiring versioning as long as we only add elements to the
	// end. However, any removal or declaration change in the object
	// members will disallow deserialization. For objects of this ilk,
	// the following two methods allow a version number to be written 
	// first and then used to determine what elements are present in the
	// stream. If adding elements, be sure to wrap them in an if block
	// specifying the expected serialization number.
	private int serializationVersion;
	
	  
	private void writeObject(ObjectOutputStream out)
			throws IOException  {
		this.serializationVersion = 1;
		out.writeObject(serializationVersion);
		
		out.writeObject(pubID);
		out.writeObject(issueID);
		out.writeObject(pictureID);
		out.writeObject(typeID);
		out.writeObject(name);
		out.writeObject(IDStr);
		
		out.writeObject(ext);
		out.writeObject(thumbPath0);
		out.writeObject(hiresPath);
		out.writeObject(caption);
		out.writeObject(slidePath);
		
	}
	  
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.serializationVersion = (Integer) in.readObject();

		pubID =  (Integer) in.readObject();
		issueID =  (Integer) in.readObject();
		pictureID =  (String) in.readObject();
		typeID =  (Integer) in.readObject();
		name =  (String) in.readObject();
		IDStr =  (String) in.readObject();
		
		ext =  (String) in.readObject();
		thumbPath0 =  (String) in.readObject();
		hiresPath =  (String) in.readObject();
		caption =  (String) in.readObject();
		slidePath =  (String) in.readObject();
		
	}
	
	
	public GPPicture (String inStr) {
		String [] array = inStr.split("~");
		if (array.length > 4)
		{
			this.pictureID = array[0];
			this.name = array[1];
			this.IDStr = array[2];
			this.ext = array[3];
			this.typeID = Integer.parseInt(array[4]);
			if (array.length > 5) {
				this.caption = array[5];
			}
			this.thumbPath0 = "";
			this.hiresPath = "/" + this.IDStr + "/" + this.pictureID + "-hires" + this.ext;
			this.slidePath = "/" + this.pictureID + "-hires" + this.ext;
		}
		
	}
	
	public String getVideoURL(Boolean streamed, IBaseURLFormatter urlFormatter) {
		if (urlFormatter == null)
			return null;
		return urlFormatter.formatContentURL(hiresPath, this.pubID, this.issueID, (streamed) ? 2 : 1);
	}
	
	
	public void downloadImages(IBaseURLFormatter urlFormatter, String destFolder) {
		if (urlFormatter == null || destFolder == null)
			return ;
		String dest = String.format("%s/%s", destFolder, hiresPath);
		
	}
	
	
	public double getSize(String destFolder) {
		double returnSize = 0;
		String dest = String.format("%s/%s", destFolder, hiresPath);
		
		return returnSize;
	}
	
	
	public String getVideoName() {
		return this.pictureID + "-hires" + this.ext;
	}
	
	public void downloadVideo(IBaseURLFormatter urlFormatter, String destFolder, GPDownloadProgress downloadProgress) {
		String contentStorageFilename = this.pictureID + "-hires" + this.ext;
		long fileSize = FileUtilities.fileExistsWithSize(destFolder, contentStorageFilename, true);
		if ( fileSize > 0L) {
			if(downloadProgress != null)
				downloadProgress.incrementBytesDownloaded(fileSize,contentStorageFilename);
		}
		else {
			String cloudPath = urlFormatter.formatContentURL(hiresPath, this.pubID, this.issueID, 1);
			Helper.oppLog(Log.DEBUG, "Downloading Video", cloudPath);
			if(!FileUtilities.streamFileFromCloudToStorage(cloudPath, destFolder, contentStorageFilename, "GPPicture:DownloadVideo", downloadProgress, false))
			{
				Helper.oppLog(Log.DEBUG, TAG, "Download Failed");
			}
			else
			{
				Helper.oppLog(Log.DEBUG, TAG, "Download Success");
			}
		}
	}
	
	//remove pictures from local storage
	public void removeFromFileSystem(String destFolder)
	{
		if(destFolder == null)
			return;
		
		if(FileUtilities.fileExistsAndIsNotZeroBytes(destFolder, true))
		{
			Boolean success;
			File file = new File(destFolder);
			success = file.delete();
			if(success)
			{
				Helper.oppLog(Log.DEBUG, TAG, "removeFromFileSystemSuccess " + file.getName());
			}
			else
			{
				Helper.oppLog(Log.ERROR, TAG, "removeFromFileSystemFailure " + file.getName());
			}
		}
	}

	
	//make copy of picture to scrapbook pictures folder
	public void makeCopyToScrapbook () {
		
		boolean res = true;

		String fileName = this.pictureID + "-hires" + this.ext;
		
		String sourcePath=BaseGPApplication.getPicturesFolder() + "/" + fileName;
		String destPath=ScrapbookData.scrapBookPicturesFolderPath + "/" + fileName;
		FileUtilities.createFolder(BaseGPApplication.getAppContext(), "SellanixScrapbookPictures");
		if (FileUtilities.fileExists(destPath)) {
			File file = new File (destPath);
			res = file.delete();
		}
		
		if (!res) {
			Helper.oppLog(Log.ERROR, "makeCopyToScrapbook", "Failed to delete file : " + destPath);
		}

		FileUtilities.copy(new File(sourcePath), new File(destPath));
		
	}
	
	public void delete(String destFolder) {
		if(destFolder == null)
			return;
		boolean res = true;
		String fileName = this.pictureID + "-hires" + this.ext;
		String destPath=String.format("%s/%s", destFolder, fileName);
		
		if (FileUtilities.fileExists(destPath)) {
			File file = new File (destPath);
			res = file.delete();
		}
		
		if (!res) {
			Helper.oppLog(Log.ERROR, "makeCopyLayerPath", "(1)Failed to delete file : " + destPath);
		}
	}


}
