// Stand-in for the Google Mobile Ads SDK, written for this project: called members only.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view that never gets an ad: each load reports "no fill" to its listener.
 */
public class AdView extends View {
    private final NoFillLoader loader = new NoFillLoader();
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.loader.setListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        this.loader.load();
    }

    /** With no ad to show, the banner takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void destroy() {
        this.loader.cancel();
    }
}
