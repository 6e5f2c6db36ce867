/*
 * Scroll view contract: accept a ScrollViewListener, receive scroll position changes and report
 * the scroll range.
 */
package com.sellanix.viewcontrollers;

public interface IObservableScrollView {
public void setScrollViewListener(ScrollViewListener scrollViewListener);
public void onScrollChanged(int x, int y, int oldx, int oldy);
public int getScrollRange();
}
