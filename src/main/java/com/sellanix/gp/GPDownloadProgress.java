package com.sellanix.gp;

import android.util.Log;
import Helpers.Helper;

import com.sellanix.BaseGPApplication;
import com.sellanix.activities.IThreaded;

import java.util.ArrayList;

/**
 * Tracks bytes and asset counts for one download run and reports progress to the thread handle.
 * start() must run first, or incrementBytesDownloaded ignores everything.
 */
public class GPDownloadProgress {

	ArrayList<String> mProcessedFileNames;
	
	private long mBytesToDownload = 0;	// bytes that can be downloaded, if known
	private long mBytesDownloaded = 0;	// keeps track of how many bytes we have downloaded
	private long mBytesInThisChunk = 0;	// keeps track of how many bytes in the current chunk
	private long mNumFailedAssets = 0;
	private long mNumSkippedAssets = 0;
	private long mNumDownloadedAssets = 0;
		
	private IThreaded mThreadHandle;

	public GPDownloadProgress(IThreaded threadHandle)
	{
		mThreadHandle = threadHandle;
	}
	
	public void incrementFailedCount() { mNumFailedAssets++; }
	public void incrementSkippedCount() { mNumSkippedAssets++; }
	public void incrementDownloadedCount() { mNumDownloadedAssets++; }
	public long getFailedCount() { return mNumFailedAssets; }
	public long getSkippedCount() { return mNumSkippedAssets; }
	public long getDownloadedCount() { return mNumDownloadedAssets; }
	
	public void reportDownloadActivity()
	{
		Helper.oppLog(Log.DEBUG, "oppDownloadReport", "failed = "+mNumFailedAssets+", skipped = "+mNumSkippedAssets+", downloaded = "+mNumDownloadedAssets);
	}
	
	
	public void setBytesDownloaded(long numBytes)
	{
		mBytesDownloaded = numBytes;
		// Progress is only posted once more than 200 KB (204800 bytes) has been set.
		if(numBytes > 200 * 1024)
		{
			postProgress();
		}
	}

	public void addProcessedFileName(String fileName)
	{
		// Names compare case-insensitively, so "A.jpg" and "a.jpg" are stored only once.
		if(mProcessedFileNames == null)
		{
			mProcessedFileNames = new ArrayList<String>();
			mProcessedFileNames.add(fileName);
		}
		else
		{
			for(String name : mProcessedFileNames)
			{
				if(name.equalsIgnoreCase(fileName))
				{
					return;	// we already have it in the list	
				}
			}
			// we dont have it, lets add it
			mProcessedFileNames.add(fileName);
		}
	}
	
	public void incrementBytesDownloaded(long numBytes)
	{
		mBytesInThisChunk += numBytes;	// lets increment this local chunk counter
		// Bytes accumulate until the chunk passes 200 KB. A negative numBytes forces an immediate
		// flush, which also subtracts it from the total.
		if(mBytesInThisChunk > 200 * 1024 || numBytes < 0)
		{
			mBytesDownloaded += mBytesInThisChunk;
			mBytesInThisChunk = 0;
			postProgress();
		}
	}
	
	public void incrementBytesDownloaded(long numBytes,String filename)
	{
		// Each filename is credited once per run, compared case-insensitively. Before start() or
		// after finish() the list is null, so the bytes are dropped.
		if(mProcessedFileNames != null)
		{
			for(String name : mProcessedFileNames)
			{
				if(name.equalsIgnoreCase(filename))
				{
					return;	// we already have it in the list	
				}
			}
		}

		if(mProcessedFileNames != null)
		{
			// we are now going to process this file
			mProcessedFileNames.add(filename);

			mBytesInThisChunk += numBytes;	// lets increment this local chunk counter
			// Bytes below the 200 KB threshold stay in the chunk and are not shown until a later
			// flush.
			if(mBytesInThisChunk > 200 * 1024)
			{
				mBytesDownloaded += mBytesInThisChunk;
				mBytesInThisChunk = 0;
				postProgress();
			}
		}
	}
	
	public void setbytesToDownload(long numBytes)
	{
		mBytesToDownload = numBytes;
		// Setting a new total restarts the byte counts but keeps the asset counts and the
		// processed names.
		mBytesDownloaded = 0;		// reset our counters
		mBytesInThisChunk = 0;
	}
	
	public void start()
	{
		mProcessedFileNames = new ArrayList<String>();
		if(mThreadHandle != null) mThreadHandle.UpdateProgress("Initialising", 0);
	}
	
	public void finish()
	{
		mProcessedFileNames = null;
		if(mThreadHandle != null) mThreadHandle.UpdateProgress("Finished", 100);
	}
	
	public void postProgress()
	{
		if(mThreadHandle != null)
		{
			// work out how far through the process we are
			long Percent = 0;
			// For example, 5 MB of 20 MB gives 25. This uses integer division, is capped at 100,
			// and is 0 when the total is unknown.
			if(mBytesToDownload > 0) Percent = 100 * mBytesDownloaded / mBytesToDownload;
			if(Percent > 100) Percent = 100;
			// display the # of bytes - this needs to be converted to Mb
			float megaBytesTotal = (float)mBytesDownloaded / (1024 * 1024);
			String progressStr = "";
			if(mBytesToDownload > 0)
			{
				float megaBytesDown = (float)mBytesToDownload / (1024 * 1024);
				progressStr = String.format("%.2f of %.2f MB",megaBytesTotal,megaBytesDown);
			}
			else
			{
				progressStr = String.format("Downloading %.2f MB", megaBytesTotal);
			}

			// Percent mode replaces the MB text. Otherwise a non-empty custom string replaces it.
			if (BaseGPApplication.SHOW_DOWNLOAD_AS_PERCENT){
				progressStr = BaseGPApplication.PROGRESS_TEXT_PREFIX_PERCENT + String.format("%d", Percent) +"%";	
			}else if(BaseGPApplication.CUSTOM_DOWNLOAD_STRING!=null&&BaseGPApplication.CUSTOM_DOWNLOAD_STRING.length()>0)
				progressStr = BaseGPApplication.CUSTOM_DOWNLOAD_STRING;
			
			mThreadHandle.UpdateProgress(progressStr, (int) Percent);
		}

	}

}
