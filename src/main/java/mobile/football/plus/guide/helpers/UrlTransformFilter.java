/*
 * Linkify transform filter that replaces every matched link with the same stored URL; for matched
 * text "abc" it still returns url.
 */
package mobile.football.plus.guide.helpers;

import android.text.util.Linkify;

import java.util.regex.Matcher;

import mobile.football.plus.guide.activity.Splash;

public final class UrlTransformFilter implements Linkify.TransformFilter {
    private final String url;

    public UrlTransformFilter(String url) {
        this.url = url;
    }

    @Override
    public final String transformUrl(Matcher matcher, String matchedText) {
        // Called before returning with the url, matcher and matched text; the returned link does
        // not depend on this call.
        Splash.passThrough(this.url, matcher, matchedText);
        return this.url;
    }
}
