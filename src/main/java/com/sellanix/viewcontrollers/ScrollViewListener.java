/*
 * Callback for scroll changes on an IObservableScrollView, given the new and old x and y offsets.
 */
package com.sellanix.viewcontrollers;

public interface ScrollViewListener {

    void onScrollChanged(IObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
