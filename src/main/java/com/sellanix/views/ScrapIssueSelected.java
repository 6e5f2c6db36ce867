/*
 * Callback interface that hands a listener the selected ScrapSimpleIssue, and declares a TAG
 * string constant.
 */
package com.sellanix.views;

import com.sellanix.ScrapSimpleIssue;

public interface ScrapIssueSelected
{
    public final static String TAG = "com.sellanix.views.ScrapIssueSelected";
    void IssueSelected(ScrapSimpleIssue theIssue);
}
