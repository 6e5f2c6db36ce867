/*
 * Tracks a download's progress as counts of documents, images and videos fetched against totals,
 * along with a progress value and started/completed flags. Custom writeObject/readObject methods
 * store a version number followed by a fixed sequence of boxed field values. reload resets the
 * counters and flags for a fresh run, after which the increment methods advance the per-type
 * counts.
 */
package com.sellanix.database_access;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class downloadInfo implements Serializable
{
	static final long serialVersionUID = 1L;
	public static String TAG = "com.sellanix.database_access.DownloadInfo";
	public String message;
	public Boolean changed;
	public int totalDocs;
	public int docsDownloaded;
	public int totalImages;
	public int imagesDownloaded;
	public int totalVideos;
	public int videosDownloaded;
	public double downloadProgressValue;
	public Boolean downloadedCompleted;
	private int serializationVersion;
	
	
	private static final int SERIALIZATION_VERSION = 1;

	/**
	 * Sets the version just before writing so each stream starts with it. Every value goes out as
	 * a boxed object, so ints become Integer and the double becomes Double.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
	    serializationVersion = SERIALIZATION_VERSION;
	    oos.writeObject(serializationVersion);
	    oos.writeObject(message);
	    oos.writeObject(totalDocs);
	    oos.writeObject(docsDownloaded);
	    oos.writeObject(imagesDownloaded);
	    oos.writeObject(totalVideos);
	    oos.writeObject(videosDownloaded);
	    oos.writeObject(downloadProgressValue);
	    oos.writeObject(downloadedCompleted);
	    oos.writeObject(initiatedDownload);
	}

	/**
	 * Reads values in exactly the order writeObject wrote them. Changing the order or adding a
	 * field on only one side misaligns the stream, so a cast fails with ClassCastException or a
	 * field gets another field's value.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
	    serializationVersion = (Integer) ois.readObject();
	    message = (String) ois.readObject();
	    totalDocs = (Integer) ois.readObject();
	    docsDownloaded = (Integer) ois.readObject();
	    imagesDownloaded = (Integer) ois.readObject();
	    totalVideos = (Integer) ois.readObject();
	    videosDownloaded = (Integer)ois.readObject();
	    downloadProgressValue = (Double) ois.readObject();
	    downloadedCompleted = (Boolean) ois.readObject();
	    initiatedDownload = (Boolean) ois.readObject();
	}



	public Boolean getDownloadedCompleted()
	{
		return downloadedCompleted;
	}

	public void setDownloadedCompleted(Boolean downloadedCompleted)
	{
		this.downloadedCompleted = downloadedCompleted;
	}

	public Boolean getInitiatedDownload()
	{
		return initiatedDownload;
	}

	public void setInitiatedDownload(Boolean initiatedDownload)
	{
		this.initiatedDownload = initiatedDownload;
	}

	public int getTotalDocs()
	{
		return totalDocs;
	}


	public Boolean initiatedDownload;

	/**
	 * Marks a download as started and changed, clears completion, and zeroes the downloaded counts
	 * and progress. The totals are kept, so a restart counts against the same targets.
	 */
	public void reload()
	{
		this.initiatedDownload = true;
		this.changed = true;
		this.downloadedCompleted = false;
		this.docsDownloaded = 0;
		this.imagesDownloaded = 0;
		this.videosDownloaded = 0;
		this.downloadProgressValue = 0;
	}

	public void incrementDocsDownloaded()
	{
		this.docsDownloaded++;
	}
	
	public void setDocsDownloaded(int downloaded)
	{
		this.docsDownloaded = downloaded;
	}
	
	public void incrementImagesDownloaded()
	{
		this.imagesDownloaded++;
	}
	
	public void incrementVideosDownloaded()
	{
		this.videosDownloaded++;
	}
}
