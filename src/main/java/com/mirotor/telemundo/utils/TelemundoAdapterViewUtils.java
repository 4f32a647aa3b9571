/*
 * Builds ListViews and GridViews from layout resources whose root is an AdapterView, backed by an
 * ArrayAdapter that delegates row views and view types to a CellCreator and clicks to an
 * OnItemClick. The list variants and grid variants all go through createAdapterView, which fixes
 * the number of view types once from the items present at creation.
 */
package com.mirotor.telemundo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mirotor.telemundo.R;

import java.util.List;

public class TelemundoAdapterViewUtils {


    /**
     * cellTypeForItem must return a value from 0 up to the largest type found among the initial
     * items. create receives the recycled cell, or null, and returns the view to show.
     */
    public interface CellCreator<T> {

        public int cellTypeForItem(T item);

        public View create(ViewGroup parent, View cell, T item);

    }


    public interface OnItemClick<T> {

        public void onItemClick(Context ctxt, T item);

    }

    public static <T> ListView createListView(Context ctxt, List<T> items, CellCreator<T> cellCreator, OnItemClick<T> onItemClick){
        // The layout root must be a ListView, or the cast throws ClassCastException; the grid
        // variants need a GridView root in the same way.
        return (ListView) createAdapterView(ctxt, items, cellCreator, onItemClick, R.layout.telemundo_list_view);
    }


    public static <T> GridView createGridView(Context ctxt, List<T> items, CellCreator<T> cellCreator, OnItemClick<T> onItemClick){
        return (GridView) createAdapterView(ctxt, items, cellCreator, onItemClick, R.layout.telemundo_grid_view);
    }


    public static <T> GridView createGridView(Context ctxt, List<T> items, CellCreator<T> cellCreator, OnItemClick<T> onItemClick, int numColumns){
        GridView result = (GridView) createAdapterView(ctxt, items, cellCreator, onItemClick, R.layout.telemundo_grid_view);
        result.setNumColumns(numColumns);
        return result;
    }


    public static <T> GridView createGridView(Context ctxt, List<T> items, CellCreator<T> cellCreator, OnItemClick<T> onItemClick, int numColumns, int gridViewLayoutId){
        GridView result = (GridView) createAdapterView(ctxt, items, cellCreator, onItemClick, gridViewLayoutId);
        result.setNumColumns(numColumns);
        return result;
    }

    public static <T> AdapterView createAdapterView(Context ctxt, final List<T> items, final CellCreator<T> cellCreator, final OnItemClick<T> onItemClick, int adapterViewId){
        // Inflated without a parent, so layout params from the root of the layout resource are not
        // applied until the caller adds the view.
        final AdapterView view = (AdapterView) LayoutInflater.from(ctxt).inflate(adapterViewId, null, false);
        int maxViewType = 0;
        for(T item : items){
            maxViewType = Math.max(maxViewType, cellCreator.cellTypeForItem(item));
        }
        // Android requires each getItemViewType to be below getViewTypeCount. With types 0 and 2
        // present, the count is 3; an empty list gives 1, and an item added later with a higher
        // type would break this rule.
        final int viewTypeCount = maxViewType + 1;

        // Resource id 0 is never used, because getView is overridden and hands the recycled
        // convertView to the CellCreator.
        ListAdapter adapter = new ArrayAdapter<T>(ctxt, 0, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cellCreator.create(parent, convertView, items.get(position));
            }

            @Override
            public int getViewTypeCount() {
                return viewTypeCount;
            }

            @Override
            public int getItemViewType(int position) {
                return cellCreator.cellTypeForItem(getItem(position));
            }
        };
        view.setAdapter(adapter);

        AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null handler disables clicks without disabling selection; the position indexes
                // the original items list directly.
                if(onItemClick != null){
                    onItemClick.onItemClick(parent.getContext(), items.get(position));
                }
            }
        };
        view.setOnItemClickListener(onClickListener);

        return view;

    }
    public static <T> AdapterView createAdapterViewWithParent(Context ctxt, final List<T> items, final CellCreator<T> cellCreator, final OnItemClick<T> onItemClick, int adapterViewId, ViewGroup parent){
        // Passing the parent with attachToRoot false applies its layout params while leaving the
        // caller to add the view; the rest matches createAdapterView.
        final AdapterView view = (AdapterView) LayoutInflater.from(ctxt).inflate(adapterViewId, parent, false);
        int maxViewType = 0;
        for(T item : items){
            maxViewType = Math.max(maxViewType, cellCreator.cellTypeForItem(item));
        }
        final int viewTypeCount = maxViewType + 1;

        ListAdapter adapter = new ArrayAdapter<T>(ctxt, 0, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return cellCreator.create(parent, convertView, items.get(position));
            }

            @Override
            public int getViewTypeCount() {
                return viewTypeCount;
            }

            @Override
            public int getItemViewType(int position) {
                return cellCreator.cellTypeForItem(getItem(position));
            }
        };
        view.setAdapter(adapter);

        AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(onItemClick != null){
                    onItemClick.onItemClick(parent.getContext(), items.get(position));
                }
            }
        };
        view.setOnItemClickListener(onClickListener);

        return view;

    }

}
