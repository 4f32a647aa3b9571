/*
 * Lists a day's programs from a remote XML schedule. When the document loads, documentLoaded
 * replaces the program list with the parsed entries, and getView binds each row. Per-category
 * settings from the schedule links config set the divider color and decide whether a launch button
 * appears. The launch button opens the configured app or its install link, and the calendar button
 * opens a prefilled calendar event.
 */
package com.mirotor.telemundo.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.android.loadedxmlresource.RemoteXmlAdapter;
import com.mirotor.android.utils.IntentUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.analytics.TelemundoAnalytics;
import com.mirotor.telemundo.config.ConfigGetters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

@SuppressLint("SimpleDateFormat")
public class TelemundoScheduleAdapter extends RemoteXmlAdapter {

    /**
     * The list is empty until a document loads, so getCount is 0 before then; each load replaces
     * the whole list.
     */
    protected List<Program> programs = new ArrayList<Program>(48);
    
    @Override
    protected boolean documentLoaded(Document doc)
    {
        programs = TelemundoScheduleUtils.parseScheduleDocument(doc);
        // Reports false for a schedule with no programs.
        return programs.size() != 0;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable, so only the buttons inside them react to taps.
        return false;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Program getItem(int idx) {
        return programs.get(idx);
    }

    @Override
    public View getView(int idx, View cell, ViewGroup grp) {
        if (cell == null) { 
            cell = LayoutInflater.from(grp.getContext()).inflate(R.layout.telemundo_schedule_program_item, grp, false);
        }
        Program program = getItem(idx);

        // Any failure while binding, such as a null date or an unparsable color string, is
        // printed, and the partly filled cell is still returned.
        try {
            ViewUtils.setText(cell, R.id.telemundo_schedule_item_title, program.getTitle());
            GTextView titleView = (GTextView)cell.findViewById(R.id.telemundo_schedule_item_title);
            GTextView detailsView = (GTextView)cell.findViewById(R.id.telemundo_schedule_item_details);
            ViewUtils.setText(cell, R.id.telemundo_schedule_item_details, program.getDescription());
            // With no description, the details line is hidden and the title is centered
            // vertically; otherwise the title sits at the bottom above the details.
            if (program.getDescription().equals("")) {
                detailsView.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                detailsView.setVisibility(View.VISIBLE);
                titleView.setGravity(Gravity.BOTTOM);
            }
            // An evening start formats like "8:30 PM", and the AM/PM marker follows the default
            // locale.
            SimpleDateFormat	outFormat = new SimpleDateFormat("h:mm a");
            ViewUtils.setText(cell, R.id.telemundo_schedule_item_airtime, outFormat.format(program.getDate()));
            // The config path is the category plus "/color", so category "news" reads
            // "news/color", and a null category reads "null/color". A missing entry gives
            // "#2C2C2C".
            String color = JPath.getStringAt(ConfigGetters.getScheduleLinks(), program.getCategory()+"/color", "#2C2C2C");
            cell.findViewById(R.id.schedule_divider_bar).setBackgroundColor(Color.parseColor(color));
            
            cell.findViewById(R.id.time_frame).getBackground().setDither(true);
            
            cell.findViewById(R.id.add_to_calendar_button).setVisibility(program.getTitle().length() > 0 ? View.VISIBLE : View.GONE);
            cell.findViewById(R.id.add_to_calendar_button).setOnClickListener(createAddToCalButton(program));
            // The launch button is shown only when the config has an Android open target for the
            // category, which is the same path launchProgram reads.
            cell.findViewById(R.id.launch_button).setVisibility(JPath.getStringAt(ConfigGetters.getScheduleLinks(), program.getCategory() + "/open/target.android", null) == null ? View.GONE : View.VISIBLE);
            cell.findViewById(R.id.launch_button).setOnClickListener(createLauncherButton(program));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cell;
    }
    
    protected OnClickListener createLauncherButton(final Program item) {
        return new OnClickListener() {
            public void onClick(View button) {
                launchProgram(button.getContext(), item);
            }
        };
    }
    
    protected OnClickListener createAddToCalButton(final Program item) {
        return new OnClickListener() {
            public void onClick(View arg0) {
                addToCal(arg0.getContext(), item);
            }
        };
    }
    
    protected void launchProgram(Context c, Program item) {
        String openTarget = JPath.getStringAt(ConfigGetters.getScheduleLinks(), item.getCategory() + "/open/target.android", null);
        // The open target is used as a package name. When no intent comes back, the install target
        // is opened instead.
        Intent intent = IntentUtils.intentForAppWithPackageName(c, openTarget);
        if (intent != null) {
            TelemundoAnalytics.get().trackEvent("launch_app_event", openTarget);
            c.startActivity(intent);
        } else {
            String installTarget = JPath.getStringAt(ConfigGetters.getScheduleLinks(), item.getCategory() + "/install/target.android", null);
            // The install target is parsed as a URI and opened with ACTION_VIEW, and the analytics
            // event is sent before the activity starts.
            intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(installTarget));
            TelemundoAnalytics.get().trackEvent("launch_google_play_event", installTarget);
            c.startActivity(intent);
        }
    }
    
    protected void addToCal(Context c, Program item) {
        TelemundoAnalytics.get().trackEvent("calendar_add_event", item.getTitle());

        //Add to the calendar
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // This item MIME type with ACTION_EDIT asks a calendar app for an event editor filled from
        // the extras below.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", item.getDate().getTime());
        intent.putExtra("allDay", false);
        // Length is added to a millisecond time, so a length of 1800000 ends the event 30 minutes
        // after beginTime.
        intent.putExtra("endTime", item.getDate().getTime() + item.getLength());
        intent.putExtra("title", item.getTitle());
        c.startActivity(intent);
    }
}
