package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueSubscribeSelected {
	/**
	 * Interface constants are implicitly static and final; every implementer reads this same tag
	 * value.
	 */
	static final String TAG = IssueSubscribeSelected.class.getCanonicalName();
	/**
	 * This interface is used to subscribe to the selected issue.
	 * 
	 * @param issue
	 *            the issue to subscribe to
	 */
	public void IssueSubscribeSelected(SimpleIssue issue);
}
