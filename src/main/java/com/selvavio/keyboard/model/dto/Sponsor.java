/*
 * Mutable holder for a sponsor entry: a banner string, two integer settings, and separate messages
 * for portrait and landscape. Values are set through the constructor and can then be read or
 * replaced through getter and setter pairs that perform no checks.
 */
package com.selvavio.keyboard.model.dto;

public class Sponsor {

    private String sponsorBanner;
    private int sponsorSpacing;
    private int sponsorBannerStart;
    private String sponsorMessagePortrait;
    private String sponsorMessageLandscape;

    /**
     * Arguments follow field order; spacing and banner start are both int and the two messages are
     * both String, so swapping either pair compiles without any warning.
     */
    public Sponsor(String sponsorBanner, int sponsorSpacing, int sponsorBannerStart, String sponsorMessagePortrait, String sponsorMessageLandscape) {
        this.sponsorBanner = sponsorBanner;
        this.sponsorSpacing = sponsorSpacing;
        this.sponsorBannerStart = sponsorBannerStart;
        this.sponsorMessagePortrait = sponsorMessagePortrait;
        this.sponsorMessageLandscape = sponsorMessageLandscape;
    }

    public String getSponsorBanner() {
        return sponsorBanner;
    }

    public void setSponsorBanner(String sponsorBanner) {
        this.sponsorBanner = sponsorBanner;
    }

    public int getSponsorSpacing() {
        return sponsorSpacing;
    }

    public void setSponsorSpacing(int sponsorSpacing) {
        this.sponsorSpacing = sponsorSpacing;
    }

    public int getSponsorBannerStart() {
        return sponsorBannerStart;
    }

    public void setSponsorBannerStart(int sponsorBannerStart) {
        this.sponsorBannerStart = sponsorBannerStart;
    }

    public String getSponsorMessagePortrait() {
        return sponsorMessagePortrait;
    }

    public void setSponsorMessagePortrait(String sponsorMessagePortrait) {
        this.sponsorMessagePortrait = sponsorMessagePortrait;
    }

    public String getSponsorMessageLandscape() {
        return sponsorMessageLandscape;
    }

    public void setSponsorMessageLandscape(String sponsorMessageLandscape) {
        this.sponsorMessageLandscape = sponsorMessageLandscape;
    }
}
