package com.sellanix.activities;

/**
 * An interface for threads that report their progress.
 * 
 */
public interface IThreaded {

	String TAG = "com.sellanix.activities.IThreaded";

	public void UpdateProgress(String message, int progressStatus);

}
