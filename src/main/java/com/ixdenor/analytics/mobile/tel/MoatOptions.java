package com.ixdenor.analytics.mobile.tel;

/**
 * Used to control certain global behaviors of the Moat Analytics SDK
 */
public class MoatOptions {
    /**
     * Indicates if the Advertising ID should NOT be collected. Default value is <code>false</code>.
     */
    public boolean disableAdIdCollection = false;

    /**
     * Indicates if Google Mobile Ads interstitials should be tracked automatically.
     * Default value is <code>false</code>.
     */
    public boolean autoTrackGMAInterstitials = false;

    /**
     * Indicates if location services should be disabled.
     * Default value is <code>false</code>.
     */
    public boolean disableLocationServices = false;

    /**
     * Indicates if Moat should log diagnostic statements.
     * Default value is <code>false</code>.
     */
    @SuppressWarnings({"unused","WeakerAccess"})
    public boolean loggingEnabled = false;
}
