/*
 * Ties the ad's load result to a placeholder image. When an ad loads, the image is set to GONE,
 * which removes it from layout rather than only hiding it. When loading fails, the image is shown
 * again. Every other callback only logs its name and defers to AdListener.
 */
package net.priletec.dotquesteng;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;

class AdVisibilityListener extends AdListener
{
	private final DotQuestEngActivity activity;
	/**
	 * Placeholder image whose visibility follows the ad load result.
	 */
	private final ImageView	imageView;
	AdVisibilityListener( DotQuestEngActivity activity, ImageView imageView )
	{
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
    public void onAdClosed() {
		Log.d("AdListener", "onAdClosed");
		super.onAdClosed();
	}

	@Override
    public void onAdFailedToLoad(int errorCode) {
		Log.d("AdListener", "onAdFailedToLoad");
		super.onAdFailedToLoad(errorCode);
		this.imageView.setVisibility(View.VISIBLE);
	}

	@Override
    public void onAdLeftApplication() {
		Log.d("AdListener", "onAdLeftApplication");
		super.onAdLeftApplication();
	}
	@Override
    public void onAdLoaded() {
		Log.d("AdListener", "onAdLoaded");
		super.onAdLoaded();
		this.imageView.setVisibility(View.GONE);
	}
	@Override
    public void onAdOpened() {
		Log.d("AdListener", "onAdOpened");
		super.onAdOpened();
	}
}
