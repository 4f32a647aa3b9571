/*
 * Asks a new TabMenuDao to load the emoji tabs from the given context and passes its result to the
 * caller's Callback unchanged: the same tab list on success, or a bare failure.
 */
package com.selvavio.keyboard.facade;

import android.content.Context;

import com.selvavio.keyboard.interfaces.Callback;
import com.selvavio.keyboard.model.dao.TabMenuDao;
import com.selvavio.keyboard.model.dto.TabMenu;

import java.util.ArrayList;

public class EmojiKeyBoardFacade {

    public void loadTabs(Context context, Callback responseService) {
        TabMenuDao tabMenuDao = new TabMenuDao();
        tabMenuDao.loadEmojiTabsJson(context, new Callback() {

            @Override
            public void onSuccess(ArrayList<TabMenu> listOfTabs) {
                responseService.onSuccess(listOfTabs);
            }

            @Override
            public void onFailure() {
                responseService.onFailure();
            }
        });
    }


}
