// Stand-in for the Unity Ads SDK, written for this project: called members only.
package com.unity3d.ads;

import android.app.Activity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unity Ads entry point. No ads are fetched, so no placement is ever ready and a show request
 * is answered with an error to the listeners.
 */
public final class UnityAds {
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();

    /**
     * How a shown ad ended.
     */
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    /**
     * Why a request failed.
     */
    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // No ad network is reached, so there is no state to prepare.
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : listeners.toArray(new IUnityAdsListener[0])) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
        }
    }
}
