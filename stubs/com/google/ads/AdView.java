package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. Layouts inflate it
 * as a plain empty view; loadAd keeps the request as the view's tag, and destroy drops it.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setTag(request);
	}

	public void destroy() {
		setTag(null);
	}
}
