/*
 * Hosts a Gallery day picker above a content area. When the picker settles on a day, the listener
 * builds that day's schedule fragment, tags it with schedule analytics and the date, and swaps it
 * into the content area as a child fragment.
 */
package com.mirotor.telemundo.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TelemundoScheduleSelectorViewController extends LifecycleDispatchFragment {

    protected Timer timer = new Timer();
    protected TimerTask loadScheduleTask;

    @Override
    public void onDestroy()
    {
        // Cancelling ends the timer's thread when the fragment is destroyed, and a cancelled Timer
        // cannot schedule again.
        timer.cancel();
        super.onDestroy();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.telemundo_schedule_selector_view, container, false);
        Gallery gal = (Gallery)view.findViewById(R.id.adapter_view);
        gal.setAdapter(new TelemundoScheduleSelectorAdapter());
        gal.setOnItemSelectedListener(createLandedOnDateListener());
        gal.setCallbackDuringFling(false); //no selection callbacks, and so no fragment loading, while flinging
        return view;
    }
    
    AdapterView.OnItemSelectedListener createLandedOnDateListener()
    {
        return new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int arg2,
					long arg3) {
				// The selected position equals the number of days ahead because the selector
				// adapter maps each position to that offset.
				Integer daysInFuture = adapter.getSelectedItemPosition();
				Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, daysInFuture);
				// The analytics date is a four-digit year, month and day joined by dots, for the
				// same day the fragment shows.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
				String scheduleDate = formatter.format(cal.getTime());
				Fragment frag = TelemundoScheduleUtils.createScheduleForDay(getActivity(), daysInFuture);
				TelemundoUtils.addAnalyticsParams(frag, "schedule", scheduleDate, null);
				// The child fragment manager keeps the day fragment inside this fragment, and each
				// selection hands a new fragment to switchFragment for the same container.
				FragmentUtils.switchFragment(getChildFragmentManager(), R.id.schedule_content_area, frag);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        };
    }
}
