package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueViewSelected {
	/**
	 * Taken from the canonical class name, so it follows renames; implementers share this static
	 * tag.
	 */
	static final String TAG = IssueViewSelected.class.getCanonicalName();
	/**
	 * This interface is used to set the selected issue to view.
	 * 
	 * @param issue
	 *            the issue to set as the selected issue to view
	 */
	public void IssueViewSelected(SimpleIssue issue);
}
