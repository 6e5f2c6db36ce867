package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueDownloadSelected {
	/**
	 * Implicitly public static final; implementers share this tag through the interface.
	 */
	static final String TAG = IssueDownloadSelected.class.getCanonicalName();
	/**
	 * This interface is used to start the issue download process.
	 * 
	 * @param issue
	 *            the issue to download
	 */
	public void IssueDownloadSelected(SimpleIssue issue);
}
