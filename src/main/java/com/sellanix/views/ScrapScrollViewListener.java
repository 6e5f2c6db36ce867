/*
 * Callback interface that reports a ScrapBookVerticalSnappingScrollView's new and previous scroll
 * offsets to a listener.
 */
package com.sellanix.views;

public interface ScrapScrollViewListener {

    void onScrollChanged(ScrapBookVerticalSnappingScrollView scrollView, int x, int y, int oldx, int oldy);
}
