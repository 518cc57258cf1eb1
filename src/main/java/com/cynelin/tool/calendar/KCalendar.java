package com.cynelin.tool.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynelin.hry.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 月历：星期表头加6行7列日期，月份从1开始。
 * 标记的日期红色粗体（或以给定的背景显示），今天下划线粗体，可另设背景。
 */
public class KCalendar extends LinearLayout {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final TextView[] days = new TextView[42];
	private int calendarYear, calendarMonth;
	private String thisday;
	private final Map<String, Integer> marksMap = new HashMap<String, Integer>();
	private final Map<String, Integer> dayBgColorMap = new HashMap<String, Integer>();
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = newRow();
		for (String w : WEEK) {
			TextView t = newCell();
			t.setText(w);
			t.setTextColor(getResources().getColor(R.color.text_gray));
			row.addView(t);
		}
		for (int i = 0; i < days.length; i++) {
			if (i % 7 == 0) {
				row = newRow();
			}
			days[i] = newCell();
			row.addView(days[i]);
		}
		Calendar c = Calendar.getInstance();
		thisday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 12, 0, 12);
		t.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return t;
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** 显示某年某月，month为1~12 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			TextView t = days[i];
			int day = i - first + 1;
			t.setBackgroundResource(0);
			t.setPaintFlags(t.getPaintFlags() & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
			t.setTypeface(Typeface.DEFAULT);
			t.setTextColor(getResources().getColor(R.color.text_dark));
			if (day < 1 || day > max) {
				t.setText("");
				continue;
			}
			t.setText(String.valueOf(day));
			String date = String.format("%04d-%02d-%02d", year, month, day);
			Integer mark = marksMap.get(date);
			if (mark != null) {
				t.setTypeface(Typeface.DEFAULT_BOLD);
				if (mark != 0) {
					t.setBackgroundResource(mark);
					t.setTextColor(Color.WHITE);
				} else {
					t.setTextColor(getResources().getColor(R.color.title_bar));
				}
			}
			Integer bg = dayBgColorMap.get(date);
			if (bg != null) {
				t.setBackgroundResource(bg);
			}
			if (date.equals(thisday)) {
				t.setTypeface(Typeface.DEFAULT_BOLD);
				t.setPaintFlags(t.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
			}
		}
	}

	public void lastMonth() {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
		dateChanged();
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
		dateChanged();
	}

	private void dateChanged() {
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/** 设置今天 */
	public void setThisday(Date date) {
		thisday = new SimpleDateFormat("yyyy-MM-dd").format(date);
		showCalendar(calendarYear, calendarMonth);
	}

	/** 标记日期（yyyy-MM-dd），id为标记背景，0为默认的红色粗体 */
	public void addMarks(List<String> dates, int id) {
		for (String date : dates) {
			marksMap.put(date, id);
		}
		showCalendar(calendarYear, calendarMonth);
	}

	/** 设置某天（yyyy-MM-dd）的背景 */
	public void setCalendarDayBgColor(String date, int drawable) {
		dayBgColorMap.put(date, drawable);
		showCalendar(calendarYear, calendarMonth);
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}
}
