/*
 * Reacts to list selections by opening a sports game through TelemundoSportsUtils.
 */
package com.mirotor.telemundo.sports;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.mirotor.android.controller.loadedadapterviewcontroller.ListItemSelectedListener;

public class GameSelectedListener implements ListItemSelectedListener
{
    @Override
    public void onItemSelected(Fragment parentFragment, AdapterView adapterView, View view, Object item, int position)
    {
        // Items that are not TelemundoSportsGame instances are ignored.
        if(item instanceof TelemundoSportsGame)
        {
            TelemundoSportsGame game = (TelemundoSportsGame)item;

            TelemundoSportsUtils.launchGamecastOrAddToCalender(parentFragment.getActivity(), game);
        }
    }

}
