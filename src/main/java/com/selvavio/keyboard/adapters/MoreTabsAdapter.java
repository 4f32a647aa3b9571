/*
 * Backs the more popup's list. getCount and getView read the tab list given to the constructor.
 * getItemId returns the tab's pager page, not the row position, so the id still names the right
 * page even though the list holds only some of the tabs.
 */
package com.selvavio.keyboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvavio.keyboard.model.dto.TabMenu;

import java.util.ArrayList;

/**
 * Lists by name the tabs that have no button of their own, for the "more" popup. getItem gives
 * the TabMenu, whose page the popup opens.
 */
public class MoreTabsAdapter extends BaseAdapter {

    private ArrayList<TabMenu> listOfTabs;
    private LayoutInflater inflater;

    /**
     * The context is not kept. Rows are made with the given inflater.
     */
    public MoreTabsAdapter(Context _context, ArrayList<TabMenu> _listOfTabs, LayoutInflater _inflater) {
        listOfTabs = _listOfTabs;
        inflater = _inflater;
    }

    @Override
    public int getCount() {
        return listOfTabs.size();
    }

    @Override
    public TabMenu getItem(int position) {
        return listOfTabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return listOfTabs.get(position).getPage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused and only its text is reset. The stock one-line layout keeps its
        // TextView at android.R.id.text1.
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        name.setText(getItem(position).getTabMenuName());
        return view;
    }
}
