/*
 * Reports the loaded tab menus as a list on success, or a failure with no details.
 */
package com.selvavio.keyboard.interfaces;

import com.selvavio.keyboard.model.dto.TabMenu;

import java.util.ArrayList;

public interface Callback {
    public void onSuccess(ArrayList<TabMenu> listOfTabs);
    public void onFailure();
}
