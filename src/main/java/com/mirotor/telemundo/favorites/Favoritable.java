package com.mirotor.telemundo.favorites;

/**
 * Something the user can mark as a favorite, shown by its title and known by its key. Subclasses
 * decide where the favorite state is kept.
 */
public abstract class Favoritable {
	public Favoritable(String title, String key)
	{
		this.title = title;
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}

	public abstract boolean isFavorite();

	public abstract void setFavorite(boolean isFavorite);

	protected String title;
	protected String key;
}
