/*
 * Callback that a scrubber's jumpTo uses to hand the tapped issue to its parent.
 */
package com.sellanix.scrubber;

import com.sellanix.SimpleIssue;

public interface IScrubberInterface
{
	public void changeSelectedIssueContent (SimpleIssue issue);
}
