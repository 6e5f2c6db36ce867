/*
 * Contract for a snapping scroll view of issues. It reports scroll changes and registers separate
 * listeners for delete, view, buy, subscribe, select, download and pause actions. It triggers
 * those actions by an issue's tag or number, and builds portrait or landscape layouts, a banner
 * and feature items.
 */
package com.sellanix.views;

import android.view.View;
import android.widget.LinearLayout;

import com.sellanix.SimpleIssue;

import java.util.ArrayList;

public interface SnappingScrollView
{
    void setScrollViewListener(ScrollViewListener scrollViewListener);

    void onScrollChanged(int x, int y, int oldx, int oldy);

    int getHeight();

    int getScrollY();

    void onClick(View v);

    /**
     * Each setter below registers one callback, and a matching setSelected method further down
     * takes the issue's tag or number.
     */
    void setGetSelectedIssueDeleteListener(IssueDeleteSelected deleteListener);
    void setGetSelectedIssueViewListener(IssueViewSelected viewListener);
    void setGetSelectedIssueBuyListener(IssueBuySelected buyListener);
    void setGetSelectedIssueSubscribeListener(
            IssueSubscribeSelected subscribeListener);
    void setGetSelectedIssueListener(IssueSelected myIssueListener);

    void setGetSelectedIssueDownloadListener(IssueDownloadSelected downloadListener);

    void setGetSelectedIssuePauseListener(IssuePauseSelected pauseListener);

    void setSelectedIssueDelete(int tag);
    void setSelectedIssueView(int tag);
    void setSelectedIssueBuy(int tag);
    void setSelectedIssueSubscribe(int tag);
    void setSelectedIssue(int tag);

    void setSelectedIssueDownload(int issueNumber);
    void setSelectedIssuePause(int issueNumber);

    int getmActiveFeature();

    void BuildPortrait(LinearLayout firstLayout);
    void BuildLandscape(LinearLayout firstLayout);

    void setPlaceHolderTags(GalleryImage galleryView, int issueSerial);

    void setBanner();
    void InitBanner(LinearLayout mainLayout);

    void setFeatureItems(ArrayList<SimpleIssue> featureList);
}
