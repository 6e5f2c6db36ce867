package com.sellanix.actionviews;

public interface HorizontalScrollViewListener
{
    /**
     * Receives the new and previous scroll offsets of a MyContentHorizontalScrollView.
     */
    public void onScrollChangedHorizontal(MyContentHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
