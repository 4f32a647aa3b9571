/*
 * Adapter that shows showton ids as banner rows with title, subtitle, a separator and a banner
 * image. It copies the id list, and getItem looks up the config map on each call. getView also
 * sets the parent list's selector, so the parent must be a ListView.
 */
package com.mirotor.telemundo.show;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelemundoShowtonBannerDataSource extends BaseAdapter {
  List<String> showtonIds;
  /**
   * Package-private, and the list is copied, so later changes to the caller's list do not change
   * the rows.
   */
  TelemundoShowtonBannerDataSource(List<String> showtonIds) {
    this.showtonIds = new ArrayList<String>(showtonIds);
  }
  /**
   * Every row is enabled, so all of them are clickable and take the selector.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public int getCount() {
    return showtonIds.size();
  }

  @Override
  public Map getItem(int position) {
    String showtonId = showtonIds.get(position);
    return ConfigGetters.getShowtonForKey(showtonId);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Before filling the row, each call casts parent to ListView and sets its selector to draw on
   * top with the transparent button drawable.
   */
  @Override
  public View getView(int position, View recycleView, ViewGroup parent) {
    ((ListView)parent).setDrawSelectorOnTop(true);
    ((ListView)parent).setSelector(R.drawable.telemundo_transparent_button);
    Map showton = getItem(position);
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View cell = inflater.inflate(R.layout.telemundo_banner_showton_cell_view, parent, false);
    if (showton != null) {
      String title = ShowtonGetters.getTitle(showton);
      String subtitle = ShowtonGetters.getBannerText(showton);
      ViewUtils.setText(cell, R.id.telemundo_banner_show_cell_title, title);
      ViewUtils.setText(cell, R.id.telemundo_banner_show_cell_subtitle, subtitle);
      View separator = cell.findViewById(R.id.telemundo_banner_show_cell_separator);
      // The separator is shown only when both texts are non-empty; for example title "A" with
      // subtitle "" hides it, and INVISIBLE keeps its space.
      if (title.length() > 0 && subtitle.length() > 0) {
        separator.setVisibility(View.VISIBLE);
      } else {
        separator.setVisibility(View.INVISIBLE);
      }
      ViewUtils.setImageUrl(cell, R.id.telemundo_banner_show_cell_image,
          ShowtonGetters.getBannerUrl(showton));
    }
    return cell;
  }
}
