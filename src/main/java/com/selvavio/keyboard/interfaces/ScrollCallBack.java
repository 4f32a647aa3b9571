/*
 * Signals when scrolling starts, and when it ends with the last position.
 */
package com.selvavio.keyboard.interfaces;

public interface ScrollCallBack {
    void endScroll(int lastPosition);
    void startScroll();
}
