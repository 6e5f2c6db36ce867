/*
 * Callback interface that hands a listener the ScrapSimpleIssue chosen for viewing.
 */
package com.sellanix.views;

import com.sellanix.ScrapSimpleIssue;

public interface ScrapIssueViewSelected
{
    void IssueViewSelected(ScrapSimpleIssue theIssue);
}
