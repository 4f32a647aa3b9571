/*
 * A Favoritable that keeps its favorite flag in a field of its own, set by the constructor and
 * changed through setFavorite, alongside the title and key passed to the superclass.
 */
package com.mirotor.telemundo.favorites;

public class FavoritableTeamAlert extends Favoritable {
	public FavoritableTeamAlert(String title, String key, boolean isFavorite)
	{
		super(title,key);
		this.isFavorite = isFavorite;
	}

	@Override
	public boolean isFavorite() {
        return isFavorite;
	}

    @Override
    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    protected boolean isFavorite;
}
