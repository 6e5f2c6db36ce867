/*
 * Callback that receives a MyContentScrollView's new and previous scroll offsets.
 */
package com.sellanix.actionviews;

public interface ScrollViewListener
{
    public void onScrollChanged(MyContentScrollView scrollView, int x, int y, int oldx, int oldy);
}
