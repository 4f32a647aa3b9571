/*
 * Adapter that turns showton ids into rows showing the upper-cased title and the badge image from
 * config. Items are the id strings and item ids are positions.
 */
package com.mirotor.telemundo.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.config.ShowtonGetters;

import java.util.List;
import java.util.Map;

public class TelemundoShowtonBadgedDataSource extends BaseAdapter {
  Context context;
  /**
   * Held as given rather than copied, so the caller's list backs both the count and the rows.
   */
  List<String> showtonIds;

  public TelemundoShowtonBadgedDataSource(Context context, List<String> showtonIds) {
    this.context = context;
    this.showtonIds = showtonIds;
  }

  @Override
  public String getItem(int position) {
    // Returns the id, not the config map; the list controller casts it to String.
    return showtonIds.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Position doubles as the id, so ids shift if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View recycleView, ViewGroup parent) {
    // recycleView is not used, and every call inflates a new row; toUpperCase uses the default
    // locale.
    Map show = ConfigGetters.getShowtonForKey(getItem(position));
    View cellView = LayoutInflater.from(context).inflate(
        R.layout.telemundo_badged_showton_cell_view, parent, false);
    ViewUtils.setText(cellView, R.id.telemundo_badge_show_cell_title,
        ShowtonGetters.getTitle(show).toUpperCase());
    ViewUtils.setImageUrl(cellView, R.id.telemundo_badge_show_cell_image,
        ShowtonGetters.getBadgeUrl(show));
    return cellView;
  }

  @Override
  public int getCount() {
    return showtonIds.size();
  }
}
