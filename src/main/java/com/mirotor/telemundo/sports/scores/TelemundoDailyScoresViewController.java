/*
 * Shows daily league scores in a ViewPager of day pages centred on a start date, with arrow
 * buttons that step one day and a header that names the selected day. The start date and the
 * currently shown day are kept as "MM/dd/yyyy" strings in the fragment's arguments and are read
 * and written through the getter and setter pairs at the end. A calendar button fetches the game
 * dates for a thirteen-month span around the current day, then opens a pager of months that mark
 * those dates. Choosing a day hides the calendar and re-centres the scores pager on that day
 * through resetStartDate.
 */
package com.mirotor.telemundo.sports.scores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.HttpUtils;
import com.mirotor.android.utils.JPath;
import com.mirotor.android.utils.JsonUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;
import com.mirotor.telemundo.config.ConfigGetters;
import com.mirotor.telemundo.sports.StatsUrls;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TelemundoDailyScoresViewController extends LifecycleDispatchFragment {

	/**
	 * Called by a month page when the user picks a day.
	 */
	public static interface OnDateSelected {
		public void dateSelected(Date targetDate);
	}
	
	/**
	 * Pager of numDaysShown day pages: page numDaysShown / 2 shows startDate, and every other page
	 * is offset from it by whole days.
	 */
	public static class ScoresPagerAdapter extends FragmentStatePagerAdapter {
		
		private Context context;
		private String adKey;
		private String adId;
		private Date startDate;
		
		public ScoresPagerAdapter(FragmentActivity ctxt, FragmentManager fm, String adKey, String adId, Date startDate) {
			super(fm);
			this.context = ctxt;
			this.adKey = adKey;
			this.adId = adId;
			this.startDate = startDate;
		}
		
		/**
		 * Because getItemPosition returns POSITION_NONE, the notify call makes the pager drop and
		 * recreate every page for the new start date instead of keeping fragments built for the
		 * old one.
		 */
		public void setStartDate(Date newStartDate) {
			this.startDate = newStartDate;
			notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int daysOffset) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			// Position numDaysShown / 2 gives offset 0. Position 0 gives numDaysShown / 2 days
			// before the start, and the last position gives the matching number of days after it.
			cal.add(Calendar.DATE, daysOffset - TelemundoScoresUtils.numDaysShown / 2);
			
			Fragment fmnt = TelemundoScoresUtils.createLeagueScoresView(context, cal.getTime());
			TelemundoUtils.addAdParams(fmnt, adKey, adId);
			
			return fmnt;
		}

		@Override
		public int getCount() {
			return TelemundoScoresUtils.numDaysShown;
		}
		
		@Override
		public float getPageWidth(int position) {
			return 1.0f;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};
	
	/**
	 * Argument keys under which the current and start dates are stored as STORAGE_FORMAT strings.
	 */
	public static final String CURRENT_DATE_KEY = "currentDate";
	public static final String START_DATE_KEY = "startDate";
	
	/**
	 * Number of month pages in the calendar; page NUM_MONTHS / 2, which is 6, is the starting
	 * month, with six months on each side.
	 */
	public static final int NUM_MONTHS = 13;
	
	/**
	 * Day precision only, so a date read back through this format falls at the start of its day
	 * and any time of day is lost.
	 */
	public static final SimpleDateFormat STORAGE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("EEEE, MMM dd");
	
	/**
	 * Both dates start as today; Fragment.instantiate attaches the bundle as arguments, which the
	 * date getters and setters later read and overwrite.
	 */
	public static TelemundoDailyScoresViewController create(Context ctx) {
		Calendar startDate = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		
		Bundle bundle = new Bundle();
		bundle.putString(START_DATE_KEY, STORAGE_FORMAT.format(startDate.getTime()));
		bundle.putString(CURRENT_DATE_KEY, STORAGE_FORMAT.format(currentDate.getTime()));
		
		TelemundoDailyScoresViewController sctlr = (TelemundoDailyScoresViewController)Fragment.instantiate(
				ctx, TelemundoDailyScoresViewController.class.getName(), bundle);
		
		return sctlr;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.telemundo_scores_selector_view, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		final ViewPager scoresPager = (ViewPager)view.findViewById(R.id.scores_content_pager);

		// The arrows step one page with smooth scrolling, and the pager keeps the item within its
		// pages at either end.
		view.findViewById(R.id.telemundo_scores_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scoresPager.setCurrentItem(scoresPager.getCurrentItem() - 1, true);
			}			
		});
		view.findViewById(R.id.telemundo_scores_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scoresPager.setCurrentItem(scoresPager.getCurrentItem() + 1, true);
			}			
		});
		
		// Builds the scores pager from the stored start date, so a recreated view returns to the
		// start date saved in the arguments.
		resetStartDate(getStartDate().getTime(), view);
		
		// Works as a toggle: hiding also clears the months pager adapter so its month fragments
		// are released, and showing fetches the dates again around the day last shown.
		view.findViewById(R.id.telemundo_scores_calendar_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View calendarView = view.findViewById(R.id.telemundo_scores_calendar);
				if (calendarView.getVisibility() == View.VISIBLE) {
					// Hide
					((ViewPager)view.findViewById(R.id.telemundo_scores_calendar_months)).setAdapter(null);
					calendarView.setVisibility(View.GONE);
				} else {
					// Show!
					loadAndShowCalendar(getCurrentDate());
				}
			}
		});
	}

	private void resetStartDate(Date newStartDate, final View view) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(newStartDate);
		setStartDate(cal);
		
		final ViewPager scoresPager = (ViewPager)view.findViewById(R.id.scores_content_pager);		
		
		// The adapter is made once per view, and later resets only move its start date, which
		// rebuilds the pages. The ad key and id come from the arguments.
		if (scoresPager.getAdapter() == null) {
			scoresPager.setAdapter(
				new ScoresPagerAdapter(getActivity(), getChildFragmentManager(),
					getArguments().getString("adKey"), getArguments().getString("adId"), newStartDate));
		} else {
			((ScoresPagerAdapter)scoresPager.getAdapter()).setStartDate(newStartDate);
		}
		// Every page change stores the day it shows as the current date and updates the header
		// text.
		scoresPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int currentPage) {
				setCurrentScoresPage(currentPage, view);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// The start date is shown on the middle page
		scoresPager.setCurrentItem(TelemundoScoresUtils.numDaysShown / 2);
		// Called directly because setCurrentItem does not report a selection when the pager is
		// already on the middle page, as happens on each reset after the first.
		setCurrentScoresPage(TelemundoScoresUtils.numDaysShown / 2, view);
	}
	
	private void setCurrentScoresPage(int pageNumber, View root) {
		Calendar cal = getStartDate();
		// Uses the same offset rule as the adapter, so page numDaysShown / 2 is the start date
		// itself.
		cal.add(Calendar.DATE, pageNumber - TelemundoScoresUtils.numDaysShown / 2);
		
		setCurrentDate(cal);
		
		Date date = cal.getTime();
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, MMM d");
		String dateText = dayFormat.format(date);
		
		// Only year, month and day are compared with now, so the page for today gets the today
		// prefix whatever its time of day.
		if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) &&
			cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) &&
			cal.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			dateText = getResources().getString(R.string.scores_today) + " - " + dateText;
		}
		
		ViewUtils.setText(root, R.id.telemundo_scores_date, dateText);
	}
	
	/**
	 * Needs the view; the success callback checks again, since the view may be gone when the
	 * response arrives.
	 */
	private void loadAndShowCalendar(final Calendar startDate) {
		if (getView() == null)
			return;
		
		getView().findViewById(R.id.telemundo_scores_calendar).setVisibility(View.VISIBLE);
		
		SimpleDateFormat format = new SimpleDateFormat("MMMM");
		ViewUtils.setText(getView(), R.id.telemundo_scores_calendar_month, format.format(startDate.getTime()));
		
		// Load the game dates for the months around this one
		getView().findViewById(R.id.telemundo_scores_calendar_loading).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.telemundo_scores_calendar_months).setVisibility(View.GONE);
		
		// Works on a clone so that startDate, which the months pager keeps using to place its
		// pages, is not moved.
		Calendar yearCal = (Calendar)startDate.clone();
		yearCal.add(Calendar.MONTH, -6);
		// Day 0 rolls back to the last day of the previous month. For a start in June: minus six
		// months gives December, day 0 gives November 30, and adding thirteen months, moving to
		// that month's last day and one day on gives the end of December 31 of the next year, so
		// the request spans the thirteen months the pager shows.
		yearCal.set(Calendar.DATE, 0);
		
		Date requestStartDate = yearCal.getTime();
		
		yearCal.add(Calendar.MONTH, NUM_MONTHS);
		yearCal.set(Calendar.DATE, yearCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		yearCal.add(Calendar.DATE, 1);
		Date requestEndDate = yearCal.getTime();
		
		// A failure only logs the URL, so the loading view stays shown and the months pager stays
		// hidden until the calendar is closed and opened again.
		JsonUtils.performRequest(
				HttpUtils.createUrlConnection("GET",
						StatsUrls.getUrlForCalendarGames(ConfigGetters.getLeagueIds(), requestStartDate, requestEndDate), null),
				new JsonUtils.OnSuccess() {
					@SuppressWarnings("unchecked")
					@Override
					public void trigger(HttpURLConnection request, Object jsonResponse) {
						if (getView() == null)
							return;
						getView().findViewById(R.id.telemundo_scores_calendar_loading).setVisibility(View.GONE);
						getView().findViewById(R.id.telemundo_scores_calendar_months).setVisibility(View.VISIBLE);
						
						showCalendar(startDate, (List<Map<String, ?>>)jsonResponse);
					}
				},
				new JsonUtils.OnError() {
					@Override
					public void trigger(HttpURLConnection request, Exception e) {
						Log.e(TelemundoDailyScoresViewController.class.getSimpleName(), "Error getting url: " + request.getURL());
					}
		});
	}

	private void showCalendar(final Calendar startDate, List<Map<String, ?>> games) {
		// Game dates must match this exact pattern with a time zone. A missing date becomes the
		// empty string, fails to parse, and that game is skipped with a log line.
		SimpleDateFormat gameDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
		final Set<Date> datesWithGames = new HashSet<Date>(games.size());
		for (Map<String, ?> map : games) {
			String dateString = JPath.getStringAt(map, "date", "");
			try {
				Date parsedDate = gameDateFormat.parse(dateString);
				
				Calendar gameCal = Calendar.getInstance();
				gameCal.setTime(parsedDate);
				
				// Only year, month and day are carried over onto the calendar from
				// getFirstOfMonthAndYear, so two games on one day give the same set entry as long
				// as that helper fixes the time of day.
				Calendar cal = TelemundoScoresUtils.getFirstOfMonthAndYear(gameCal.get(Calendar.MONTH), gameCal.get(Calendar.YEAR));
				cal.set(Calendar.DATE, gameCal.get(Calendar.DAY_OF_MONTH));
				datesWithGames.add(cal.getTime());
			} catch (ParseException e) {
				Log.e(TelemundoDailyScoresViewController.class.getSimpleName(), "Error parsing date string: " + dateString);
			}
		}
		
		final ViewPager monthsPager = (ViewPager)getView().findViewById(R.id.telemundo_scores_calendar_months);
		
		// Each month page is the first of the start month moved by position minus 6: page 0 is six
		// months earlier and page 12 is six months later, which matches the fetched range.
		monthsPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
				cal.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				
				cal.add(Calendar.MONTH, position - getCount() / 2);
						
				TelemundoMonthViewController frag =
						TelemundoMonthViewController.create(getActivity(), cal);
				
				// Picking a day closes the calendar and re-centres the scores pager on that day
				// through resetStartDate, which also writes the new start date to the arguments.
				frag.setOnDateSelected(new OnDateSelected() {
					@Override
					public void dateSelected(Date targetDate) {
						((ViewPager)getView().findViewById(R.id.telemundo_scores_calendar_months)).setAdapter(null);
						getView().findViewById(R.id.telemundo_scores_calendar).setVisibility(View.GONE);
						
						// Reset ourselves!
						resetStartDate(targetDate, getView());
					}
				});
				
				// Every month page shares the same set of game dates.
				frag.setDatesWithGames(datesWithGames);
				
				return frag;
			}

			@Override
			public int getCount() {
				return NUM_MONTHS;
			}
		});
		
		monthsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
				cal.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
				cal.set(Calendar.DAY_OF_MONTH, 1);
				
				cal.add(Calendar.MONTH, position - (NUM_MONTHS / 2));
				SimpleDateFormat format = new SimpleDateFormat("MMMM");
				ViewUtils.setText(getView(), R.id.telemundo_scores_calendar_month, format.format(cal.getTime()));
				
				// The left arrow is hidden on page 0 and the right arrow on page 12.
				getView().findViewById(R.id.telemundo_scores_calendar_left_arrow).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
				getView().findViewById(R.id.telemundo_scores_calendar_right_arrow).setVisibility(position >= NUM_MONTHS-1 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		getView().findViewById(R.id.telemundo_scores_calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bounds checks keep the arrows from paging before the first or past the last
				// month.
				if (monthsPager.getCurrentItem() > 0)
					monthsPager.setCurrentItem(monthsPager.getCurrentItem() - 1, true);
			}
		});
		getView().findViewById(R.id.telemundo_scores_calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monthsPager.getCurrentItem() < NUM_MONTHS-1)
					monthsPager.setCurrentItem(monthsPager.getCurrentItem() + 1, true);
			}
		});
		
		// A freshly set adapter starts on page 0, so moving to page 6 fires onPageSelected, which
		// sets the month title and the arrow visibility for the starting month.
		monthsPager.setCurrentItem(NUM_MONTHS / 2);
	}
	
	/**
	 * Returns a new Calendar on each call, so callers may shift it freely. If the stored string
	 * fails to parse, the error is logged and the current time is returned.
	 */
	private Calendar getStartDate() {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(STORAGE_FORMAT.parse(getArguments().getString(START_DATE_KEY)));
		} catch (ParseException e) {
			Log.e(TelemundoDailyScoresViewController.class.getSimpleName(), "Start date parse exception: " + getArguments().getString(START_DATE_KEY));				
		}
		
		return cal;
	}
	
	private void setStartDate(Calendar startDate) {
		getArguments().putString(START_DATE_KEY, STORAGE_FORMAT.format(startDate.getTime()));
	}
	
	/**
	 * Works like getStartDate but reads the current-date key; the calendar opens on this day.
	 */
	private Calendar getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(STORAGE_FORMAT.parse(getArguments().getString(CURRENT_DATE_KEY)));
		} catch (ParseException e) {
			Log.e(TelemundoDailyScoresViewController.class.getSimpleName(), "Start date parse exception: " + getArguments().getString(CURRENT_DATE_KEY));				
		}
		
		return cal;
	}

	/**
	 * Written on each page selection, so it tracks the day shown in the scores header.
	 */
	private void setCurrentDate(Calendar currentDate) {
		getArguments().putString(CURRENT_DATE_KEY, STORAGE_FORMAT.format(currentDate.getTime()));
	}
}
