// Stand-in for the StartApp SDK, written for this project: called members only.
package com.startapp.sdk.adsbase;

/**
 * The ad handed to display listeners.
 */
public class Ad {
}
