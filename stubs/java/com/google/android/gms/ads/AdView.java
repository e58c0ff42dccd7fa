// Stand-in for the ad service's banner view (no ad server exists here); only the members the
// project calls. loadAd, pause, resume and destroy are logged under the tag "AdView", and every
// load fails as a network error would.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final int ERROR_CODE_NETWORK_ERROR = 2;
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd");
		if (listener != null) {
			listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
		}
	}

	public void pause() {
		Log.d("AdView", "pause");
	}

	public void resume() {
		Log.d("AdView", "resume");
	}

	public void destroy() {
		Log.d("AdView", "destroy");
	}
}
