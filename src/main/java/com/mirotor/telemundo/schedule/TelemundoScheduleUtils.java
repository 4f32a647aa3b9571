/*
 * Builds the URL for a day's TV schedule feed, makes list fragments that load it, and parses the
 * fetched XML into Program objects. getScheduleURL fills a date placeholder in a configured URL
 * template for a day offset from today, and createScheduleForDay hands that URL to an adapter
 * wrapped in a remote XML parceler. parseScheduleDocument reads the Pacific or Eastern section, as
 * chosen by isWest, and keeps only programs inside the feed's min/max window. DatePopulator writes
 * that day's weekday and date into the controller's view when its trigger is called.
 */
package com.mirotor.telemundo.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.loadedxmlresource.RemoteXmlResourceParceler;
import com.android.parceler.Bundleable;
import com.mirotor.android.controller.loadedadapterviewcontroller.LoadedAdapterViewController;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.config.ConfigGetters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TelemundoScheduleUtils {
	/**
	 * The day offset lives in a Bundle so that bundle() and debundle() can save and restore it.
	 * debundle replaces the whole bundle, so a restored one without "daysInFuture" makes getInt
	 * return 0, which shows today.
	 */
	public static class DatePopulator implements LoadedAdapterViewController.OnLoadComplete, Bundleable {
		private Bundle bundle = new Bundle();
		
		public DatePopulator(int daysInFuture) {
			bundle.putInt("daysInFuture", daysInFuture);
		}

		@Override
		public void trigger(LoadedAdapterViewController controller) {
			Calendar cal = Calendar.getInstance();
			// Counts calendar days from now: 1 on a Monday gives Tuesday, and a negative offset
			// goes back.
			cal.add(Calendar.DATE, bundle.getInt("daysInFuture"));
			Date date = cal.getTime();
			
			// "EEE" gives the short weekday name in the default locale, upper-cased, such as "TUE"
			// in English.
			SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
			ViewUtils.setText(controller.getView(), R.id.schedule_day, dayFormat.format(date).toUpperCase());
			
			SimpleDateFormat dateFormat = new SimpleDateFormat(controller.getActivity().getString(R.string.schedule_date_format));
			ViewUtils.setText(controller.getView(), R.id.schedule_date, dateFormat.format(date).toUpperCase());
		}

		@Override
		public Bundle bundle() {
			return bundle;
		}

		@Override
		public void debundle(Bundle bundle) {
			this.bundle = bundle;
		}
	}
	
	public static String getScheduleURL(int daysInFuture) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, daysInFuture);
		
		// The built-in template is used when the app settings have no tvScheduleURL, and every
		// "[DATE]" in it is replaced.
		String scheduleUrl = JPath.getStringAt(ConfigGetters.getAppSettings(), "tvScheduleURL", "http://apps.schedule-feed.example/schedule.php?date=[DATE]");
		
		// Calendar months are zero-based, hence the +1, and no part is zero-padded, so month index
		// 2 and day 5 give "-3-5".
		String date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) +"-"+ cal.get(Calendar.DATE);
		return scheduleUrl.replace("[DATE]", date);
	}
	
	public static Fragment createSchedule(Context ctxt) {
		return new TelemundoScheduleSelectorViewController();
	}
	
	public static Fragment createScheduleForDay(Context ctxt, int dayInFuture) {
		TelemundoScheduleAdapter adapter = new TelemundoScheduleAdapter();
		adapter.setXmlUrl(getScheduleURL(dayInFuture), true);
		
		// The adapter, already pointed at that day's feed, is wrapped in a
		// RemoteXmlResourceParceler for the list fragment, and null is passed as the last
		// argument.
		return LoadedAdapterViewController.create(ctxt, R.layout.telemundo_list_adapter_view, 
				new RemoteXmlResourceParceler(adapter),
			null
		);
	}
	
	public static boolean isWest() {
		// Compares raw offsets, so daylight saving is ignored. Only zones below Denver's offset,
		// such as Los Angeles at −8h against −7h, count as west, while Denver itself returns
		// false.
		return TimeZone.getDefault().getRawOffset() < TimeZone.getTimeZone("America/Denver").getRawOffset();
	}
	
	public static List<Program> parseScheduleDocument(Document doc) {
		List<Program> programs = new ArrayList<Program>(48);
		// Chooses the feed section that every XPath below reads.
		String TZ = isWest()? "PST" : "EST" ;
		XPath xPath = XPathFactory.newInstance().newXPath();
		
		try {
			SimpleDateFormat minMaxDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat programDateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// Air times are read in the zone matching that section, and the bounds formatter uses
			// the same zone.
			programDateFormatter.setTimeZone(isWest()? TimeZone.getTimeZone("America/Los_Angeles") : TimeZone.getTimeZone("America/New_York")); 
			minMaxDateFormatter.setTimeZone(programDateFormatter.getTimeZone());
				
			// If minDate or maxDate cannot be parsed, the ParseException is caught below and the
			// still-empty list is returned.
			NodeList programNodes = (NodeList) xPath.evaluate("/ScheduleFeed/"+TZ+"/Schedule/ScheduleResults/program", doc.getDocumentElement(), XPathConstants.NODESET);
			Node minDateNode = (Node) xPath.evaluate("/ScheduleFeed/"+TZ+"/Schedule/MetaInfo/minDate", doc.getDocumentElement(), XPathConstants.NODE);
			Node maxDateNode = (Node) xPath.evaluate("/ScheduleFeed/"+TZ+"/Schedule/MetaInfo/maxDate", doc.getDocumentElement(), XPathConstants.NODE);
			
			// Day bounds are shifted by six hours
			Date minDate = new Date(minMaxDateFormatter.parse(minDateNode.getTextContent()).getTime() + 21600000);
			// The shift is added to midnight of each bound in the feed's zone, the same zone air
			// times on 131 are read in; 21600000 ms = 6 × 3,600,000.
			Date maxDate = new Date(minMaxDateFormatter.parse(maxDateNode.getTextContent()).getTime() + 21600000);
			
			for (int nodeIndex = 0; nodeIndex < programNodes.getLength(); nodeIndex++) {
				NodeList elements = programNodes.item(nodeIndex).getChildNodes();
				String title = "", description = "", airDate = "", airTime = "", category = "";
				// Stays -1 when length is absent or not an integer.
				int length = -1;
				for(int elementIndex = 0; elementIndex < elements.getLength(); elementIndex++) {
					Node element = elements.item(elementIndex);
					// Names match case-insensitively, other children such as whitespace text nodes
					// are ignored, and a repeated element keeps its last value.
					if(element.getNodeName().equalsIgnoreCase("title"))
						title = element.getTextContent();
					else if(element.getNodeName().equalsIgnoreCase("eng_description"))
						description = element.getTextContent();
					else if(element.getNodeName().equalsIgnoreCase("air_date"))
						airDate = element.getTextContent();
					else if(element.getNodeName().equalsIgnoreCase("air_time"))
						airTime = element.getTextContent();
					else if(element.getNodeName().equalsIgnoreCase("category"))
						category = element.getTextContent();
					else if(element.getNodeName().equalsIgnoreCase("length"))
						try {
							length = Integer.parseInt(element.getTextContent());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
				}
				
				// A missing air_date or air_time leaves " ", which throws ParseException. That
				// program is skipped and the loop goes on.
				Date programDate;
				try {
					programDate = programDateFormatter.parse(airDate +" "+ airTime);
				} catch (ParseException e) {
					e.printStackTrace();
					continue;
				}
				// The window is half-open: a program at exactly minDate is kept, and one at
				// exactly maxDate is dropped.
				if(minDate.compareTo(programDate) <= 0 && maxDate.compareTo(programDate) > 0)
					programs.add(new Program(title.equals("") && category.equalsIgnoreCase("Paid Programming")?"Paid Programming":title, category, programDate, length, description));
			}
			
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The 48 is only an initial capacity, and the list holds just the programs that passed the
		// window test.
		return programs;
	}

}
