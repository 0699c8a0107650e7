/*
 * Stand-in for the ad SDK's banner view (com.google.android.gms.ads.AdView): a plain empty view
 * that can stand in layouts and takes no room unless its size is given. No ad service is reached;
 * loadAd fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    public void loadAd(AdRequest adRequest) {
    }
}
