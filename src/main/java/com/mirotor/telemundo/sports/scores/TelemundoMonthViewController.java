/*
 * Shows one month as a grid of day cells for picking a date. create stores the month and year in
 * the arguments, and a fixed adapter maps each grid position to a date through
 * TelemundoScoresUtils. Each cell shows the two-digit day, shows a match indicator when the date
 * is in datesWithGames, and uses gray text when the date falls outside the month. A tap sends the
 * cell's date to the OnDateSelected listener if one is set. setDatesWithGames must be called
 * before the grid draws, since cells read the set with no null check.
 */
package com.mirotor.telemundo.sports.scores;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class TelemundoMonthViewController extends LifecycleDispatchFragment {
    /**
     * Optional; while it is null, taps on days are ignored.
     */
    private TelemundoDailyScoresViewController.OnDateSelected dateSelectionListener;
    /**
     * Checked with Date equality, so entries must match to the millisecond the dates the grid
     * produces for each position.
     */
    private Set<Date> datesWithGames;

    public static TelemundoMonthViewController create(Context ctxt, Calendar calendar) {
        Bundle bund = new Bundle();
        // Holds Calendar.MONTH, which is zero-based; isEnabled compares against the same field.
        bund.putInt("month", calendar.get(Calendar.MONTH));
        bund.putInt("year", calendar.get(Calendar.YEAR));
        TelemundoMonthViewController vc = (TelemundoMonthViewController) Fragment.instantiate(ctxt, TelemundoMonthViewController.class.getName(), bund);
        return vc;
    }

    public void setOnDateSelected(TelemundoDailyScoresViewController.OnDateSelected dateSelectionListener) {
        this.dateSelectionListener = dateSelectionListener;
    }

    public void setDatesWithGames(Set<Date> datesWithGames) {
        this.datesWithGames = datesWithGames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cell count for the grid as given by TelemundoScoresUtils; the adapter never changes it,
        // which is why the observer methods do nothing.
        final int numDays = TelemundoScoresUtils.getNumberOfItemsOnCalendarForMonthAndYear(getArguments().getInt("month"), getArguments().getInt("year"));
        GridView view = (GridView) getActivity().getLayoutInflater().inflate(R.layout.telemundo_month_view, null, false);
        view.setAdapter(new ListAdapter() {
            @Override
            public void registerDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {

            }

            @Override
            public int getCount() {
                return numDays;
            }

            @Override
            public Object getItem(int position) {
                return TelemundoScoresUtils.dateInMonthAndYearForPosition(getArguments().getInt("month"), getArguments().getInt("year"),  position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Reuses recycled cells; the day text, indicator and color are all rewritten
                    // below, so a recycled cell keeps nothing stale.
                    convertView = getLayoutInflater(null).inflate(R.layout.telemundo_day_view, null);
                }

                // Example: the fifth day of the month is shown as "05".
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                Date date = (Date) getItem(position);
                ViewUtils.setText(convertView, R.id.telemundo_day_title, dayFormat.format(date));
                ViewUtils.setVisible(convertView, R.id.telemundo_day_match_indicator, TelemundoMonthViewController.this.datesWithGames.contains(date) ? View.VISIBLE : View.INVISIBLE);
                ((GTextView)convertView.findViewById(R.id.telemundo_day_title)).setTextColor(isEnabled(position) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.light_gray));
                return convertView;
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            // Only days of the displayed month are selectable
            @Override
            public boolean isEnabled(int position) {
                Calendar cal = Calendar.getInstance();
                cal.setTime((Date) getItem(position));
                return cal.get(Calendar.MONTH) == getArguments().getInt("month");
            }
        });
        // The date is recomputed from the position in the same way getItem does it, then passed to
        // the listener.
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dateSelectionListener != null) {
                    dateSelectionListener.dateSelected(TelemundoScoresUtils.dateInMonthAndYearForPosition(getArguments().getInt("month"), getArguments().getInt("year"), position));
                }
            }
        });

        return view;
    }
}
