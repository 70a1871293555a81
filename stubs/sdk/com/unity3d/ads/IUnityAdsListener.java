// Stand-in for the Unity Ads SDK, written for this project: called members only.
package com.unity3d.ads;

/**
 * Unity Ads events for a placement.
 */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
