/*
 * Actions for the tab bar buttons: keyboards, more actions, or a tab by its position.
 */
package com.selvavio.keyboard.interfaces;

public interface TabButtonsCallBack {
    void openKeyboards();
    void openMoreActions();
    void openTab(int position);
}
