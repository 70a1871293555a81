// Stand-in for the Google Mobile Ads SDK (AdMob adapter), written for this project: called members only.
package com.google.ads.mediation.admob;

/**
 * Key class for the AdMob network extras bundle.
 */
public final class AdMobAdapter {
}
