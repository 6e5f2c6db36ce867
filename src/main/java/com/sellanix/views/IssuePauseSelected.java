package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssuePauseSelected {
	/**
	 * Implicitly public static final, so implementers see this tag without redeclaring it.
	 */
	static final String TAG = IssuePauseSelected.class.getCanonicalName();
	/**
	 * This interface is used to pause the download process.
	 * 
	 * @param issue
	 *            the issue to pause download on
	 */
	public void IssuePauseSelected(SimpleIssue issue);
}
