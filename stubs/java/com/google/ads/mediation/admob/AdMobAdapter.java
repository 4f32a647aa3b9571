// Stand-in for the Google Mobile Ads SDK: the AdMob adapter class, which only names whose network
// extras a request carries.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
