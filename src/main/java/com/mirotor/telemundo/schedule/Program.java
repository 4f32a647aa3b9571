/*
 * Holds one schedule entry: title, category, air date, length and description, with plain getters
 * and setters.
 */
package com.mirotor.telemundo.schedule;

import java.util.Date;

public class Program {
	private String _title;
	private String _category;
	private Date   _date;
	private int    _length;
	private String _description;
	
	/**
	 * Turns a null title or description into the empty string so the adapter can call length and
	 * equals on them; category and date are stored as given.
	 */
	Program(String title, String category, Date date, int length, String description) {
		setTitle(title == null ? "" : title);
		setCategory(category);
		setDate(date);
		setLength(length);
		setDescription(description == null ? "" : description);
	}
	public void setTitle(String title) {
		_title = title;
	}
	public String getTitle() {
		return _title;
	}
	public void setCategory(String category) {
		_category = category;
	}
	public String getCategory() {
		return _category;
	}
	public void setDate(Date date) {
		_date = date;
	}
	public Date getDate() {
		return _date;
	}	
	public void setLength(int length) {
		_length = length;
	}
	public int getLength() {
		return _length;
	}
	public String getDescription() {
		return _description;
	}
	public void setDescription(String description) {
		_description = description;
	}
}
