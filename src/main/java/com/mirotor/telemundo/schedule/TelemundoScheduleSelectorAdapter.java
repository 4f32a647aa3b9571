/*
 * Supplies a fixed strip of 14 days starting today. Each position is the number of days ahead, and
 * each cell shows the weekday abbreviation and a date in the format from the schedule_date_format
 * string resource.
 */
package com.mirotor.telemundo.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TelemundoScheduleSelectorAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 14;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cell, ViewGroup grp) {
        if (cell == null) {
            cell = LayoutInflater.from(grp.getContext()).inflate(R.layout.telemundo_schedule_selector_date, grp, false);
        }
        
        Calendar cal = Calendar.getInstance();
        // Dates are computed at bind time from the current clock, so position 0 is today and
        // position 13 is thirteen days ahead; on a Monday, position 3 shows a Thursday.
        cal.add(Calendar.DAY_OF_MONTH, position);
        Date date = cal.getTime();
        
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
        ViewUtils.setText(cell, R.id.schedule_day, dayFormat.format(date));
        
        SimpleDateFormat dateFormat = new SimpleDateFormat(grp.getContext().getString(R.string.schedule_date_format));
        ViewUtils.setText(cell, R.id.schedule_date, dateFormat.format(date));
        
        return cell;
    }
}
