package com.sellanix.views;

public interface ScrollViewListener {

    void onScrollChanged(SnappingScrollView scrollView, int x, int y, int oldx, int oldy);
}
