package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueSelected {
	/**
	 * A literal string, so the tag does not follow the interface if it is renamed or moved.
	 */
	static final String TAG = "com.sellanix.views.ScrapIssueSelected";
	/**
	 * This interface is used to set the selected issue.
	 * 
	 * @param issue
	 *            the issue to set as the selected issue
	 */
	public void IssueSelected(SimpleIssue issue);
}
