package com.sellanix.views;

import com.sellanix.SimpleIssue;

/**
 * Interface which intercepts issue clicks.
 */
public interface IssueBuySelected {
	/**
	 * Interface fields are implicitly public static final, so every implementer inherits this tag.
	 */
	static final String TAG = IssueBuySelected.class.getCanonicalName();
	/**
	 * This interface is used to buy an issue 
	 * 
	 * @param issue the issue to buy
	 */
	public void IssueBuySelected(SimpleIssue issue);
}
