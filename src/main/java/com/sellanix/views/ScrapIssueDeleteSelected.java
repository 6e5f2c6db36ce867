/*
 * Callback interface that hands a listener the ScrapSimpleIssue chosen for deletion.
 */
package com.sellanix.views;

import com.sellanix.ScrapSimpleIssue;

public interface ScrapIssueDeleteSelected
{
    void IssueDeleteSelected(ScrapSimpleIssue theIssue);
}
