package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueDeleteSelected {
	/**
	 * This interface is used to set the selected issue to delete.
	 * 
	 * @param issue the issue to set as the selected issue to delete
	 */
	public void IssueDeleteSelected(SimpleIssue issue);
}
