/*
 * Mutable description of one tab: a name, on and off image URLs, a list of its items, a sponsor
 * and a page number. TabButtonsView reads the name to build cached icon file names and downloads
 * the tab icons from the two URLs.
 */
package com.selvavio.keyboard.model.dto;

import java.util.ArrayList;

public class TabMenu {

    private String tabMenuName;
    private String tabMenuImageOnUrl;
    private String tabMenuImageOffUrl;
    /**
     * Typed as Object, so elements can be of any type and readers must cast them; the list is
     * stored and returned by reference, so changes made outside show through.
     */
    private ArrayList<Object> tabMenuEmojis;
    private Sponsor sponsor;
    private int page;






    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * All six fields are assigned directly, with no null checks and no copying.
     */
    public TabMenu(String tabMenuName, String tabMenuImageOnUrl, String tabMenuImageOffUrl, ArrayList<Object> tabMenuEmojis, Sponsor sponsor, int page) {
        this.tabMenuName = tabMenuName;
        this.tabMenuImageOnUrl = tabMenuImageOnUrl;
        this.tabMenuImageOffUrl = tabMenuImageOffUrl;
        this.tabMenuEmojis = tabMenuEmojis;
        this.sponsor = sponsor;
        this.page = page;
    }

    public String getTabMenuName() {
        return tabMenuName;
    }

    public void setTabMenuName(String tabMenuName) {
        this.tabMenuName = tabMenuName;
    }

    public String getTabMenuImageOnUrl() {
        return tabMenuImageOnUrl;
    }

    public void setTabMenuImageOnUrl(String tabMenuImageUrl) {
        this.tabMenuImageOnUrl = tabMenuImageUrl;
    }

    public String getTabMenuImageOffUrl() {
        return tabMenuImageOffUrl;
    }

    public void setTabMenuImageOffUrl(String tabMenuImageOffUrl) {
        this.tabMenuImageOffUrl = tabMenuImageOffUrl;
    }

    public ArrayList<Object> getTabMenuEmojis() {
        return tabMenuEmojis;
    }

    public void setTabMenuEmojis(ArrayList<Object> tabMenuEmojis) {
        this.tabMenuEmojis = tabMenuEmojis;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {

    }
}
